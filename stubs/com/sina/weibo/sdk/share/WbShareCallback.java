/* Stand-in for the Weibo SDK (share/sign-in; not served by a registry): outcome of a share. */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
