/*
 * Toolbar screen that shows a new AccountInfoFragment as its only content.
 */
package com.dallelio.account;

import android.support.v4.app.Fragment;

import com.dallelio.account.view.AccountInfoFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class AccountInfoActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        return new AccountInfoFragment();
    }
}
