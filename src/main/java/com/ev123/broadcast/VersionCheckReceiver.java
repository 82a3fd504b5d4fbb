package com.ev123.broadcast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.controller.Log;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.melrodor.BuildConfig;

import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;

/**
 * Asks VERSION_URL for the newest version; a newer version code than this build's offers its
 * download URL.
 */
public class VersionCheckReceiver extends BaseReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        OkGo.<String>get(Ctrler.getInstance(context).getSystemProperty("VERSION_URL")).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            if (json.getInt("versionCode") > BuildConfig.VERSION_CODE) {
                                final String url = json.getString("url");
                                new AlertDialog.Builder(context)
                                        .setTitle("发现新版本")
                                        .setMessage(json.optString("versionName"))
                                        .setPositiveButton("更新", (dialog, which) -> context.startActivity(
                                                new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        } catch (Throwable t) {
                            Log.e(t);
                        }
                    }
                });
    }
}
