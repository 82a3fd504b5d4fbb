package com.callback;

import android.content.Intent;

/**
 * Receives the activity results that its owner hands on.
 */
public interface RCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
