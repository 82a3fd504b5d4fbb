package com.ev123.share;

public interface ShareDialogClickListener {

    void otherAction(int index);
}
