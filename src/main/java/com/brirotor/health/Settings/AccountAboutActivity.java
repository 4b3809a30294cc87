/*
 * Shows a fixed text about accounts by placing a TextFragment over the whole content area, with no
 * layout of its own.
 */
package com.brirotor.health.Settings;

import android.os.Bundle;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.TextFragment;

/** What an account is for, opened from the login screen. */
public class AccountAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a restore the fragment manager brings the earlier fragment
        // back, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            TextFragment fragment = new TextFragment();
            fragment.setTextToShow(getString(R.string.account_about_text));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
