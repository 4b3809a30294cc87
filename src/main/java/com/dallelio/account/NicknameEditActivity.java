/*
 * Forwards the origin-value string extra from the launching intent to NicknameEditFragment as an
 * argument under the same key; a missing extra is forwarded as null.
 */
package com.dallelio.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallelio.account.view.NicknameEditFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class NicknameEditActivity extends ToolbarActivity {
    @Override
    protected Fragment createFragment() {
        String nickname = getIntent().getStringExtra("origin-value");
        NicknameEditFragment nicknameEditFragment = new NicknameEditFragment();
        Bundle arguments = new Bundle();
        arguments.putString("origin-value", nickname);
        nicknameEditFragment.setArguments(arguments);
        return nicknameEditFragment;
    }
}
