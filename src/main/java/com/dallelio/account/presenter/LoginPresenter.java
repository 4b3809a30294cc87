/*
 * Handles the login screen. It checks the user name and password before calling
 * AccountService.login, and offers WeChat login when that app is installed. It closes the screen
 * once AccountManager reports a valid account.
 */
package com.dallelio.account.presenter;

import android.content.Context;

import com.dallelio.account.service.AccountManager;
import com.dallelio.account.service.AccountService;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.utils.WeiXinUtils;

public class LoginPresenter {

    private final Context context;
    private final LoginView loginView;

    public LoginPresenter(Context context, LoginView loginView) {
        this.context = context;
        this.loginView = loginView;
    }

    /**
     * Runs on each resume, so returning to the screen while an account is valid closes it.
     */
    public void onResume() {
        if (AccountManager.getInstance().isValid()) {
            loginView.finish();
        }
    }

    public void login() {
        String userName = loginView.getUsername();
        String password = loginView.getPassword();
        // Only the first missing field gets an error, and no request is made.
        if (StringUtils.isBlank(userName)) {
            loginView.showUsernameError("请输入用户名！");
        } else if (StringUtils.isBlank(password)) {
            loginView.showPasswordError("请输入密码！");
        } else {
            // Progress is shown only after both fields pass the checks.
            loginView.showLoginProgress();
            new AccountService().login(userName, password, new AccountService.AccountLoginCallback() {
                @Override
                public void onSuccess() {
                    loginView.showLoginSuccess();
                }

                @Override
                public void onFailure(Exception e) {
                    loginView.showLoginFailure();
                }
            });
        }
    }

    public void register() {
        loginView.showRegisterView();
    }

    public void loginWithWeixin() {
        if (WeiXinUtils.isWXAppInstalled()) {
            // Progress is shown, but doLogin takes no callback and LoginView has no method to hide
            // it, so this class never dismisses it.
            loginView.showLoginProgress();
            WeiXinUtils.doLogin();
        } else {
            loginView.showInstallWeixinView();
        }
    }

    public interface LoginView {
        String getUsername();

        String getPassword();

        void showLoginSuccess();

        void showLoginFailure();

        void showRegisterView();

        void showLoginProgress();

        void showUsernameError(String message);

        void showPasswordError(String message);

        void showInstallWeixinView();

        void finish();
    }
}
