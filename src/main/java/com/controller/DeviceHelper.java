package com.controller;

import android.content.res.Resources;

import com.ev123.util.AppUtils;

public class DeviceHelper {

    /**
     * The status bar height in pixels, 0 when the system doesn't say.
     */
    public static int getStatusHeight() {
        Resources resources = AppUtils.getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
