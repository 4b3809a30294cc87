/*
 * Shows a username and password login form and forwards the login, register and WeChat buttons to
 * a LoginPresenter, built in onCreate with this fragment as its view. The view methods expose the
 * raw field text and let the presenter report results: inline field errors, a non-cancelable
 * progress dialog, a toast on failure, or a toast followed by finishing the activity on success.
 * progressDialog is shared by showLoginProgress and dismissLoginProgress. onResume also clears it
 * before handing control to presenter.onResume.
 */
package com.dallelio.account.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dallelio.account.R;
import com.dallelio.account.RegisterActivity;
import com.dallelio.account.presenter.LoginPresenter;
import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.easy.core.utils.WeiXinUtils;

public class LoginFragment extends BaseFragment implements LoginPresenter.LoginView {

    private EditText usernameView;
    private EditText passwordView;
    private View progressBar;
    private View loginButton;
    private View registerButton;
    private LoginPresenter presenter;

    /**
     * Null until showLoginProgress first runs; after dismissal it still holds the closed dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists; the field views stay null until onViewCreated, so
        // getUsername or getPassword would throw if called earlier.
        presenter = new LoginPresenter(getBaseContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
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
                presenter.register();
            }
        });

        // The WeChat button is not kept in a field; only its listener is needed.
        findView(R.id.wx_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loginWithWeixin();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any dialog left showing from an earlier attempt whenever the fragment returns to
        // the foreground, then lets the presenter react to the resume.
        dismissLoginProgress();
        presenter.onResume();
    }

    public void openLogin(View view) {
        presenter.login();
    }

    @Override
    public String getUsername() {
        // Returns the text exactly as typed; no trimming or checks happen here.
        return usernameView.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordView.getText().toString();
    }

    @Override
    public void showUsernameError(String errorMessage) {
        // setError shows the message inline on the field; passing null clears it.
        usernameView.setError(errorMessage);
    }

    @Override
    public void showPasswordError(String errorMessage) {
        passwordView.setError(errorMessage);
    }

    @Override
    public void showLoginProgress() {
        // Indeterminate and not cancelable, so the user cannot dismiss it with back; it stays
        // until code dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), null, "登录中……", true, false);
    }

    @Override
    public void showLoginSuccess() {
        // The dialog is closed before finishing so it is not left attached to a closing activity.
        dismissLoginProgress();
        showToast("登录成功！");
        finish();
    }

    @Override
    public void showLoginFailure() {
        dismissLoginProgress();
        // Every failure shows the same fixed message; no reason is passed in.
        Toast.makeText(getBaseContext(), "用户名或密码错误！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRegisterView() {
        startActivity(new Intent(getBaseContext(), RegisterActivity.class));
    }

    @Override
    public void showInstallWeixinView() {
        WeiXinUtils.showInstallWeixinView(getActivity());
    }

    private void dismissLoginProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Guards against a detached fragment (null activity) and against finishing an activity
        // that is already closing.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
