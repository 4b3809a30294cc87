/*
 * Registers a new account with a mobile number as the user name, then logs in at once with the
 * same credentials. The number must match the 11-digit pattern and the two passwords must agree
 * before AccountService.register is called with an empty email. Once registration succeeds, login
 * stores the account. If that automatic login fails, the user is sent to LoginActivity instead.
 */
package com.dallelio.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.fragment.BaseFragment;

import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment {

    private EditText userNameView;
    private EditText passwordView;
    private EditText confirmPasswordView;
    /**
     * One service instance is shared by the register and login steps.
     */
    final AccountService accountService = new AccountService();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user name is read from the phone field.
        userNameView = findView(R.id.phone);
        passwordView = findView(R.id.account_password);
        confirmPasswordView = findView(R.id.account_confirm_password);
        findView(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    /**
     * A 1 followed by exactly ten digits, matched against the whole string. 13800000000 passes,
     * while 1380000000 (10 digits) and 23800000000 fail.
     */
    private static final Pattern PHONE_PATTER = Pattern.compile("1\\d{10}");

    private void register() {
        String userName = userNameView.getText().toString();
        String password = passwordView.getText().toString();
        String confirmPassword = confirmPasswordView.getText().toString();
        if (StringUtils.isBlank(userName)) {
            userNameView.setError("请输入手机号！");
        } else if (!PHONE_PATTER.matcher(userName).matches()) {
            userNameView.setError("请输入合法的手机号！");
        } else if (StringUtils.isBlank(password)) {
            passwordView.setError("请输入密码！");
        } else if (StringUtils.length(password) < 6) {
            passwordView.setError("密码长度必须大于6！");
        } else if (!password.equals(confirmPassword)) {
            confirmPasswordView.setError("前后两次密码不一致！");
        } else {
            // This screen always registers with an empty email.
            register(userName, "", password);
        }
    }

    private void register(final String userName, String email, final String password) {
        accountService.register(getBaseContext(), userName, password, email, new AccountService.AccountCallback() {
            @Override
            public void onSuccess() {
                showToast("注册成功！");
                // Passes the raw name and password; login encodes them itself.
                login(userName, password);
            }

            @Override
            public void onFailure(String message) {
                showToast("注册失败，请重试！");
            }
        });
    }

    private void login(final String userName, final String password) {
        accountService.login(getBaseContext(), userName, password, new AccountService.AccountCallback() {
            @Override
            public void onSuccess() {
                showToast("自动登录成功！");
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(String message) {
                showToast("自动登录失败，请登录！");
                // Closes this screen and opens the login screen so the user can try again there.
                // Both steps are skipped if the activity is already gone.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                }
            }
        });
    }
}
