/*
 * Checks the three password fields read from a ChangePasswordView. Only when all checks pass does
 * it ask AccountService to change the password, then it reports success or failure to the view.
 * The checks run in a fixed order and only the first failing one shows an error.
 */
package com.dallelio.account.presenter;

import com.dallelio.account.service.AccountService;
import com.dallelio.easy.commons.utils.StringUtils;

public class ChangePasswordPresenter {

    private ChangePasswordView changePasswordView;

    public ChangePasswordPresenter(ChangePasswordView changePasswordView) {
        this.changePasswordView = changePasswordView;
    }

    /**
     * Checks run in this order: old blank, new blank, new shorter than 6, confirm blank, mismatch.
     * "abc12" (5 characters) is rejected, while "abc123" passes the length check.
     */
    public void changePassword(){
        String oldPassword = changePasswordView.getOldPassword();
        String newPassword = changePasswordView.getNewPassword();
        String newConfirmPassword = changePasswordView.getNewConfirmPassword();
        if ( StringUtils.isBlank(oldPassword)) {
            changePasswordView.setOldPasswordError("请输入旧密码！");
        } else if (StringUtils.isBlank(newPassword)) {
            changePasswordView.setNewPasswordError("请输入新密码！");
        } else if (newPassword.length() < 6) {
            changePasswordView.setNewPasswordError("新密码长度应大于6位！");
        } else if (StringUtils.isBlank(newConfirmPassword)) {
            changePasswordView.setNewConfirmPasswordError("请输入新密码！");
        } else if (!newPassword.equals(newConfirmPassword)) {
            changePasswordView.setNewConfirmPasswordError("前后两次输入密码不一致！");
        } else {
            AccountService accountService = new AccountService();
            // The confirmation is forwarded to the service as well, after already being checked
            // equal.
            accountService.changePassword(oldPassword, newPassword, newConfirmPassword, new AccountService.AccountLoginCallback() {

                @Override
                public void onSuccess() {
                    changePasswordView.showChangePasswordSuccess();
                }

                @Override
                public void onFailure(Exception e) {
                    changePasswordView.showChangePasswordFailure();
                }
            });
        }
    }

    public interface ChangePasswordView {

        String getOldPassword();

        String getNewPassword();

        String getNewConfirmPassword();

        void setOldPasswordError(String errorMessage);

        void setNewPasswordError(String errorMessage);

        void setNewConfirmPasswordError(String errorMessage);

        void showChangePasswordSuccess();

        void showChangePasswordFailure();
    }
}
