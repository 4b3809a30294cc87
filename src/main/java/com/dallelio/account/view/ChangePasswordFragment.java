/*
 * Collects the old and new passwords for a password change and leaves validation and submission to
 * ChangePasswordPresenter. The presenter reads the fields through the getters here and reports
 * back through the error and result methods. The presenter is created in onCreate and the fields
 * are bound in onViewCreated, so the getters depend on the view having been created.
 */
package com.dallelio.account.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dallelio.account.R;
import com.dallelio.account.presenter.ChangePasswordPresenter;
import com.dallelio.easy.core.fragment.BaseFragment;

public class ChangePasswordFragment extends BaseFragment implements ChangePasswordPresenter.ChangePasswordView {

    private ChangePasswordPresenter presenter;
    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText confirmNewPasswordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChangePasswordPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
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
                presenter.changePassword();
            }
        });
    }

    @Override
    public String getOldPassword() {
        // Returns the raw text without trimming; checking is left to the presenter.
        return oldPasswordView.getText().toString();
    }

    @Override
    public String getNewPassword() {
        return newPasswordView.getText().toString();
    }

    @Override
    public String getNewConfirmPassword() {
        return confirmNewPasswordView.getText().toString();
    }

    @Override
    public void setOldPasswordError(String errorMessage) {
        // Shows the message as the field's inline error; a null message clears it.
        oldPasswordView.setError(errorMessage);
    }

    @Override
    public void setNewPasswordError(String errorMessage) {
        newPasswordView.setError(errorMessage);
    }

    @Override
    public void setNewConfirmPasswordError(String errorMessage) {
        confirmNewPasswordView.setError(errorMessage);
    }

    @Override
    public void showChangePasswordSuccess() {
        showToast("修改密码成功！");
        // Closes the hosting activity after success unless it is gone or already finishing.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void showChangePasswordFailure() {
        // The activity stays open on failure so the user can retry with the values already
        // entered.
        Toast.makeText(getBaseContext(), "修改密码失败！", Toast.LENGTH_LONG).show();
    }
}
