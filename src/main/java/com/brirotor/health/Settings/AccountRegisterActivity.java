/*
 * Creates a new account, then backs up local records and opens the logged-in screen. openRegister
 * checks the four fields in a fixed order and stores the username, password and email in shared
 * preferences. It then starts an AccountUtil register request and shows a spinner with an overlay
 * dialog. On success accountCallback starts a RecordSyncHelper backup, whose end is reported to
 * recordCallback. On failure it removes the stored password and hides the progress UI. The
 * database helper opened in onCreate is used by that backup and closed in onDestroy.
 */
package com.brirotor.health.Settings;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.HealthDbAdapter;
import com.brirotor.health.common.StringUtil;
import com.brirotor.health.data.RecordSyncHelper;

public class AccountRegisterActivity extends BaseActivity implements AccountUtil.Callback, RecordSyncHelper.RecordUtilCallback {

    /**
     * Kept open for the activity's whole life so that the backup started from accountCallback can
     * use it.
     */
    private HealthDbAdapter mDbHelper;
    private Dialog overlayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register);
        // Only on first creation; a recreated activity gets its fragment restored instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        mDbHelper = new HealthDbAdapter(this);
        mDbHelper.open();
    }

    /**
     * Fixed page name this screen supplies to BaseActivity.
     */
    @Override
    protected String getTrackPageName() {
        return "register view";
    }

    @Override
    protected  void onDestroy(){
        mDbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_register, menu);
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

    public void openRegister(View v) {
        EditText usernameEdit = (EditText) findViewById(R.id.account_username);
        EditText passwordEdit = (EditText) findViewById(R.id.account_password);
        EditText emailEdit = (EditText) findViewById(R.id.account_email);
        EditText confirmPasswordEdit = (EditText) findViewById(R.id.account_confirm_password);
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // If any of the four fields is blank the tap does nothing and shows no message. Otherwise
        // the checks run in order and stop at the first failure, so each tap shows at most one
        // tip.
        if ( username.length() > 0 && password.length() > 0 && email.length() > 0 && confirmPassword.length() > 0 ) {
            // The username must be 3 to 16 characters inclusive. 'ab' (2 characters) or a
            // 17-character name gets the length tip before the email is even checked.
            if ( username.length() < 3|| username.length() > 16 ) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_username_length_tips), Toast.LENGTH_LONG).show();
                return;
            }

            if ( !StringUtil.isValidEmail(email) ) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_email_invalid_tips), Toast.LENGTH_LONG).show();
                return;
            }

            // A password shorter than 6 characters, for example 'abc12' with 5, gets the length
            // tip.
            if ( password.length() < 6|| confirmPassword.length() > 32 ) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_password_length_tips), Toast.LENGTH_LONG).show();
                return;
            }

            // The password and its confirmation must match exactly, case included.
            if ( !password.equals(confirmPassword) ) {
                Toast.makeText(getApplicationContext(), getString(R.string.account_password_not_match_tips), Toast.LENGTH_LONG).show();
                return;
            }

            //Store
            SharedPreferences shared = getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);

            // All three values are stored before the request, because AccountUtil receives only
            // the context, the action and the callback. A failed registration removes only the
            // password, so the username and email stay stored.
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("com.brirotor.health.username", username);
            editor.putString("com.brirotor.health.password", password);
            editor.putString("com.brirotor.health.email", email);
            editor.apply();

            AccountUtil accountUtil = new AccountUtil(this, AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_REGISTER, this);
            accountUtil.accountUtilAction();

            ProgressBar spinnerView = (ProgressBar) findViewById(R.id.registerSpinner);
            spinnerView.setVisibility(View.VISIBLE);

            // The overlay stays up until the register-failure branch or recordCallback dismisses
            // it.
            overlayDialog = new Dialog(this, android.R.style.Theme_Panel);
            overlayDialog.show();
        }
    }

    @Override
    public void accountCallback(AccountUtil.ActionType action, AccountUtil.ActionStatus status) {
        // Only the two register statuses are handled; any other status leaves the spinner and
        // overlay showing.
        switch (status) {
            case ACCOUNT_ACTION_STATUS_REGISTER_OKAY:
                // Success does not hide the spinner yet; it stays up through the backup until
                // recordCallback runs.
                RecordSyncHelper recordSyncHelper =
                        new RecordSyncHelper(this, this, mDbHelper, RecordSyncHelper.ActionType.RECORD_ACTION_TYPE_BACKUP);
                recordSyncHelper.recordUtilAction(null);
                break;
            case ACCOUNT_ACTION_STATUS_REGISTER_FAILED:
                getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE).edit().remove(AccountUtil.passwordKey).apply();
                ProgressBar spinnerView = (ProgressBar) findViewById(R.id.registerSpinner);
                spinnerView.setVisibility(View.GONE);
                overlayDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.account_failed_register), Toast.LENGTH_LONG).show();
                break;
			default:
                break;
        }
    }

    /**
     * Runs when the backup ends. The status is not looked at, so the logged-in screen opens either
     * way, and finish keeps Back from returning to the register form.
     */
    @Override
    public void recordCallback(RecordSyncHelper.ActionStatus status) {
        ProgressBar spinnerView = (ProgressBar) findViewById(R.id.registerSpinner);
        spinnerView.setVisibility(View.GONE);
        overlayDialog.dismiss();
        Intent i = new Intent(this, AccountLoggedInActivity.class);
        startActivity(i);
        finish();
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
            View rootView = inflater.inflate(R.layout.fragment_account_register, container, false);
            ProgressBar spinnerView = (ProgressBar) rootView.findViewById(R.id.registerSpinner);
            // The spinner starts hidden and is shown only while a request runs.
            spinnerView.setVisibility(View.GONE);
            return rootView;
        }
    }
}
