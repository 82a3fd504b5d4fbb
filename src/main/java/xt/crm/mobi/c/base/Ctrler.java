/*
 * Lazy singleton that loads client_config.properties from assets once and serves its keys.
 * doAction dispatches named actions, but only action.doUpFile is handled: it uploads a file with
 * OkGo and posts the answer as a message to the public handler field. With no handler set, the
 * answer is dropped.
 */
package xt.crm.mobi.c.base;

import android.content.Context;
import android.os.Handler;

import com.controller.Log;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's controller: its settings (assets/client_config.properties) and the actions its screens
 * ask for, whose answers go to {@link #handler}.
 */
public class Ctrler {

    private static Ctrler instance;

    public final Properties configProperties = new Properties();
    public Handler handler;

    private Ctrler(Context context) {
        // A missing or unreadable file is only logged, leaving the properties empty so every
        // getSystemProperty returns null; the context is not kept.
        try (InputStream in = context.getAssets().open("client_config.properties")) {
            configProperties.load(in);
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    public static synchronized Ctrler getInstance(Context context) {
        if (instance == null) {
            instance = new Ctrler(context.getApplicationContext());
        }
        return instance;
    }

    public String getSystemProperty(String key) {
        return configProperties.getProperty(key);
    }

    public void doAction(String action, Object... args) {
        if ("action.doUpFile".equals(action)) {
            // String.valueOf turns the first argument into the path, so a null becomes the text
            // null; other action names are ignored.
            upFile(String.valueOf(args[0]));
        }
    }

    /**
     * Uploads the file to UPFILE_URL; the handler gets {"name":"upfile","result":<answer body>}.
     */
    private void upFile(String path) {
        // Tagged with this controller so OkGo can cancel by tag; only success is handled, so a
        // failed upload posts no message.
        OkGo.<String>post(getSystemProperty("UPFILE_URL")).tag(this).params("file", new File(path))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("name", "upfile");
                            json.put("result", response.body());
                            if (handler != null) {
                                handler.obtainMessage(0, json).sendToTarget();
                            }
                        } catch (Throwable t) {
                            Log.e(t);
                        }
                    }
                });
    }
}
