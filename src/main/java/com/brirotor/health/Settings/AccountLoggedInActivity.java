/*
 * Shows the signed-in account and offers logout and a password change. The fragment fills two
 * labels from the username and email stored in shared preferences. openLogout wipes local records
 * and removes the stored account keys. It also marks the user as logged out, clears saved HTTP
 * cookies and replaces this screen with the login screen. openChangePassword opens the
 * change-password screen on top and keeps this screen in the back stack.
 */
package com.brirotor.health.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.HealthDbAdapter;
import com.loopj.android.http.PersistentCookieStore;

public class AccountLoggedInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_logged_in);
        // Only on first creation; a recreated activity gets its fragment restored instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_logged_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void openLogout(View v) {
        //Cleanup data
        HealthDbAdapter mDbHelper = new HealthDbAdapter(this);
        // This activity keeps no helper of its own, so this method opens the database helper, uses
        // it and closes it again.
        mDbHelper.open();
        mDbHelper.deleteAllRecords();
        mDbHelper.close();

        //Clear stored account data
        SharedPreferences shared = getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove("com.brirotor.health.username");
        editor.remove("com.brirotor.health.password");
        editor.remove("com.brirotor.health.email");
        // hasLogin is set to false rather than removed, so a later read finds an explicit false.
        editor.putBoolean("com.brirotor.health.hasLogin", false);
        editor.apply();

        //Clear cookies
        PersistentCookieStore myCookieStore = new PersistentCookieStore(getApplicationContext());
        // Clearing the async-http library's persisted cookie store drops cookies kept from earlier
        // requests.
        myCookieStore .clear();

        Intent i = new Intent(this, AccountLoginActivity.class);
        startActivity(i);
        // finish removes this screen, so Back from the login screen does not return to the account
        // view.
        finish();
    }

    public void openChangePassword(View v) {
        // There is no finish here, so Back from the change-password screen returns to this screen,
        // and that screen finishes itself on success.
        Intent i = new Intent(this, AccountChangePasswordActivity.class);
        startActivity(i);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Fragments need a public no-argument constructor so the system can recreate them.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_account_logged_in, container, false);
            SharedPreferences shared = getActivity().getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
            // The labels show an empty string when a key is absent, for example after a logout has
            // removed the username and email.
            String username = "";
            String email = "";

            if ( shared.contains("com.brirotor.health.username"))
                username = shared.getString("com.brirotor.health.username", username);
            if ( shared.contains("com.brirotor.health.email"))
                email = shared.getString("com.brirotor.health.email", email);

            TextView usernameView = (TextView) rootView.findViewById(R.id.username_label);
            usernameView.setText(username);
            TextView emailView = (TextView) rootView.findViewById(R.id.email_label);
            emailView.setText(email);

            return rootView;
        }
    }
}
