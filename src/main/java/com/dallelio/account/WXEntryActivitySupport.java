/*
 * Receives WeChat SDK callbacks for share and login requests and closes itself once each is
 * handled. onCreate and onNewIntent pass the delivering intent to IWXAPI.handleIntent, which calls
 * onResp. Responses are routed by type and accepted only when their transaction or state matches
 * the app's string resources. A successful login response exchanges its code for a token at
 * Urls.GET_TOKEN, stores the account and broadcasts LOGIN_SUCCESS.
 */
package com.dallelio.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dallelio.account.model.GetTokenResponse;
import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.core.event.Event;
import com.dallelio.easy.core.event.EventManager;
import com.dallelio.easy.core.http.HttpExecutor;
import com.dallelio.easy.core.http.ResponseCallback;

import okhttp3.Credentials;

public class WXEntryActivitySupport extends Activity implements IWXAPIEventHandler {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);

        // The api is created before handleIntent, which needs it, and onNewIntent reuses the same
        // instance.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 当Activity已经启动（Single Top & Task）则onCreate不会被调用而是会onNewIntent被调用。
        setIntent(intent);
        // setIntent comes first so that getIntent hands the new intent, not the original, to
        // handleIntent.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    // TODO 去掉ProgressDialog？
    @Override
    public void onResp(BaseResp baseResp) {
        // Other response types are ignored and leave the activity open.
        if (baseResp instanceof SendMessageToWX.Resp) {
            onShareResponse((SendMessageToWX.Resp) baseResp);
        } else if (baseResp instanceof SendAuth.Resp) {
            onLoginResponse((SendAuth.Resp) baseResp);
        }
    }

    private void onShareResponse(SendMessageToWX.Resp resp) {
        // Only a share carrying this transaction string is handled. A failed one (non-zero
        // errCode) shows a toast, and both outcomes finish the activity.
        if (getString(R.string.weixin_share_transaction).equals(resp.transaction)) {
            if (resp.errCode != 0) {
                Toast.makeText(this, "微信"  + "分享失败，请重试！", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    private void onLoginResponse(SendAuth.Resp resp) {
        // Only responses carrying the weixin_login_state value are acted on; others leave the
        // activity open.
        if (getString(R.string.weixin_login_state).equals(resp.state)) {
            if (resp.errCode != 0) { // 获取 code 失败
                Toast.makeText(this, "微信登录失败，请重试！", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                String code = resp.code;

                // Both answers close it before the activity finishes.
                final ProgressDialog progressDialog = ProgressDialog.show(this, null, "微信登录中……", true, false);

                // OkHttp's Credentials.basic builds a Basic Authorization value with WEIXIN_CODE
                // as user name and the WeChat code as password.
                final String basic = Credentials.basic("WEIXIN_CODE", code);

                new HttpExecutor<GetTokenResponse>()
                        .url(Urls.GET_TOKEN)
                        .addHeader("Authorization", basic)
                        .responseClass(GetTokenResponse.class)
                        .execute(new ResponseCallback<GetTokenResponse>() {
                            @Override
                            public void onFailure(Exception e) {
                                progressDialog.dismiss();
                                // The application context keeps the toast showing after this
                                // activity finishes.
                                Toast.makeText(WXEntryActivitySupport.this.getApplicationContext(), "微信登录失败，请重试！", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onSuccess(GetTokenResponse response) {
                                // The account is stored before LOGIN_SUCCESS fires, so listeners
                                // reading AccountManager see the new login.
                                AccountManager.getInstance().setAccount(response.toAccount());

                                EventManager.getDefaultManager().onEvent(new Event<>(AccountEventCodes.LOGIN_SUCCESS));

                                Toast.makeText(WXEntryActivitySupport.this.getApplicationContext(), "微信登录成功！", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();

                                finish();
                            }
                        });
            }
        }
    }
}
