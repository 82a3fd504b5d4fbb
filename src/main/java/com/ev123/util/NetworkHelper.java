/*
 * Network check against the application context kept by AppUtils.
 */
package com.ev123.util;

import com.ev123.activity.NetActivity;

public class NetworkHelper {

    public static boolean hasConnected() {
        return NetActivity.isNetworkAvailable(AppUtils.getContext());
    }
}
