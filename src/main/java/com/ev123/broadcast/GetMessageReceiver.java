package com.ev123.broadcast;

import android.content.Context;
import android.content.Intent;

import com.controller.PushHelper;

public class GetMessageReceiver extends BaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushHelper.queryPushInfo();
    }
}
