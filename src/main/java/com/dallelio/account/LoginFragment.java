/*
 * Logs in with a typed user name and password, and links to registration. Once both fields pass a
 * blank check, a progress bar replaces both buttons while AccountService.login runs. On success
 * the buttons return, a toast is shown and the host activity is finished. On failure the progress
 * bar hides and an error dialog opens. The buttons stay hidden until that dialog is confirmed or
 * cancelled, so no second login can be started from them meanwhile.
 */
package com.dallelio.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.fragment.BaseFragment;

public class LoginFragment extends BaseFragment {

    private EditText usernameView;
    private EditText passwordView;
    /**
     * Kept as fields because the login callbacks and the error dialog toggle their visibility
     * later.
     */
    private View progressBar;
    private View loginButton;
    private View registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = findView(R.id.progressBar);
        usernameView = findView(R.id.account_username);
        passwordView = findView(R.id.account_password);
        loginButton = findView(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogin(view);
            }
        });
        registerButton = findView(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), RegisterActivity.class));
            }
        });
    }

    public void openLogin(View view) {
        // The values are passed raw; AccountService.login does the URL and Base64 encoding.
        final String userName = usernameView.getText().toString();
        final String password = passwordView.getText().toString();
        // Only blankness is checked here; whether the credentials are right is left to the server.
        if (StringUtils.isBlank(userName)) {
            usernameView.setError("请输入用户名！");
        } else if (StringUtils.isBlank(password)) {
            passwordView.setError("请输入密码！");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // Hiding both buttons while the request runs stops them from being pressed again.
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            final AccountService accountService = new AccountService();
            accountService.login(getBaseContext(), userName, password, new AccountService.AccountCallback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    registerButton.setVisibility(View.VISIBLE);
                    showToast("登录成功！");
                    // The reply may come after detach or while the activity is finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(String message) {
                    progressBar.setVisibility(View.GONE);
                    // The buttons stay hidden here until showLoginErrorDialog restores them. The
                    // server's message is dropped, and the dialog always names wrong credentials.
                    showLoginErrorDialog();
                }
            });
        }

    }

    /**
     * Both ways of closing restore the buttons. The positive button uses its click listener, and
     * back or an outside touch uses the cancel listener, because a button dismiss does not count
     * as a cancel.
     */
    private void showLoginErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("用户名或密码错误，请重新输入！")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginButton.setVisibility(View.VISIBLE);
                        registerButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loginButton.setVisibility(View.VISIBLE);
                        registerButton.setVisibility(View.VISIBLE);
                    }
                })
                .show();
    }
}
