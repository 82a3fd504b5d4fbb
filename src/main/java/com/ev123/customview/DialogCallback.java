package com.ev123.customview;

import android.app.Dialog;
import android.view.View;

public interface DialogCallback {

    void onClick(View view, Dialog dialog);

    static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
