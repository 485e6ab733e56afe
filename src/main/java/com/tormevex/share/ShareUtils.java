package com.tormevex.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tormevex.base.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Hands a share to the WeChat and Weibo clients.
 */
public class ShareUtils {

    /** Shares url as a web page to a WeChat chat, or to Moments when timeline is true. */
    public static void shareWeixinUrl(IWXAPI api, Bitmap thumb, boolean timeline, String title, String url, String description) {
        // Nothing is built when WeChat is missing; the user only sees a toast.
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("请先安装微信客户端");
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each transaction string distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // True only means the request reached the WeChat client, not that the share was completed.
        if (!api.sendReq(req)) {
            ToastUtils.show("分享失败");
        }
    }

    /**
     * Shares to Weibo. Only text is built (the text, then the url when there is one): the one
     * caller asks for no image, page, music, video or voice.
     */
    public static void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
            boolean hasVideo, boolean hasVoice, boolean hasFile, String url, String text,
            IWeiboShareAPI weiboShareAPI, Activity activity) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        // When hasText is false the message carries no object at all.
        if (hasText) {
            TextObject textObject = new TextObject();
            // For example, text "Hi" and url u give "Hi u". An empty or null url gives just the
            // text.
            textObject.text = TextUtils.isEmpty(url) ? text : text + " " + url;
            message.textObject = textObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // A false return, such as when the request is not sent, shows a toast; nothing is retried.
        if (!weiboShareAPI.sendRequest(activity, request)) {
            ToastUtils.show("分享失败");
        }
    }
}
