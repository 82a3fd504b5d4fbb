/*
 * Keeps one process-wide instance on the application context. It lazily creates the WeChat API
 * with the APPID setting, registers it, and reuses it on later calls. QQ login reads QQ_APPID from
 * the same controller settings on every call.
 */
package com.ev123.share;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import xt.crm.mobi.c.base.Ctrler;

public class ShareSDK {

    private static ShareSDK instance;

    private final Context context;
    private IWXAPI wxApi;

    private ShareSDK(Context context) {
        // Holding the application context instead of the caller's lets the singleton outlive any
        // activity passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized ShareSDK getInstance(Context context) {
        if (instance == null) {
            instance = new ShareSDK(context);
        }
        return instance;
    }

    public synchronized IWXAPI getWXApi() {
        if (wxApi == null) {
            String appId = Ctrler.getInstance(context).getSystemProperty("APPID");
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
            wxApi.registerApp(appId);
        }
        return wxApi;
    }

    public void loginToTencentQQ(Activity activity, String scope, IUiListener listener) {
        String appId = Ctrler.getInstance(context).getSystemProperty("QQ_APPID");
        Tencent.createInstance(appId, context).login(activity, scope, listener);
    }
}
