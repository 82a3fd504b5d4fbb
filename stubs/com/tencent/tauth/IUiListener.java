/* Stand-in for the QQ SDK (sign-in; not served by a registry): sign-in outcome. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
