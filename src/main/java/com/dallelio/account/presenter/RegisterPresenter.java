/*
 * Validates a phone-and-password sign-up form read from a RegisterView and, once every check
 * passes, sends the registration through AccountService. register() reads the three fields and
 * stops at the first failing check with a field-specific error. Otherwise it starts an
 * asynchronous request whose callback calls either the success or the failure method on the same
 * view.
 */
package com.dallelio.account.presenter;

import android.content.Context;

import com.dallelio.account.service.AccountService;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.http.HttpException;

import java.util.regex.Pattern;

public class RegisterPresenter {

    /**
     * Used with matches(), so the whole input must be 11 digits starting with 1: "12345678901"
     * passes, while "2345678901" or "123456789012" fails.
     */
    private static final Pattern PHONE_PATTER = Pattern.compile("1\\d{10}");

    private RegisterView registerView;
    final AccountService accountService = new AccountService();
    private Context context;

    public RegisterPresenter(Context context, RegisterView registerView) {
        this.registerView = registerView;
        this.context = context;
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, so a blank phone hides any
     * password problem.
     */
    public void register() {
        String phone = registerView.getPhone();
        String password = registerView.getPassword();
        String confirmPassword = registerView.getConfirmPassword();

        if (StringUtils.isBlank(phone)) {
            registerView.showPhoneError("请输入手机号！");
        } else if (!PHONE_PATTER.matcher(phone).matches()) {
            registerView.showPhoneError("请输入合法的手机号！");
        } else if (StringUtils.isBlank(password)) {
            registerView.showPasswordError("请输入密码！");
        } else if (StringUtils.length(password) < 6) {
            registerView.showPasswordError("密码长度必须大于6！");
        } else if (!password.equals(confirmPassword)) {
            registerView.showConfirmPasswordError("前后两次密码不一致！");
        } else {
            // The phone number is sent as both the username and the phone field.
            accountService.register(phone, password, phone, new AccountService.AccountLoginCallback() {
                @Override
                public void onSuccess() {
                    registerView.showRegisterSuccess();
                }

                @Override
                public void onFailure(Exception e) {
                    String message = null;
                    // Only HttpException messages reach the view; a null exception or any other
                    // type gets the fixed retry message.
                    if (e != null && e instanceof HttpException) {
                        message = e.getMessage();
                    } else {
                        message = "注册失败，请重试";
                    }
                    registerView.showRegisterFailure(message);
                }
            });
        }
    }

    public interface RegisterView {
        String getPhone();

        String getPassword();

        String getConfirmPassword();

        void showPhoneError(String errorMessage);

        void showPasswordError(String errorMessage);

        void showConfirmPasswordError(String errorMessage);

        void showRegisterSuccess();

        void showRegisterFailure(String message);
    }

}
