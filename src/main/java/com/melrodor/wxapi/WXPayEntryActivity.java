/*
 * Callback activity for WeChat Pay results. onCreate creates the API from Ctrler's APPID property
 * and passes it the launching intent, and onNewIntent does the same for later intents so a reused
 * instance still reports. onResp broadcasts wxPayAction on success and shows a toast for success,
 * failure or cancel. It then finishes and dumps every declared field of the response through
 * debug, which writes the text to external storage via save. The save helpers return their
 * argument unchanged, so they can wrap a value inline.
 */
package com.melrodor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ev123.activity.FullScreenActivity;
import com.controller.Log;
import com.melrodor.BuildConfig;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import xt.crm.mobi.c.base.Ctrler;

public class WXPayEntryActivity extends FullScreenActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    public static final String wxPayAction = "wx_pay_success";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If this throws, api stays null. onNewIntent would then hit a NullPointerException
            // inside its own try, which is only logged.
            api = WXAPIFactory.createWXAPI(this, Ctrler.getInstance(this).getSystemProperty("APPID"));
            api.handleIntent(getIntent(), this);
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // Updating the stored intent makes later getIntent calls return the newest one.
            setIntent(intent);
            api.handleIntent(intent, this);
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        try {
            Log.e(new Gson().toJson(req));
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        /**
         * 获取支付回调
         * resp.errCode == 0 支付成功
         * resp.errCode == -1 支付失败
         * resp.errCode == -2 支付取消
         */
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK broadcasts. Codes other than the three handled show nothing, and non-pay
            // responses still finish and get dumped.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                sendBroadcast(new Intent(wxPayAction));
                Toast.makeText(this, "微信支付成功", Toast.LENGTH_LONG).show();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                Toast.makeText(this, "微信支付失败", Toast.LENGTH_LONG).show();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "微信支付取消", Toast.LENGTH_LONG).show();
            }
        }
        // finish only schedules teardown, so debug still runs right after it on this thread.
        finish();
        debug(resp);
    }

    private void debug(BaseResp resp) {
        try {
            Class clazz = resp.getClass();
            StringBuilder builder = new StringBuilder();
            // Walks from the runtime class up through its superclasses, stopping before Object,
            // and appends name=value pairs with commas. A field that cannot be read is printed and
            // skipped. For example, fields x=1 and y=null give "x=1,y=null," before trimming.
            do {
                for (Field field : clazz.getDeclaredFields()) {
                    try {
                        field.setAccessible(true);
                        builder.append(String.format("%s=%s,", field.getName(), field.get(resp)));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                clazz = clazz.getSuperclass();
            } while (clazz != null && Object.class != clazz);
            // Drops the trailing comma only when something was appended, so an empty builder is
            // left alone.
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
            // save returns the same builder, so the logged text matches what was written.
            Log.d(save(builder).toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static <T> T save(T o) {
        // Uses the default file name error.log.
        return save("error.log", o);
    }

    public static <T> T save(String name, T o) {
        try {
            // Writes only when external storage is mounted; otherwise it returns o without
            // writing. Dots in the application id become path separators, so com.melrodor maps to
            // Android/com/melrodor/error.log in public storage.
            if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
                String dir = BuildConfig.APPLICATION_ID.replace(".", File.separator);
                File file = new File(Environment.getExternalStoragePublicDirectory("Android"), String.format("%s/%s", dir, name));
                File parentFile = file.getParentFile();
                try {
                    // A plain file sitting at the directory path is deleted so mkdirs can create
                    // the directory. Errors here are only printed, and the write is attempted
                    // anyway.
                    if (parentFile.isFile()) {
                        parentFile.delete();
                    }
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // The stream is opened without append, so each save overwrites the previous
                // content. String.valueOf writes null as "null", and getBytes uses the platform
                // default charset.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(String.valueOf(o).getBytes());
                    fos.flush();
                }
            }
        } catch (Throwable t) {
            // Any failure is printed and logged, and o is still returned.
            t.printStackTrace();
            Log.e(t);
        }
        return o;
    }
}
