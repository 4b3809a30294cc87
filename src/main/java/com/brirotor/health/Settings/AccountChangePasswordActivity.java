/*
 * Lets a logged-in user replace the password that is kept in shared preferences and on the server.
 * openChangePassword checks the three fields, writes the new password locally, starts an
 * AccountUtil change-password request and shows a spinner plus an overlay dialog. AccountUtil
 * reports back through accountCallback. On success that callback closes the screen; on failure it
 * restores the old password and hides the progress UI. overlayDialog is only set in
 * openChangePassword, so accountCallback depends on a request having been started first.
 */
package com.brirotor.health.Settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;

public class AccountChangePasswordActivity extends BaseActivity implements AccountUtil.Callback{
    /**
     * Overlay created anew for each request and dismissed by accountCallback.
     */
    private Dialog overlayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change_password);
        // The fragment is only added on first creation. After a configuration change the fragment
        // manager restores the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    /**
     * Fixed page name this screen supplies to BaseActivity.
     */
    @Override
    protected String getTrackPageName() {
        return "change password view";
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_change_password, menu);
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
            // The settings item is consumed without doing anything, and every other item goes to
            // the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void openChangePassword(View v) {
        SharedPreferences shared = getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
        EditText oldPasswordEdit = (EditText) findViewById(R.id.account_old_password);
        EditText newPasswordEdit = (EditText) findViewById(R.id.account_password);
        EditText confirmPasswordEdit = (EditText) findViewById(R.id.account_confirm_password);
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String savedPassword = shared.getString("com.brirotor.health.password", "");

        // Runs only when all three fields are non-empty; if any field is blank the tap does
        // nothing and shows no message. The checks below stop at the first failure, so each tap
        // shows at most one tip.
        if ( oldPassword.length() > 0 && newPassword.length() > 0 && confirmPassword.length() > 0 ) {
            // The old password must match the saved one exactly, case included.
            if ( !oldPassword.equals(savedPassword) ) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_wrong_password), Toast.LENGTH_LONG).show();
                return;
            }

            // A new password shorter than 6 characters, for example 'abc12' with 5, gets the
            // length tip and stops here.
            if ( newPassword.length() < 6|| confirmPassword.length() > 32 ) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_password_length_tips), Toast.LENGTH_LONG).show();
                return;
            }

            if ( !newPassword.equals(confirmPassword) ) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_password_not_match_tips), Toast.LENGTH_LONG).show();
                return;
            }

            // The new password is written before the server answers, so the failure branch of
            // accountCallback has to rewrite the old one.
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("com.brirotor.health.password", newPassword);
            editor.apply();

            // AccountUtil receives only the context, the action type and the callback, not the
            // entered values, and its result arrives through accountCallback.
            AccountUtil accountUtil = new AccountUtil(this, AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_CHANGE_PASSWORD, this);
            accountUtil.accountUtilAction();
            ProgressBar spinnerView = (ProgressBar) findViewById(R.id.changePasswordSpinner);
            spinnerView.setVisibility(View.VISIBLE);

            // Shown together with the spinner and kept until accountCallback dismisses it.
            overlayDialog = new Dialog(this, android.R.style.Theme_Panel);
            overlayDialog.show();
        }
    }

    @Override
    public void accountCallback(AccountUtil.ActionType action, AccountUtil.ActionStatus status) {
        // Only the two change-password statuses are handled; any other status leaves the spinner
        // and overlay as they are.
        switch (status) {
            case ACCOUNT_ACTION_STATUS_CHANGE_PASSWORD_OKAY:
                Toast.makeText(getApplicationContext(), getString(R.string.account_change_password_ok), Toast.LENGTH_LONG).show();
                ProgressBar spinnerView = (ProgressBar) findViewById(R.id.changePasswordSpinner);
                spinnerView.setVisibility(View.GONE);
                overlayDialog.dismiss();
                // On success the screen closes and returns to the activity that opened it.
                finish();
                break;
            case ACCOUNT_ACTION_STATUS_CHANGE_PASSWORD_FAILED:
                //The server kept the old password: store it again (it was checked against the saved one)
                EditText oldPasswordEdit = (EditText) findViewById(R.id.account_old_password);
                getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE).edit()
                        .putString("com.brirotor.health.password", oldPasswordEdit.getText().toString()).apply();
                Toast.makeText(getApplicationContext(), getString(R.string.account_failed_change_password), Toast.LENGTH_LONG).show();
                spinnerView = (ProgressBar) findViewById(R.id.changePasswordSpinner);
                spinnerView.setVisibility(View.GONE);
                // The screen stays open on failure, so the user can try again.
                overlayDialog.dismiss();
                break;
			default:
                break;
        }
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
            View rootView = inflater.inflate(R.layout.fragment_account_change_password, container, false);
            ProgressBar spinnerView = (ProgressBar) rootView.findViewById(R.id.changePasswordSpinner);
            // The spinner starts hidden and is shown only while a request runs.
            spinnerView.setVisibility(View.GONE);
            return rootView;
        }
    }
}
