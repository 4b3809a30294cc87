package com.dallelio.easy.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class ShareUtils {

    /**
     * Asks for WeChat friends or moments and shares the web page there; offers to install WeChat
     * when it is missing.
     */
    public static void openShareDialog(Activity activity, final String url, final String title,
                                       final String summary, final byte[] thumbData) {
        if (!WeiXinUtils.isWXAppInstalled()) {
            WeiXinUtils.showInstallWeixinView(activity);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(new String[]{"微信好友", "微信朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int scene = which == 0 ? SendMessageToWX.Req.WXSceneSession
                                : SendMessageToWX.Req.WXSceneTimeline;
                        WeiXinUtils.shareWebPage(url, title, summary, thumbData, scene);
                    }
                })
                .show();
    }
}
