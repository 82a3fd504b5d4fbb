/*
 * Provides a themed loading dialog with a tip line, built by the nested Builder and driven by
 * static helpers. showDialog turns its varargs into text, builds a non-cancelable dialog and shows
 * it; setMessage later rewrites the same tip view, and dismissDialog closes it. Each helper logs
 * failures instead of throwing, so showDialog can return null and that result can go straight to
 * dismissDialog.
 */
package com.wrapper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.controller.Log;
import com.melrodor.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(Context context) {
        this(context, R.style.Dialog);
    }

    /**
     * Returns null if building or showing throws, since the exception is only logged.
     */
    public static <T> LoadingDialog showDialog(Context context, T...content) {
        LoadingDialog dialog = null;
        try {
            dialog = new Builder(context)
                    .setMessage(getContent(context, content))
                    .setCancelable(false)
                    .create();
            dialog.show();
        } catch (Throwable throwable) {
            Log.e(throwable);
        }
        return dialog;
    }

    /**
     * Does nothing for a null or hidden dialog and hands back the same reference.
     */
    public static LoadingDialog dismissDialog(LoadingDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable throwable) {
            Log.e(throwable);
        }
        return dialog;
    }

    /**
     * Finds tv_tips in the current content, so it only works once create() has set the
     * dialog_loading view; otherwise the exception is logged and the dialog is returned unchanged.
     */
    public <T> LoadingDialog setMessage(T...content) {
        try {
            TextView tvMessage = findViewById(R.id.tv_tips);
            tvMessage.setText(getContent(getContext(), content));
        } catch (Throwable throwable) {
            Log.e(throwable);
        }
        return this;
    }

    /**
     * Only the first argument counts: an Integer is read as a string resource id, a CharSequence
     * is used as is, and anything else, no argument, or a failing lookup falls back to
     * R.string.loading. For example ("Saving", 7) gives "Saving", while a Long gives the loading
     * text.
     */
    private static <T> CharSequence getContent(Context context, T...content) {
        try {
            if (content != null && content.length > 0) {
                if (content[0] instanceof Integer) {
                    return context.getResources().getString((int) content[0]);
                } else if (content[0] instanceof CharSequence) {
                    return (CharSequence) content[0];
                }
            }
        } catch (Throwable throwable) {
            Log.e(throwable);
        }
        return context.getResources().getString(R.string.loading);
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mMessage;
        /**
         * No setter changes this flag, so create() always sets the tip text, which is null if
         * setMessage was never called.
         */
        private boolean mShowMessage = true;
        private boolean mCancelable;
        private boolean mCancelOutside;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            mCancelOutside = cancelOutside;
            return this;
        }

        /**
         * Both cancel flags default to false unless their setters were called.
         */
        public LoadingDialog create() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
            TextView tvMessage = view.findViewById(R.id.tv_tips);
            if (mShowMessage) {
                tvMessage.setText(mMessage);
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            LoadingDialog dialog = new LoadingDialog(mContext, R.style.Dialog);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(mCancelOutside);
            dialog.setCancelable(mCancelable);

            return dialog;
        }

    }
}
