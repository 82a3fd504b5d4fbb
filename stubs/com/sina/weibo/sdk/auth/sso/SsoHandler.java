/* Stand-in for the Weibo SDK (share/sign-in; not served by a registry): Weibo sign-in is not available,
 * so a result handed back to it is only logged. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("SsoHandler", "Weibo sign-in not available; ignored result " + requestCode + "/" + resultCode
                + " for " + activity.getClass().getSimpleName());
    }
}
