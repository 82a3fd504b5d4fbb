package com.controller;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ev123.activity.WelcomeActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import xt.crm.mobi.c.base.Ctrler;

/**
 * Asks the server for push messages; each message becomes notification 1, whose tap opens the app
 * at the message's url.
 */
public class PushHelper {

    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "push";

    private static Application sApplication;

    public static void initialize(Application application) {
        sApplication = application;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT);
            application.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static void queryPushInfo() {
        queryPushInfo(Ctrler.getInstance(sApplication).getSystemProperty("PUSH_URL"));
    }

    public static void queryPushInfo(String uri) {
        GetRequest<String> request = OkGo.<String>get(uri).tag(sApplication);
        for (Map.Entry<String, String> entry : HeaderHandler.buildHeader().entrySet()) {
            request.headers(entry.getKey(), entry.getValue());
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONArray messages = new JSONObject(response.body()).getJSONArray("data");
                    for (int i = 0; i < messages.length(); i++) {
                        showNotification(messages.getJSONObject(i));
                    }
                } catch (Throwable t) {
                    Log.e(t);
                }
            }
        });
    }

    private static void showNotification(JSONObject message) {
        Intent intent = new Intent(sApplication, WelcomeActivity.class)
                .putExtra("url", message.optString("url"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(sApplication, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(sApplication, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.optString("title"))
                .setContentText(message.optString("content"))
                .setContentIntent(pending)
                .setAutoCancel(true);
        sApplication.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, builder.build());
    }
}
