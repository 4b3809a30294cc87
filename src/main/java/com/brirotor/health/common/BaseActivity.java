/*
 * Base for the app's screens, handling two concerns in the lifecycle. It reports page and session
 * analytics to MobclickAgent in onResume and onPause. It also shows the password screen when
 * returning from the background. onStop sets a preference flag when the app is no longer in the
 * foreground. The next onResume reads that flag together with the password-required preference.
 */
package com.brirotor.health.common;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import com.brirotor.health.Settings.PasswordAuthorActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends ActionBarActivity {

	/**
	 * Preference key set in onStop and read in onResume.
	 */
	public static final String KEY_BACKGROUND_TO_FOREGROUND = "background_to_foreground";

	@Override
	protected void onResume() {
		super.onResume();
		// Both preferences must be true, so the lock only shows when a password is required and
		// the app went to the background.
		if (PreferencesUtils.getBoolean(this, PasswordAuthorActivity.KEY_PASSWORD_NEED, false)
				&& PreferencesUtils.getBoolean(this, KEY_BACKGROUND_TO_FOREGROUND, false)) {
			// do security authen
			startPasswordAuthor();
		}
		doTrackStart();
	}

	private void doTrackStart() {
		String name = getTrackPageName();
		// Page events are sent only when a subclass returns a non-blank name. Session tracking
		// happens either way.
		if (StringUtil.isNotBlank(name)) {
			MobclickAgent.onPageStart(name);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		doTrackEnd();
	}

	/**
	 * Mirrors doTrackStart, so page start and end events stay paired for the same name.
	 */
	private void doTrackEnd() {
		String name = getTrackPageName();
		if (StringUtil.isNotBlank(name)) {
			MobclickAgent.onPageEnd(name);
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * The default null disables page-level events. Subclasses override it to name their screen.
	 */
	protected String getTrackPageName() {
		return null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!ContextUtils.isAppOnForeground(this)) {
			PreferencesUtils.putBoolean(this, KEY_BACKGROUND_TO_FOREGROUND, true);
		}
	}

	private void startPasswordAuthor() {
		Intent intent = new Intent(this, PasswordAuthorActivity.class);
		intent.putExtra(PasswordAuthorActivity.EXTRA_TYPE, PasswordAuthorActivity.TYPE_OPEN);
		startActivity(intent);
	}
}
