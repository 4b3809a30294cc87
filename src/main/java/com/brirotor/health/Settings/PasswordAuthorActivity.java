/*
 * Takes a four-character passcode and, depending on the EXTRA_TYPE it was started with, sets,
 * confirms, checks or removes the app's passcode lock. Each entry is hashed with
 * MathUtils.getMD5String and compared with hashes kept through PreferencesUtils. Setting stores a
 * first hash under KEY_PASSWORD_FIRST and starts a confirm instance. That instance saves the final
 * hash under KEY_PASSWORD and turns KEY_PASSWORD_NEED on only if the two entries match. Open and
 * cancel compare against KEY_PASSWORD; cancel turns the lock off and open clears BaseActivity's
 * background-to-foreground flag.
 */
package com.brirotor.health.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.MathUtils;
import com.brirotor.health.common.PreferencesUtils;

public class PasswordAuthorActivity extends Activity
{
	/**
	 * Values for EXTRA_TYPE; Settings also uses TYPE_CONFIRM and TYPE_OPEN as request codes.
	 * TYPE_DEFAULT applies when no extra is given.
	 */
	public static final int TYPE_DEFAULT = -1;
	public static final int TYPE_SET = 0;
	public static final int TYPE_CONFIRM = 1;
	public static final int TYPE_OPEN = 2;
	public static final int TYPE_CANCEL = 3;

	/**
	 * The two password keys hold hashes, never the typed text; Settings reads KEY_PASSWORD_NEED to
	 * show the lock switch state.
	 */
	public static final String KEY_PASSWORD = "password_value";
	public static final String KEY_PASSWORD_FIRST = "password_first_value";
	public static final String KEY_PASSWORD_NEED = "password_need";
	public static final String EXTRA_TYPE = "password_type";

	private int mPasswordType = TYPE_DEFAULT;
	private Context mContext;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// requestWindowFeature must be called before setContentView, and here it runs even before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.fragment_author_password);

		// With no extra, the type stays TYPE_DEFAULT, which gets an empty title and tip and is
		// checked like open, against KEY_PASSWORD.
		mPasswordType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_DEFAULT);

		final EditText edit = (EditText) findViewById(R.id.account_confirm_password);
		final TextView title = (TextView) findViewById(R.id.author_password_title);
		final TextView tip = (TextView) findViewById(R.id.author_password_tip);
		title.setText(getTitleString(mPasswordType));
		tip.setText(getTipString(mPasswordType));
		final TextView errorTip = (TextView) findViewById(R.id.author_password_error);
		edit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}

			@Override
			public void afterTextChanged(final Editable s)
			{
				final String text = s.toString();
				// Checks run only when the length is exactly 4; any other length just hides the
				// error tip.
				if (s.length() == 4)
				{
					final String password = MathUtils.getMD5String(text);
					// Set has nothing to compare against, so it always succeeds and only records
					// the first hash.
					if (mPasswordType == TYPE_SET)
					{
						PreferencesUtils.putString(mContext, KEY_PASSWORD_FIRST, password);
						authorSuccess(mPasswordType);
					}
					else if (mPasswordType == TYPE_CONFIRM
							&& PreferencesUtils.getString(mContext, KEY_PASSWORD_FIRST, "").equals(password))
					{
						PreferencesUtils.putString(mContext, KEY_PASSWORD, password);
						PreferencesUtils.putBoolean(mContext, KEY_PASSWORD_NEED, true);
						authorSuccess(mPasswordType);
					}
					else if (mPasswordType != TYPE_CONFIRM
							&& PreferencesUtils.getString(mContext, KEY_PASSWORD, "").equals(password))
					{
						if (mPasswordType == TYPE_CANCEL)
						{
							// Only cancel turns the lock off; open just clears the background flag
							// and leaves the lock on.
							PreferencesUtils.putBoolean(mContext, KEY_PASSWORD_NEED, false);
						}
						else if (mPasswordType == TYPE_OPEN)
						{
							PreferencesUtils.putBoolean(mContext, BaseActivity.KEY_BACKGROUND_TO_FOREGROUND, false);
						}
						authorSuccess(mPasswordType);
					}
					else
					{
						// Clearing re-enters afterTextChanged with length 0, which hides errorTip,
						// so the tip has to be made visible after the clear, not before.
						s.clear();
						errorTip.setVisibility(View.VISIBLE);
						authorFailed(mPasswordType);
					}
				}
				else
				{
					errorTip.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Only a failed confirm restarts the flow; for every other type the screen stays open with the
	 * field cleared so the user can try again.
	 */
	private void authorFailed(final int type)
	{
		switch (type)
		{
			case TYPE_CONFIRM:
			{
				// A fresh set screen replaces this one; FLAG_ACTIVITY_FORWARD_RESULT passes the
				// pending result target along, so the first caller's onActivityResult still fires
				// once the chain ends.
				final Intent intent = new Intent(this, PasswordAuthorActivity.class);
				intent.putExtra(EXTRA_TYPE, TYPE_SET);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	/**
	 * Set chains to a confirm screen before finishing; every other type just finishes. setResult
	 * is never called, so the caller gets the default result code.
	 */
	private void authorSuccess(final int type)
	{
		switch (type)
		{
			case TYPE_SET:
			{
				final Intent intent = new Intent(this, PasswordAuthorActivity.class);
				intent.putExtra(EXTRA_TYPE, TYPE_CONFIRM);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				break;
			}
		}
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		// Swallows the first back-key press so back cannot dismiss the passcode screen; all other
		// key events pass through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
		{
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Unknown types, including TYPE_DEFAULT, return an empty string; getTipString below does the
	 * same.
	 */
	private String getTitleString(final int type)
	{
		String string = "";
		switch (type)
		{
			case TYPE_SET:
				string = getString(R.string.author_password_set_title);
				break;
			case TYPE_CONFIRM:
				string = getString(R.string.author_password_confirm_title);
				break;
			case TYPE_OPEN:
				string = getString(R.string.author_password_open_title);
				break;
			case TYPE_CANCEL:
				string = getString(R.string.author_password_cancle_title);
				break;
		}
		return string;
	}

	private String getTipString(final int type)
	{
		String string = "";
		switch (type)
		{
			case TYPE_SET:
				string = getString(R.string.author_password_set_tip);
				break;
			case TYPE_CONFIRM:
				string = getString(R.string.author_password_confirm_tip);
				break;
			case TYPE_OPEN:
				string = getString(R.string.author_password_open_tip);
				break;
			case TYPE_CANCEL:
				string = getString(R.string.author_password_cancle_tip);
				break;
		}
		return string;
	}
}
