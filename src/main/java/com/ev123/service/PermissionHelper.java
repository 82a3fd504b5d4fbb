package com.ev123.service;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.controller.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * All granted: the listener hears so at once. Otherwise the explanation is shown and the missing
     * permissions are requested with the code; the activity's onRequestPermissionsResult answers.
     */
    public static void requestPermissions(Activity activity, String explanation, int requestCode,
                                          OnPermissionsListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            ToastHelper.show(explanation);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static boolean checkEachPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
