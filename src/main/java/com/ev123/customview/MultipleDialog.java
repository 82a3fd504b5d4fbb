package com.ev123.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melrodor.R;

/**
 * A dialog with a title, tips and two buttons: the right one runs the callback, the left one
 * dismisses the dialog and closes the screen that opened it.
 */
public class MultipleDialog extends Dialog {

    private final Context mContext;

    public MultipleDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContentView(R.layout.multiple_dialog);
        setCancelable(false);
    }

    public void showDialog(CharSequence title, CharSequence tips, CharSequence left, CharSequence right,
                           DialogCallback callback) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_tips)).setText(tips);
        TextView btnLeft = findViewById(R.id.btn_left);
        TextView btnRight = findViewById(R.id.btn_right);
        btnLeft.setText(left);
        btnRight.setText(right);
        btnLeft.setOnClickListener(v -> {
            dismiss();
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        });
        btnRight.setOnClickListener(v -> callback.onClick(v, this));
        show();
    }
}
