/*
 * Base activity for the app's screens. onCreate runs an Android 8.0 orientation reset for
 * translucent or floating windows, calls the framework onCreate, builds a cancelable loading
 * dialog, fetches the shared Ctrler, and finally calls setContent as the subclass hook. The Oreo
 * check runs before super.onCreate, so the reflective reset of the activity's orientation happens
 * before the framework's own onCreate reads it. The dialog helpers share the one mDialog field, so
 * they do nothing when initDialog left it null. Each helper logs and swallows any Throwable
 * instead of passing it on.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.controller.Log;
import com.controller.StringHandler;
import com.melrodor.R;
import com.wrapper.LoadingDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import xt.crm.mobi.c.base.Ctrler;

public abstract class FullScreenActivity extends AppCompatActivity {

    protected LoadingDialog mDialog;
    /**
     * This activity, typed as Activity, so anonymous listeners and subclasses can pass it wherever
     * a context is needed.
     */
    public final Activity mContext = this;
    protected Ctrler ctrler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only exactly API 26 takes this path, not 27 or later. Both reflective helpers log and
        // return false on failure, so a failed check just skips the reset.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            Log.e(StringHandler.format("Orientation fix when Oreo, result -> %s", fixOrientation()));
        }
        super.onCreate(savedInstanceState);
        // The dialog and ctrler are both set before setContent, so a subclass may already call
        // showsDialog or use ctrler inside setContent.
        initDialog();
        ctrler = Ctrler.getInstance(this);
        setContent();
    }

    /**
     * Sets the screen's content; subclasses override it and call super first.
     */
    protected void setContent() {
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            // On API 26 with a translucent or floating window, the request is dropped and only
            // logged; otherwise it goes to the framework. Any Throwable from either branch is
            // logged.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
                Log.e("Avoid calling setRequestedOrientation when Oreo.");
            } else {
                super.setRequestedOrientation(requestedOrientation);
            }
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    /**
     * 兼容Android 8.0 调整屏幕方向
     */
    private boolean fixOrientation() {
        try {
            // Reads the activity's private ActivityInfo and sets its screenOrientation to
            // unspecified. Returns true on success, or false after logging any reflection failure.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Throwable t) {
            Log.e(t);
            return false;
        }
    }

    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Looks up the internal Window styleable array, resolves those attributes against the
            // current theme, and passes them to the hidden static
            // ActivityInfo.isTranslucentOrFloating. If any step throws, the default false is
            // returned.
            Field field = Class.forName("com.android.internal.R$styleable").getDeclaredField("Window");
            field.setAccessible(true);
            int[] styleable = (int[]) field.get(null);
            final TypedArray ta = obtainStyledAttributes(styleable);
            Method m = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Throwable t) {
            Log.e(t);
        }
        return isTranslucentOrFloating;
    }

    public LoadingDialog initDialog() {
        try {
            // Replaces any earlier dialog. If building throws, the field keeps its previous value
            // (null on the first call), and that value is returned.
            mDialog = new LoadingDialog.Builder(mContext).setMessage(getResources().getString(R.string.loading)).setCancelable(true).create();
        } catch (Throwable t) {
            Log.e(t);
        }
        return mDialog;
    }

    public LoadingDialog dismissDialog() {
        try {
            // Dismisses only a dialog that is currently showing, and returns the field, which may
            // be null.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Throwable t) {
            Log.e(t);
        }
        return mDialog;
    }

    public <T> LoadingDialog showsDialog(T... data) {
        try {
            if (mDialog != null) {
                // The message is updated even while the dialog is visible, and show is called only
                // when it is hidden, so repeated calls reuse one dialog. A call with no arguments
                // passes an empty array to setMessage.
                mDialog.setMessage(data);
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        } catch (Throwable t) {
            Log.e(t);
        }
        return mDialog;
    }
}
