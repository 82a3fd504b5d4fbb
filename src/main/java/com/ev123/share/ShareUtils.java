/*
 * Builds a share panel whose buttons send a web page link to a WeChat chat, WeChat moments or
 * Weibo, closing the panel after each. For WeChat, the thumbnail is fetched through the image
 * loader first when a thumb URL is set. The message is then built in sendToWX with whatever bitmap
 * arrived, or with none after a failed or cancelled load. Every share path catches and logs any
 * Throwable, so a failure never reaches the click handler.
 */
package com.ev123.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.controller.Log;
import com.ev123.activity.EV123Activity;
import com.melrodor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.UUID;

public class ShareUtils {

    /**
     * Builds the share panel; the caller shows it. Cancel is handed to listener.otherAction(0).
     */
    public static PopupWindow showShareDialog(final Activity activity, final ShareEntity entity,
                                              final ShareDialogClickListener listener) {
        // Inflated with a null parent, so the window's own MATCH_PARENT by WRAP_CONTENT size
        // governs the panel.
        View view = LayoutInflater.from(activity).inflate(R.layout.share_panel, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        view.findViewById(R.id.share_wechat).setOnClickListener(v -> {
            shareToWX(activity, entity, SendMessageToWX.Req.WXSceneSession);
            window.dismiss();
        });
        view.findViewById(R.id.share_moments).setOnClickListener(v -> {
            shareToWX(activity, entity, SendMessageToWX.Req.WXSceneTimeline);
            window.dismiss();
        });
        view.findViewById(R.id.share_weibo).setOnClickListener(v -> {
            shareToWeibo(activity, entity);
            window.dismiss();
        });
        // Cancel does not dismiss the window itself; closing it on that path is left to the
        // listener.
        view.findViewById(R.id.share_cancel).setOnClickListener(v -> listener.otherAction(0));
        return window;
    }

    private static void shareToWX(final Activity activity, final ShareEntity entity, final int scene) {
        try {
            String thumbUrl = entity.getThumbUrl();
            // With no thumb URL the entity's own bitmap, possibly null, is sent at once without
            // the image loader.
            if (TextUtils.isEmpty(thumbUrl)) {
                sendToWX(activity, entity, entity.getThumb(), scene);
                return;
            }
            // The loader answers asynchronously, so the send happens in whichever callback fires;
            // a failed or cancelled load still shares, just without a thumbnail.
            ImageLoader.getInstance().loadImage(thumbUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    sendToWX(activity, entity, loadedImage, scene);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    sendToWX(activity, entity, null, scene);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    sendToWX(activity, entity, null, scene);
                }
            });
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    private static void sendToWX(Activity activity, ShareEntity entity, Bitmap thumb, int scene) {
        try {
            WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(entity.getUrl()));
            message.title = entity.getTitle();
            message.description = entity.getDesc();
            if (thumb != null) {
                message.setThumbImage(thumb);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A random suffix gives each request its own transaction id: webpage followed by a
            // 36-character UUID string.
            req.transaction = "webpage" + UUID.randomUUID();
            req.message = message;
            req.scene = scene;
            // Goes through the shared API instance, so the app id is registered before the first
            // send.
            ShareSDK.getInstance(activity).getWXApi().sendReq(req);
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    private static void shareToWeibo(Activity activity, ShareEntity entity) {
        try {
            WbShareHandler handler = new WbShareHandler(activity);
            handler.registerApp();
            // Stored on the main screen when the activity is one; other activities keep no
            // reference to the handler.
            if (activity instanceof EV123Activity) {
                ((EV123Activity) activity).setWbShareHandler(handler);
            }
            // Only text goes to Weibo: the title and URL joined by one space, with no thumbnail.
            handler.shareMessage(entity.getTitle() + " " + entity.getUrl());
        } catch (Throwable t) {
            Log.e(t);
        }
    }
}
