package com.controller;

import com.ev123.util.SharePreferenceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HeaderHandler {

    /**
     * The values MainApplication stores, sent with the app's requests and handed to its pages.
     */
    public static Map<String, String> buildHeader() {
        Map<String, String> header = new LinkedHashMap<>();
        for (String key : new String[]{"user_id", "token", "version_name", "version_code"}) {
            header.put(key, StringHandler.defVal(SharePreferenceUtils.getString(key)));
        }
        return header;
    }
}
