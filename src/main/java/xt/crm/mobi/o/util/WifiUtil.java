package xt.crm.mobi.o.util;

import android.content.Context;

import com.ev123.activity.NetActivity;

public class WifiUtil {

    /**
     * "ok" when a network is connected, else "fail".
     */
    public static String HttpTest(Context context) {
        return NetActivity.isNetworkAvailable(context) ? "ok" : "fail";
    }
}
