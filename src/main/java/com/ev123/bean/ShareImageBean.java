package com.ev123.bean;

import java.util.List;

/**
 * The images a page shares to Moments, with their description.
 */
public class ShareImageBean {

    private List<String> imgurls;
    private String desc;

    public List<String> getImgurls() {
        return imgurls;
    }

    public String getDesc() {
        return desc;
    }
}
