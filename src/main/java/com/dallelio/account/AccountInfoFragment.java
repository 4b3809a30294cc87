/*
 * Shows the stored account's user name and email, with buttons to change the password or log out.
 * When the view is created, it reads the account from AccountPreferences. If that account is not
 * valid, it opens LoginActivity and finishes the host activity instead. Logout first asks for
 * confirmation, then calls AccountService.logout, and closes the host activity only when the
 * server reports success.
 */
package com.dallelio.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.easy.core.fragment.BaseFragment;

public class AccountInfoFragment extends BaseFragment {

    /**
     * Filled from the stored account in onViewCreated.
     */
    private TextView usernameView;
    private TextView emailView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化Views
        usernameView = findView(R.id.username);
        emailView = findView(R.id.email);
        findView(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        findView(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });


        // Reads what login or a password change last saved. isValid needs both a non-blank user
        // name and a non-blank password, so an empty or cleared store takes the else branch.
        AccountPreferences accountPreferences = new AccountPreferences(getBaseContext());
        AccountPreferences.Account account = accountPreferences.getAccount();
        if (account.isValid()) {
            // After login the stored name is the URL-encoded form, so a name with a space shows as
            // %20 here.
            usernameView.setText(account.userName);
            emailView.setText(account.email);
        } else {
            showToast("亲，你还没有登录哦");
            // Sends the user to the login screen and closes the host, so no empty account page is
            // left open.
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            getActivity().finish();
        }
    }

    /**
     * Nothing is sent or cleared unless the positive button is pressed.
     */
    private void logout() {
        new AlertDialog.Builder(getActivity())
                .setTitle("确认退出账号吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountService accountService = new AccountService();
                        accountService.logout(getBaseContext(), new AccountService.AccountCallback() {
                            @Override
                            public void onSuccess() {
                                showToast("退出当前账号成功！");
                                // The server reply arrives later, when the fragment may be
                                // detached or its activity already finishing, so the activity is
                                // checked before finish.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                // The server's message is ignored; every failure shows the same
                                // retry toast.
                                showToast("退出当前账号失败，请重试！");
                            }
                        });
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    // The empty listener still closes the dialog, because AlertDialog buttons
                    // dismiss it on click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void changePassword() {
        startActivity(new Intent(getBaseContext(), ChangePasswordActivity.class));
    }

}
