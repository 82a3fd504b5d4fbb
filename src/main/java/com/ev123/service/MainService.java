package com.ev123.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ev123.broadcast.GetLocationReceiver;
import com.ev123.broadcast.GetMessageReceiver;

/**
 * While it runs, asks for push messages and a location report every INTERVAL.
 */
public class MainService extends Service {

    public static final long INTERVAL = 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(GetMessageReceiver.class.getName()));
            sendBroadcast(new Intent(GetLocationReceiver.class.getName()));
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public static void serStart(Context context) {
        context.startService(new Intent(context, MainService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacks(mTask);
        mHandler.postDelayed(mTask, INTERVAL);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
