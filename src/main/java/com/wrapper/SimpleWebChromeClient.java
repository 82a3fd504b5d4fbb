/*
 * Holds at most one pending WebView file callback between onShowFileChooser and onActivityResult.
 * Results reach it only when the hosting activity forwards them through the RCallback method.
 */
package com.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.callback.RCallback;
import com.controller.Log;

/**
 * Lets a page's file input pick files: the chooser is started for result and the picked Uris go
 * back to the page once the activity hands the result on.
 */
public class SimpleWebChromeClient extends WebChromeClient implements RCallback {

    public static final int REQUEST_FILE_CHOOSER = 0x10;

    protected final Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;

    public SimpleWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        try {
            // A still-pending callback is answered with null before the new one replaces it, so
            // none is left unanswered.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            mActivity.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), null),
                    REQUEST_FILE_CHOOSER);
            // True means this client will answer the callback; on failure it is cleared and false
            // returned instead.
            return true;
        } catch (Throwable t) {
            Log.e(t);
            mFilePathCallback = null;
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && mFilePathCallback != null) {
            // Only one picked Uri is passed on. A cancel, missing data or missing Uri answers
            // null, and the callback is then dropped so it is used once.
            mFilePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null);
            mFilePathCallback = null;
        }
    }
}
