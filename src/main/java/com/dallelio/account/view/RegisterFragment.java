/*
 * Collects a phone number, a password and its confirmation, and hands registration to a
 * RegisterPresenter built in onCreate with this fragment as its view. The button calls
 * presenter.register. The view methods return the raw field text and show per-field inline errors
 * or a failure toast. On success they show a toast, start AccountInfoActivity and end this
 * activity.
 */
package com.dallelio.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dallelio.account.AccountInfoActivity;
import com.dallelio.account.R;
import com.dallelio.account.presenter.RegisterPresenter;
import com.dallelio.easy.core.fragment.BaseFragment;

public class RegisterFragment extends BaseFragment implements RegisterPresenter.RegisterView {

    private EditText phoneView;
    private EditText passwordView;
    private EditText confirmPasswordView;

    private RegisterPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the fields are bound; the getters would throw if called before
        // onViewCreated.
        presenter = new RegisterPresenter(getBaseContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneView = findView(R.id.phone);
        passwordView = findView(R.id.account_password);
        confirmPasswordView = findView(R.id.account_confirm_password);

        // The register button is used only for its listener, so it is not kept in a field.
        findView(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.register();
            }
        });
    }

    @Override
    public String getPhone() {
        // Each getter returns the typed text untrimmed.
        return phoneView.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordView.getText().toString();
    }

    @Override
    public String getConfirmPassword() {
        return confirmPasswordView.getText().toString();
    }

    @Override
    public void showPhoneError(String errorMessage) {
        // setError attaches the message inline to the field; the three show*Error methods differ
        // only in which field they mark.
        phoneView.setError(errorMessage);
    }

    @Override
    public void showPasswordError(String errorMessage) {
        passwordView.setError(errorMessage);
    }

    @Override
    public void showConfirmPasswordError(String errorMessage) {
        confirmPasswordView.setError(errorMessage);
    }

    @Override
    public void showRegisterFailure(String reason) {
        // The reason is passed straight to showToast.
        showToast(reason);
    }

    @Override
    public void showRegisterSuccess() {
        FragmentActivity activity = getActivity();
        // Does nothing if the fragment is detached or the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(getContext(), "注册成功", Toast.LENGTH_LONG).show();
            startActivity(new Intent(getContext(), AccountInfoActivity.class));
            // Finishing after starting AccountInfoActivity removes the register screen, so back
            // does not return to the form.
            activity.finish();
        }
    }
}
