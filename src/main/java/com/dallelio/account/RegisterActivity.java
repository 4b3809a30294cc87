/*
 * Toolbar screen whose only content is a RegisterFragment, built anew on each createFragment call.
 */
package com.dallelio.account;

import android.support.v4.app.Fragment;

import com.dallelio.account.view.RegisterFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

/**
 * 注册
 *
 * @see com.dallelio.account.view.RegisterFragment
 */
public class RegisterActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        return new RegisterFragment();
    }

}
