package com.ev123.customview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows com.wrapper.LoadingDialog as a fragment; the tips may be set before or after it is shown.
 */
public class LoadingDialog extends DialogFragment {

    private String mTips;
    private com.wrapper.LoadingDialog mDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new com.wrapper.LoadingDialog.Builder(getActivity()).setMessage(mTips).create();
        return mDialog;
    }

    public void setTips(String tips) {
        mTips = tips;
        if (mDialog != null) {
            mDialog.setMessage(tips);
        }
    }
}
