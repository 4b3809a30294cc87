/*
 * Toolbar screen that shows a new ChangePasswordFragment as its only content.
 */
package com.dallelio.account;

import android.support.v4.app.Fragment;

import com.dallelio.account.view.ChangePasswordFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class ChangePasswordActivity extends ToolbarActivity {

    @Override
    protected Fragment createFragment() {
        return new ChangePasswordFragment();
    }
}
