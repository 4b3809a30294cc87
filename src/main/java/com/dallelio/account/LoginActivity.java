/*
 * Toolbar screen around LoginFragment that uses the non-scrolling toolbar layout and can switch to
 * registration.
 */
package com.dallelio.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallelio.account.view.LoginFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

/**
 * 登录界面
 *
 * @see com.dallelio.account.view.LoginFragment
 */
public class LoginActivity extends ToolbarActivity {

    public LoginActivity() {
    }

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }

    public void openRegister(View view) {
        Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
        startActivity(intent);
        // Finishing here takes login off the back stack, so leaving registration does not return
        // to it.
        finish();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_toolbar_no_scroll;
    }
}
