/*
 * Exercises the account screens (login, register and the Weixin sign-in entry) against the stub
 * server that AccountTestSupport starts and resets before each test. Each test types into the real
 * views, clicks, then idles the main looper with await until the screen finishes or a toast
 * appears, because network answers arrive on other threads. Results are checked on three sides:
 * the toast or field error, the account held by the AccountManager singleton, and the stub
 * server's user records and last requests. The Weixin tests fake the SDK round trip by building a
 * response, packing it into a bundle and launching WXEntryActivity with it.
 */
package com.dallelio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.brirotor.health.wxapi.WXEntryActivity;
import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.account.service.AccountService;
import com.dallelio.easy.core.event.EventManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.AccountRoutes;
import stub.server.StubServer;
import stub.server.Users;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestSupport {

    /**
     * When nobody is logged in, this returns an account whose isValid() is false, which the
     * refusal tests assert.
     */
    private static Account stored() {
        return AccountManager.getInstance().getAccount();
    }

    @Test
    public void loginStoresTheAccountAndCloses() {
        // A one-element array lets the lambda count events, since captured locals must be
        // effectively final; exactly one LOGIN_SUCCESS is expected per login.
        final int[] events = {0};
        EventManager.getDefaultManager().regist(AccountEventCodes.LOGIN_SUCCESS, e -> events[0]++);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_username, USER);
        type(login, R.id.account_password, PASSWORD);
        click(login, R.id.login_button);
        await(login::isFinishing);

        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events[0]);
        assertEquals("肾友小王", stored().nickname);
        // assertSame ties the stored token to the very record of the seeded user, not just to a
        // user with equal data.
        assertSame(server.users().find(USER), server.users().byToken(stored().authToken));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_button);
        assertEquals("请输入用户名！", error(login, R.id.account_username));
        type(login, R.id.account_username, USER);
        click(login, R.id.login_button);
        assertEquals("请输入密码！", error(login, R.id.account_password));
        // Empty fields are rejected before any network call, so the server never sees a token
        // request.
        assertNull(server.lastRequest("/api/v1.0/token"));

        type(login, R.id.account_password, "wrong!");
        click(login, R.id.login_button);
        await(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(stored().isValid());
    }

    @Test
    public void registerLogsInAndOpensAccountInfo() {
        // The controller is kept so that the login screen can later be paused and resumed after
        // registration has finished.
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup();
        click(loginScreen.get(), R.id.register_button);
        RegisterActivity register = start(RegisterActivity.class, next(loginScreen.get(), RegisterActivity.class));
        type(register, R.id.phone, "13912345678");
        type(register, R.id.account_password, "abcdef");
        type(register, R.id.account_confirm_password, "abcdef");
        click(register, R.id.register_button);
        await(register::isFinishing);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        next(register, AccountInfoActivity.class);
        Users.User user = server.users().check("13912345678", "abcdef");
        // The user check returns the record created by the registration, and the stored token must
        // resolve to that same record.
        assertSame(user, server.users().byToken(stored().authToken));
        assertEquals("13912345678", stored().phone);
        // Resuming the login screen after a successful registration makes it close itself; without
        // this cycle, isFinishing would still be false.
        loginScreen.pause().resume();
        assertTrue(loginScreen.get().isFinishing());
    }

    @Test
    public void registerFormChecksAndATakenName() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.register_button);
        assertEquals("请输入手机号！", error(register, R.id.phone));
        type(register, R.id.phone, "1391234567");
        click(register, R.id.register_button);
        assertEquals("请输入合法的手机号！", error(register, R.id.phone));
        // The phone number now equals the seeded user, so once the local checks pass, the server
        // refuses the name as taken.
        type(register, R.id.phone, USER);
        click(register, R.id.register_button);
        assertEquals("请输入密码！", error(register, R.id.account_password));
        // Five characters are refused; the six-character "abcdef" passes the length check on the
        // next click.
        type(register, R.id.account_password, "abcde");
        click(register, R.id.register_button);
        assertEquals("密码长度必须大于6！", error(register, R.id.account_password));
        type(register, R.id.account_password, "abcdef");
        type(register, R.id.account_confirm_password, "abcdeg");
        click(register, R.id.register_button);
        assertEquals("前后两次密码不一致！", error(register, R.id.account_confirm_password));
        assertNull(server.lastRequest("/api/v1.0/register"));

        type(register, R.id.account_confirm_password, "abcdef");
        click(register, R.id.register_button);
        await(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored().isValid());
    }

    @Test
    public void autoLoginRefreshesTheStoredAccountWithItsToken() {
        login();
        String token = stored().authToken;
        // Changing the nickname on the server makes the refresh visible: autoLogin must pull the
        // new profile while keeping the same token.
        server.users().find(USER).profile.put("nickname", "老王");
        // Slot 0 records success and slot 1 records failure; the same callback is reused for the
        // revoked-token attempt below.
        final boolean[] result = new boolean[2];
        AccountService.AccountLoginCallback callback = new AccountService.AccountLoginCallback() {
            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
                result[1] = true;
            }
        };
        new AccountService().autoLogin(callback);
        await(() -> result[0]);
        assertEquals("老王", stored().nickname);
        assertEquals(token, stored().authToken);
        // The refresh is sent to the token endpoint with StubServer.APP_TOKEN_USER as the
        // basic-auth user name.
        assertEquals(StubServer.APP_TOKEN_USER, server.lastRequest("/api/v1.0/token").basicAuth()[0]);

        // a token the server no longer knows fails
        server.users().revoke(token);
        new AccountService().autoLogin(callback);
        await(() -> result[1]);
    }

    /**
     * Registering a package named com.tencent.mm makes the app believe Weixin is installed;
     * without it, the login button shows the install prompt instead.
     */
    private void installWeixin() {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
    }

    /**
     * The response is written into a bundle and delivered as extras to the app's WXEntryActivity,
     * the way the SDK would hand a response back.
     */
    private static WXEntryActivity answer(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return start(WXEntryActivity.class, new Intent().setClassName("com.brirotor.health",
                WXEntryActivity.class.getName()).putExtras(extras));
    }

    @Test
    public void weixinSignInExchangesTheCodeAndStoresTheAccount() {
        installWeixin();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.wx_login_button);
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.lastReq;
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        // The state sent in the request is echoed back, so the entry activity accepts the response
        // as its own login.
        resp.state = req.state;
        // The stub server issues a one-time code bound to this openid and nickname; the entry
        // activity exchanges it at the token endpoint.
        resp.code = server.module(AccountRoutes.class).weixinCode("oWx2d0Lz7Hq", "微信用户");
        WXEntryActivity entry = answer(resp);
        await(entry::isFinishing);

        assertEquals("微信登录成功！", ShadowToast.getTextOfLatestToast());
        // The stored user name is the openid with "_weixin_" in front, and such accounts cannot
        // change their password.
        assertEquals("_weixin_oWx2d0Lz7Hq", stored().userName);
        assertFalse(stored().canChangePassword());
        assertEquals("WEIXIN_CODE", server.lastRequest("/api/v1.0/token").basicAuth()[0]);
    }

    @Test
    public void weixinRefusalsAndAFailedShare() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.wx_login_button);
        assertEquals("没有安装微信，现在安装吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SendAuth.Resp resp = new SendAuth.Resp();
        // The state is valid, but the server never issued this code, so the exchange fails and
        // nothing is stored.
        resp.state = app.getString(R.string.weixin_login_state);
        resp.code = "never-issued";
        WXEntryActivity entry = answer(resp);
        await(entry::isFinishing);
        assertEquals("微信登录失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(stored().isValid());

        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.transaction = app.getString(R.string.weixin_share_transaction);
        share.errCode = -2;
        // A share response with a nonzero errCode needs no network, so the entry activity is
        // already finishing without any await.
        assertTrue(answer(share).isFinishing());
        assertEquals("微信分享失败，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginAnsweredAfterTheScreenIsGoneStoresTheAccount() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup();
        type(screen.get(), R.id.account_username, USER);
        type(screen.get(), R.id.account_password, PASSWORD);
        click(screen.get(), R.id.login_button);
        // The screen is destroyed before the answer arrives; the account must still be stored once
        // the response comes in.
        screen.pause().stop().destroy();
        await(() -> stored().isValid());
    }
}
