package com.melrodor.wxapi;

import static org.junit.Assert.*;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxEntryTest {

    @Test
    public void answersToastByErrCode() {
        Object[][] cases = {{new SendMessageToWX.Resp(), 0, "分享成功"}, {new SendMessageToWX.Resp(), -2, "取消分享"},
                {new SendMessageToWX.Resp(), -3, "分享失败"}, {new SendAuth.Resp(), -4, "授权取消"},
                {new SendAuth.Resp(), -2, "取消微信登录"}, {new PayResp(), -1, "微信支付失败"}, {new PayResp(), -2, "微信支付取消"}};
        for (Object[] c : cases) {
            BaseResp r = (BaseResp) c[0];
            r.errCode = (int) c[1];
            com.ev123.activity.FullScreenActivity a = r instanceof PayResp ? Robolectric.setupActivity(WXPayEntryActivity.class)
                    : Robolectric.setupActivity(WXEntryActivity.class);
            ((IWXAPIEventHandler) a).onResp(r);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }
}
