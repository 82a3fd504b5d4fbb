package com.ev123.share;

import android.graphics.Bitmap;

public class ShareEntity {

    private final String title;
    private final String desc;
    private final String url;
    private final Bitmap thumb;
    private final String thumbUrl;

    public ShareEntity(String title, String desc, String url, Bitmap thumb, String thumbUrl) {
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.thumb = thumb;
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
