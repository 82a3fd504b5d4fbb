/*
 * Callback activity that the WeChat SDK opens with share or login results. onCreate creates the
 * API with the APPID system property from Ctrler and hands it the launching intent, which leads to
 * onResp. A share result becomes a toast. A successful login authorization is broadcast under
 * wxAction, with the auth code stored under wxCodeKEY for whichever receiver registered for it.
 * After handling either kind of response, the activity finishes.
 */
package com.melrodor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ev123.activity.FullScreenActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import xt.crm.mobi.c.base.Ctrler;

public class WXEntryActivity extends FullScreenActivity implements IWXAPIEventHandler {

    /**
     * Receivers waiting for the login code must register for this exact action string.
     */
    public static final String wxAction = "com.ev123.wxLogin";

    public static final String wxCodeKEY = "code";

    IWXAPI mWxapi;

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Share results are checked first and return early, so a share response never reaches the
        // login branch. Each share error code other than cancel or success gets the failure toast.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(WXEntryActivity.this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(WXEntryActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                    break;
            }
            WXEntryActivity.this.finish();
            return;
        }
        // Auth error codes other than the three listed produce no toast but still finish. A
        // response that is neither a share nor an auth result leaves the activity open.
        if (resp instanceof SendAuth.Resp) {  //微信登录授权
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(WXEntryActivity.this, "授权取消", Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(WXEntryActivity.this, "取消微信登录", Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    String code = ((SendAuth.Resp) resp).code;
                    Intent intent = new Intent();
                    intent.setAction(wxAction);
                    intent.putExtra(wxCodeKEY, code);
                    // Only the action and the code extra are set, so any receiver registered for
                    // wxAction gets it.
                    sendBroadcast(intent);
                    break;
            }
            WXEntryActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxapi = WXAPIFactory.createWXAPI(this, Ctrler.getInstance(this).getSystemProperty("APPID"));
        mWxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
