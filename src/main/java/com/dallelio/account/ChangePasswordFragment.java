/*
 * Collects the old password and the new one twice, checks them locally, and asks AccountService to
 * change the password. The checks run in a fixed order, and only the first failure is shown, on
 * its own field. The old password is then compared with the stored account before any request is
 * sent. The host activity is finished once the server reports success.
 */
package com.dallelio.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.fragment.BaseFragment;

public class ChangePasswordFragment extends BaseFragment {


    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText confirmNewPasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPasswordView = findView(R.id.account_old_password);
        newPasswordView = findView(R.id.account_new_password);
        confirmNewPasswordView = findView(R.id.account_confirm_new_password);
        findView(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
    }


    private void changePassword() {
        String oldPassword = oldPasswordView.getText().toString();
        String newPassword = newPasswordView.getText().toString();
        String confirmNewPassword = confirmNewPasswordView.getText().toString();
        if (StringUtils.isBlank(oldPassword)) {
            oldPasswordView.setError("请输入旧密码！");
        } else if (StringUtils.isBlank(newPassword)) {
            newPasswordView.setError("请输入新密码！");
        } else if (newPassword.length() < 6) {
            newPasswordView.setError("新密码长度应大于6位！");
        } else if (StringUtils.isBlank(confirmNewPassword)) {
            confirmNewPasswordView.setError("请输入确认新密码！");
        } else if (!newPassword.equals(confirmNewPassword)) {
            confirmNewPasswordView.setError("前后两次输入密码不一致！");
        } else {
            final AccountService accountService = new AccountService();
            // Compares against the Base64 password saved at login, so a wrong old password is
            // rejected without a network request.
            if (accountService.passwordIsInvalid(getBaseContext(), oldPassword)) {
                oldPasswordView.setError("旧密码错误！");
            } else {
                accountService.changePassword(getBaseContext(), oldPassword, newPassword, new AccountService.AccountCallback() {
                    @Override
                    public void onSuccess() {
                        showToast("修改密码成功！");
                        // The reply may arrive after the fragment is detached or while its
                        // activity is finishing, hence the check.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }

                    }

                    @Override
                    public void onFailure(String message) {
                        // The server's message is ignored; every failure shows the same retry
                        // toast.
                        showToast("修改密码失败，请重试！");
                    }
                });
            }
        }
    }

}
