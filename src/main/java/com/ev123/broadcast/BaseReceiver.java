package com.ev123.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A receiver whose action is its own class name.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        return new IntentFilter(getClass().getName());
    }
}
