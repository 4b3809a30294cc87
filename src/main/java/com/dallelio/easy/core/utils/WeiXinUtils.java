/*
 * Wraps the WeChat SDK for login, web-page sharing and install checks through one static IWXAPI.
 * init must run first: it reads the app id, login state and share transaction from string
 * resources and registers the app, and every other method except showInstallWeixinView uses the
 * fields it sets.
 */
package com.dallelio.easy.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dallelio.easy.core.R;

public class WeiXinUtils {
    public static final String WEIXIN_PKG_NAME = "com.tencent.mm";

    private static IWXAPI api;

    private static String weixinLoginState;
    private static String weixinShareTransaction;

    public static void init(Context context) {
        String appId = context.getString(R.string.weixin_app_id);
        weixinLoginState = context.getString(R.string.weixin_login_state);
        weixinShareTransaction = context.getString(R.string.weixin_share_transaction);

        // The third argument turns on signature checking of the WeChat app.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public static void doLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string travels with the login request and comes back in the response, so the
        // handler can match it.
        req.state = weixinLoginState;
        api.sendReq(req);
    }

    public static boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public static void shareWebPage(String url, String title, String description, byte[] thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every share uses the same transaction string, so responses cannot be told apart by
        // transaction.
        req.transaction = weixinShareTransaction;
        req.message = msg;
        // scene picks the target, such as a chat or the timeline, using SendMessageToWX.Req
        // constants.
        req.scene = scene;
        api.sendReq(req);
    }

    public static void showInstallWeixinView(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("应用更新")
                .setMessage("没有安装微信，现在安装吗？")
                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + WEIXIN_PKG_NAME));// 传递要安装的应用包名
                        // A chooser lets the user pick which market app opens the details page.
                        context.startActivity(Intent.createChooser(intent, "请选择应用市场"));
                    }
                }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Returns null until init has run.
     */
    public static IWXAPI getApi() {
        return api;
    }
}
