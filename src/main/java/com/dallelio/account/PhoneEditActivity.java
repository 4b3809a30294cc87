/*
 * Forwards the origin-value string extra from the launching intent to PhoneEditFragment as an
 * argument under the same key; a missing extra is forwarded as null.
 */
package com.dallelio.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallelio.account.view.PhoneEditFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class PhoneEditActivity extends ToolbarActivity{
    @Override
    protected Fragment createFragment() {
        String phone = getIntent().getStringExtra("origin-value");
        PhoneEditFragment phoneEditFragment = new PhoneEditFragment();
        Bundle arguments = new Bundle();
        arguments.putString("origin-value", phone);
        phoneEditFragment.setArguments(arguments);
        return phoneEditFragment;
    }
}
