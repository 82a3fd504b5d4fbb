package com.ev123.service;

public interface OnPermissionsListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
