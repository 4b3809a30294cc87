/*
 * Signs a user in and, on success, backs up local records before moving on to the logged-in
 * screen. openLogin stores the typed username and password in shared preferences, starts an
 * AccountUtil login request and shows a spinner with an overlay dialog. accountCallback handles
 * the result. Success starts a RecordSyncHelper backup that reports to recordCallback, which then
 * navigates on. Failure removes the stored password and shows a toast. The database helper opened
 * in onCreate is shared with that backup and closed in onDestroy.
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
import com.brirotor.health.data.RecordSyncHelper;

public class AccountLoginActivity
        extends BaseActivity
        implements RecordSyncHelper.RecordUtilCallback, AccountUtil.Callback{

    /**
     * Kept open for the whole life of the activity so that the backup started from accountCallback
     * can use it.
     */
    private HealthDbAdapter mDbHelper;
    private Dialog overlayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        mDbHelper = new HealthDbAdapter(this);
        mDbHelper.open();
    }

    @Override
    protected String getTrackPageName() {
        return "account view";
    }

    @Override
    protected  void onDestroy(){
        mDbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_login, menu);
        return true;
    }

    /**
     * Every item, Home/Up included, goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    public void openLogin(View v) {
        EditText usernameEdit = (EditText) findViewById(R.id.account_username);
        EditText passwordEdit = (EditText) findViewById(R.id.account_password);
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // Both fields must be non-empty; otherwise only the input tip is shown and no request
        // starts.
        if (username.length() > 0 && password.length() > 0) {
            //Store
            SharedPreferences shared = getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // The credentials are stored before the request starts, because AccountUtil receives
            // only the context, the action and the callback. A failed login later removes the
            // password again.
            editor.putString("com.brirotor.health.username", username);
            editor.putString("com.brirotor.health.password", password);
            editor.apply();

            AccountUtil accountUtil = new AccountUtil(this, AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_LOGIN, this);
            accountUtil.accountUtilAction();

            ProgressBar spinnerView = (ProgressBar) findViewById(R.id.loginSpinner);
            spinnerView.setVisibility(View.VISIBLE);

            // The overlay stays up until the login-failure branch or recordCallback dismisses it.
            overlayDialog = new Dialog(this, android.R.style.Theme_Panel);
            overlayDialog.show();
        }
        else{
            Toast.makeText(getApplicationContext(), getString(R.string.account_input_tips), Toast.LENGTH_LONG).show();
        }
    }

    public void openRegister(View v) {
        Intent i = new Intent(this, AccountRegisterActivity.class);
        startActivity(i);
        // This screen finishes, so leaving the register screen does not return here.
        finish();
    }

    public void openAboutAccount(View v) {
        Intent i = new Intent(this, AccountAboutActivity.class);
        startActivity(i);
    }

    /**
     * Called when the backup ends. The status is not looked at, so the user reaches the logged-in
     * screen whether or not the backup succeeded.
     */
    @Override
    public void recordCallback(RecordSyncHelper.ActionStatus status) {
        ProgressBar spinnerView = (ProgressBar) findViewById(R.id.loginSpinner);
        spinnerView.setVisibility(View.GONE);
        overlayDialog.dismiss();
        Intent i = new Intent(this, AccountLoggedInActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void accountCallback(AccountUtil.ActionType action, AccountUtil.ActionStatus status) {
        switch (status) {
            case ACCOUNT_ACTION_STATUS_LOGIN_OKAY:
                // After a successful login the local records are backed up with the shared helper.
                // The spinner and overlay stay up until the backup reports back.
                RecordSyncHelper recordSyncHelper =
                        new RecordSyncHelper(this, this, mDbHelper, RecordSyncHelper.ActionType.RECORD_ACTION_TYPE_BACKUP);
                recordSyncHelper.recordUtilAction(null);
                break;
            case ACCOUNT_ACTION_STATUS_LOGIN_FAILED:
                // Only the password key is removed, so the username typed this time stays stored.
                getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE).edit().remove(AccountUtil.passwordKey).apply();
                ProgressBar spinnerView = (ProgressBar) findViewById(R.id.loginSpinner);
                spinnerView.setVisibility(View.GONE);
                overlayDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.account_failed_login), Toast.LENGTH_LONG).show();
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
            View rootView = inflater.inflate(R.layout.fragment_account_login, container, false);
            ProgressBar spinnerView = (ProgressBar) rootView.findViewById(R.id.loginSpinner);
            // The spinner starts hidden and is shown only while a request runs.
            spinnerView.setVisibility(View.GONE);
            return rootView;
        }
    }
}
