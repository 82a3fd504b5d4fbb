package com.controller;

import android.content.Context;
import android.widget.Toast;

import com.ev123.util.AppUtils;

public class ToastHelper {

    /**
     * An Integer is read as a string resource id; anything else is shown as its text.
     */
    public static void show(Object message) {
        Context context = AppUtils.getContext();
        CharSequence text = message instanceof Integer
                ? context.getString((Integer) message) : String.valueOf(message);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
