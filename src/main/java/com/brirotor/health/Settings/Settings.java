/*
 * Settings screen with a four-row list: account and cloud sync, passcode lock, feedback, and rate
 * the app. A fragment added on first creation inflates the list and calls back into the activity
 * to fill it and wire its clicks. Row 0 opens the logged-in or login account screen depending on
 * AccountUtil's hasLogin flag. The passcode row's switch starts PasswordAuthorActivity to set or
 * cancel the lock, and the returning result rebuilds the list so the switch matches the stored
 * KEY_PASSWORD_NEED. Rows 2 and 3 open an email chooser for feedback and the app's store listing.
 */
package com.brirotor.health.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Settings extends BaseActivity {

	/**
	 * Kept so onActivityResult can rebuild the same list after the passcode flow returns.
	 */
	private ListView listView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the existing fragment; adding another here
        // would stack a second list.
        if (savedInstanceState == null)
        {
            Settings.SettingsMainFragment fragment = new Settings.SettingsMainFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
	protected String getTrackPageName() {
		return "settings view";
	}

    /**
     * It casts getActivity() to Settings, so it throws ClassCastException if placed in any other
     * activity.
     */
    public static class SettingsMainFragment extends Fragment
    {
    	@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) 
        {
            View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
            ListView list = (ListView) rootView.findViewById(R.id.fragment_settings_list);
            ((Settings)getActivity()).setListData(list);
            ((Settings)getActivity()).setListItemClickListener(list);

            return rootView;
        }
    }
    
	/**
	 * Builds a new adapter on every call. The row order fixes the positions onItemClick switches
	 * on: 0 account, 1 passcode, 2 feedback, 3 rate.
	 */
	private void setListData(final ListView list)
	{
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

		HashMap<String,String> datahash = new HashMap<String,String>();
		datahash.put("title", getString(R.string.settings_account));
		datahash.put("section", getString(R.string.settings_cloud_sync));
		// An empty "switch" value hides the switch; only the passcode row carries "true" or
		// "false".
		datahash.put("switch", "");
		dataList.add(datahash);

		datahash = new HashMap<String,String>();
		datahash.put("title", getString(R.string.settings_passcode_lock));
		datahash.put("section", getString(R.string.settings_passcode_protect));
		datahash.put("switch", PreferencesUtils.getBoolean(this, PasswordAuthorActivity.KEY_PASSWORD_NEED, false) ? "true" : "false");
		dataList.add(datahash);
		
		datahash = new HashMap<String,String>();
		datahash.put("title", getString(R.string.settings_feedback));
		datahash.put("section", getString(R.string.settings_feedback));
		datahash.put("switch", "");
		dataList.add(datahash);
		
		datahash = new HashMap<String,String>();
		datahash.put("title", getString(R.string.settings_rate_us));
		// The last row has an empty section, so its separator is hidden.
		datahash.put("section", "");
		datahash.put("switch", "");
		dataList.add(datahash);

		String[] fromwhere = {"title", "section", "switch"};
		int[] viewID = {R.id.SettingsListRowTitle, R.id.SettingsSeparator, R.id.switch_setting};

		SimpleAdapter adapter = new SimpleAdapter(this,dataList,R.layout.row_settings_list,fromwhere,viewID);
		// Handles only the separator and the switch; returning false lets SimpleAdapter's default
		// binding fill the other views.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder()
		{
            @Override
            public boolean setViewValue(View view, Object data, String textRep)
            {
                if (R.id.SettingsSeparator == view.getId())
                {
                	// An empty section hides the separator; a non-empty one returns false so the
                	// default binding sets its text.
                	if (textRep.length() == 0)
                	{
                		view.setVisibility(View.GONE);
                		return true;
                	}
                	return false;
                }
                else if (R.id.switch_setting == view.getId())
                {
                	// The switch always returns true, so the default binding never sets text on
                	// it.
                	if (textRep.length() == 0)
                		view.setVisibility(View.GONE);
                	else
                	{
						final Switch sw = (Switch) view;
						sw.setChecked("true".equals(textRep) ? true : false);
						sw.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(final View view)
							{
								// When onClick runs, the switch has already toggled, so isChecked
								// gives the new state. Turning it on starts the set flow with
								// request code TYPE_CONFIRM; turning it off starts cancel with
								// request code TYPE_OPEN. The switch shows the toggled state until
								// onActivityResult rebuilds the list.
								Intent intent = new Intent(getApplicationContext(), PasswordAuthorActivity.class);
								intent.putExtra(PasswordAuthorActivity.EXTRA_TYPE, sw.isChecked() ? PasswordAuthorActivity.TYPE_SET : PasswordAuthorActivity.TYPE_CANCEL);
								startActivityForResult(intent, sw.isChecked() ? PasswordAuthorActivity.TYPE_CONFIRM : PasswordAuthorActivity.TYPE_OPEN);
							}
						});
                	}
                	return true;
                }
                else
                	return false;
            }
        });
		list.setAdapter(adapter);
		this.listView = list;
	}
	
	/**
	 * Row 1 has no row action; its switch handles its own clicks.
	 */
	public void setListItemClickListener(ListView list)
	{
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int row, long id)
        	{
        		switch (row)
        		{
	        		case 0:
	        		{
	        			//account & cloud data sync
	        			SharedPreferences settings = getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
	    				boolean hasLogin = false;
	                    // A missing flag counts as logged out and opens the login screen.
	                    if (settings.contains(AccountUtil.hasLoginKey))
	                    	hasLogin = settings.getBoolean(AccountUtil.hasLoginKey, hasLogin);
	                    if (hasLogin)
	                    {
	    	                Intent intent = new Intent(parent.getContext(), AccountLoggedInActivity.class);
	    	                startActivity(intent);
	                    }
	                    else
	                    {
	    	                Intent intent = new Intent(parent.getContext(), AccountLoginActivity.class);
	    	                startActivity(intent);
	                    }
	        		}
	        		break;
	        		case 2:
	        		{
	        			//feedback
	        			Uri uriEmail = Uri.parse("mailto:"+getString(R.string.feedbackEmail));
	        			// ACTION_SENDTO with a mailto: address targets email apps; the chooser
	        			// shows a picker rather than using a default app.
	        			Intent intent = new Intent(Intent.ACTION_SENDTO, uriEmail);
	        			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_subject));
	        			intent.putExtra(Intent.EXTRA_TEXT,    getString(R.string.settings_text));
	        			startActivity(Intent.createChooser(intent, getString(R.string.settings_email)));
	        		}
	        		break;
	        		case 3:
	        		{
	        			//rate us
	        			Intent intent = new Intent(Intent.ACTION_VIEW);
	        			// The market: scheme with this app's package name opens its store listing.
	        			intent.setData(Uri.parse("market://details?id="+getPackageName()));
	        			startActivity(Intent.createChooser(intent, getString(R.string.settings_market)));
	        		}
	        		break;
        		}
        	}
        });   	
	}

	/**
	 * resultCode and data are ignored: any return from either request rebuilds the list from the
	 * stored flag, so a failed or abandoned passcode flow sets the switch back to its saved state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case PasswordAuthorActivity.TYPE_CONFIRM:
			case PasswordAuthorActivity.TYPE_OPEN:
			{
				setListData(listView);
				break;
			}
		}
	}
}
