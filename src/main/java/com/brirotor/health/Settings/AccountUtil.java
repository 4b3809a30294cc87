/*
 * Runs one account request (login, registration or password change) against a remote service,
 * using the username, password and email stored in the app's private preferences. A caller builds
 * an instance with a Context, an ActionType and an optional Callback, then calls
 * accountUtilAction. That method reads the stored values, builds a request URL and hands it to a
 * new HTTPUtil with this object as its HTTPCallback. The reply arrives in onResponseJSONObject or
 * onResponseError, which switch on the same stored type, update the hasLogin flag for login and
 * register, and pass one ActionStatus to the callback.
 */
package com.brirotor.health.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.brirotor.health.common.HTTPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtil implements HTTPUtil.HTTPCallback {

	/**
	 * Keys into the "com.brirotor.health" preferences file; Settings reads hasLoginKey by this
	 * name to choose which account screen to open.
	 */
	public final static String emailKey    = "com.brirotor.health.email";
	public final static String usernameKey = "com.brirotor.health.username";
	public final static String passwordKey = "com.brirotor.health.password";
	public final static String hasLoginKey = "com.brirotor.health.hasLogin";
	
	/**
	 * Chosen once in the constructor; it decides both which request is built and how the reply is
	 * read.
	 */
	public enum ActionType {
		 ACCOUNT_ACTION_TYPE_LOGIN
		,ACCOUNT_ACTION_TYPE_REGISTER
		,ACCOUNT_ACTION_TYPE_CHANGE_PASSWORD
	}
	/**
	 * Each action has one OKAY and one FAILED value, and the callback always receives the status
	 * that matches the type it is given.
	 */
	public enum ActionStatus {
		 ACCOUNT_ACTION_STATUS_LOGIN_OKAY
		,ACCOUNT_ACTION_STATUS_LOGIN_FAILED
		,ACCOUNT_ACTION_STATUS_REGISTER_OKAY
		,ACCOUNT_ACTION_STATUS_REGISTER_FAILED
		,ACCOUNT_ACTION_STATUS_CHANGE_PASSWORD_OKAY
		,ACCOUNT_ACTION_STATUS_CHANGE_PASSWORD_FAILED
	}
	
	/**
	 * cb may be null; every callback call below checks for that, so an action can be fired without
	 * a listener.
	 */
	public AccountUtil (Context cx, ActionType type, Callback cb)
	{
		context = cx;
		this.type = type;
		callback = cb;
	}
	public interface Callback
	{
		public void accountCallback(ActionType type, ActionStatus status);
	}
	
	/**
	 * Reads the stored credentials and starts at most one request. For login or register with a
	 * required value missing or empty, it returns without any network call, so no callback ever
	 * fires in that case.
	 */
	public void accountUtilAction ()
	{
		SharedPreferences settings = context.getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
        // Empty defaults stand for "not stored", so the length checks below treat an empty stored
        // value the same as a missing key.
        String username = "";
        String password = "";
        String email    = "";
        if (settings.contains(AccountUtil.usernameKey))
            username = settings.getString(AccountUtil.usernameKey, username);
        if (settings.contains(AccountUtil.passwordKey))
            password = settings.getString(AccountUtil.passwordKey, password);
        switch (type)
        {
        	case ACCOUNT_ACTION_TYPE_LOGIN:
        	{
        		if ((username.length() > 0) && (password.length() > 0))
        		{
        			// The password goes out as Base64 of its bytes in the platform default
        			// charset; NO_WRAP keeps the result on one line with no trailing newline.
        			String passwordBase64 = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        			
        			String usernameEncode = null;
        			try {
		    			// URLEncoder encodes spaces as '+' in form style; replacing them gives
		    			// percent-encoded spaces, e.g. "ann lee" becomes "ann%20lee".
		    			usernameEncode = URLEncoder.encode(username, "UTF-8").replace("+", "%20");
		    		} catch (UnsupportedEncodingException e) {
		    			// Java requires every platform to support UTF-8, so this raw-name fallback
		    			// exists only to satisfy the checked exception.
		    			usernameEncode = username;
		    		}
        			String loginURL = "https://api.health-records.example/records/login?username=" + usernameEncode + "&password=" + passwordBase64;
        			// Each request gets its own HTTPUtil, with this instance receiving the reply.
        			HTTPUtil networkCall = new HTTPUtil(this, context);
        			networkCall.HTTPRequest(loginURL);
        		}
        	}
    		break;
        	case ACCOUNT_ACTION_TYPE_REGISTER:
        	{
                // The email is read only here; login and change password never use it.
                if (settings.contains(AccountUtil.emailKey))
                    email = settings.getString(AccountUtil.emailKey, email);
                if ((username.length() > 0) && (password.length() > 0) && (email.length() > 0))
                {
        			String passwordBase64 = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);

        			String usernameEncode   = null;
        			String emailEncode      = null;

        			// One try covers both encodes, so if either failed, both values would be sent
        			// raw.
        			try {
        				usernameEncode = URLEncoder.encode(username, "UTF-8").replace("+", "%20");
        				emailEncode    = URLEncoder.encode(email   , "UTF-8").replace("+", "%20");
		    		} catch (UnsupportedEncodingException e) {
		    			usernameEncode = username;
		    			emailEncode    = email;
		    		}
        			String registerURL = "https://api.health-records.example/records/register?username=" + usernameEncode + "&password=" + passwordBase64 + "&email=" + emailEncode;
        			HTTPUtil networkCall = new HTTPUtil(this, context);
        			networkCall.HTTPRequest(registerURL);
        		}        		
        	}
    		break;
        	case ACCOUNT_ACTION_TYPE_CHANGE_PASSWORD:
        	{
    			// Unlike the other two actions, this one has no emptiness check; with no stored
    			// password it still sends a request carrying an empty value.
    			String passwordBase64 = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
    			
    			// Only the new password is sent; no username goes with it.
    			String changePasswordURL = "https://api.health-records.example/records/change_password?password=" + passwordBase64;
    			HTTPUtil networkCall = new HTTPUtil(this, context);
    			networkCall.HTTPRequest(changePasswordURL);
        	}
    		break;
        }
	}
	
    // HTTPUtil Callback
    @Override
	public void onResponseJSONObject(String url, JSONObject json)
	{
		SharedPreferences settings = context.getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        switch (type)
        {
        	case ACCOUNT_ACTION_TYPE_LOGIN:
        	{
        		// Starts as failed; only a boolean "result" of true clears it, so a missing key, a
        		// non-boolean value or any JSONException counts as failure.
        		boolean hasError = true;
        		// A reply with fewer than two keys fails outright even if it reports success; e.g.
        		// {"result":true} alone is a failed login.
        		if (json.length() >= 2)
        		{
        			try
        			{
        				Boolean result = json.getBoolean("result");
        				if (result == true)
        				{
        					// Login success also needs an "email" string: if it is absent,
        					// getString throws before hasError is cleared and the login fails. An
        					// empty email still succeeds but leaves the stored email unchanged.
        					String accountEmail = json.getString("email");
        					if (accountEmail.length() > 0)
        					{
                                editor.putString(AccountUtil.emailKey, accountEmail);
        					}
        					hasError = false;
        				}
        			} catch (JSONException e) {}
        		}
        		if (hasError == true)
        		{
                    // apply updates the in-memory preferences at once, so a callback that reads
                    // hasLogin already sees the new value. A failed login sets it false, which
                    // makes Settings open the login screen.
                    editor.putBoolean(AccountUtil.hasLoginKey, false);
                    editor.apply();
                    if (callback != null)
                    	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_LOGIN, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_LOGIN_FAILED);
        		}
        		else
        		{
                    editor.putBoolean(AccountUtil.hasLoginKey, true);
                    editor.apply();
                    if (callback != null)
                    	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_LOGIN, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_LOGIN_OKAY);
        		}
        	}
    		break;
        	case ACCOUNT_ACTION_TYPE_REGISTER:
        	{
        		boolean hasError = true;
        		if (json.length() >= 2)
        		{
        			try
        			{
        				Boolean result = json.getBoolean("result");
        				if (result == true)
        				{
        					hasError = false;
        				}
        			} catch (JSONException e) {}
        		}
        		if (hasError == true)
        		{
                    editor.putBoolean(AccountUtil.hasLoginKey, false);
                    editor.apply();
                    if (callback != null)
                    	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_REGISTER, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_REGISTER_FAILED);
        		}
        		else
        		{
                    // A successful registration also marks the user as logged in.
                    editor.putBoolean(AccountUtil.hasLoginKey, true);
                    editor.apply();
                    if (callback != null)
                    	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_REGISTER, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_REGISTER_OKAY);
        		}
        	}
    		break;
        	case ACCOUNT_ACTION_TYPE_CHANGE_PASSWORD:
        	{
        		// Password change writes nothing to preferences on either outcome; hasLogin keeps
        		// whatever value it had.
        		boolean hasError = true;
        		if (json.length() >= 2)
        		{
        			try
        			{
        				Boolean result = json.getBoolean("result");
        				if (result == true)
        				{
        					hasError = false;
        				}
        			} catch (JSONException e) {}
        		}
        		if (hasError == true)
        		{
                    if (callback != null)
                    	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_CHANGE_PASSWORD, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_CHANGE_PASSWORD_FAILED);
        		}
        		else
        		{
                    if (callback != null)
                    	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_CHANGE_PASSWORD, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_CHANGE_PASSWORD_OKAY);
        		}
        	}
    		break;
        }
	}

	/**
	 * The failure path gives the same results as a failed reply, without looking at json.
	 */
	@Override
	public void onResponseError(String url, JSONObject json)
	{
		SharedPreferences settings = context.getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        switch (type)
        {
        	case ACCOUNT_ACTION_TYPE_LOGIN:
        	{
                editor.putBoolean(AccountUtil.hasLoginKey, false);
                editor.apply();
                if (callback != null)
                	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_LOGIN, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_LOGIN_FAILED);
        	}
    		break;
        	case ACCOUNT_ACTION_TYPE_REGISTER:
        	{
                editor.putBoolean(AccountUtil.hasLoginKey, false);
                editor.apply();
                if (callback != null)
                	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_REGISTER, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_REGISTER_FAILED);
        	}
    		break;
        	// As with a failed reply, a password-change error leaves preferences untouched.
        	case ACCOUNT_ACTION_TYPE_CHANGE_PASSWORD:
        	{
                if (callback != null)
                	callback.accountCallback(AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_CHANGE_PASSWORD, AccountUtil.ActionStatus.ACCOUNT_ACTION_STATUS_CHANGE_PASSWORD_FAILED);
        	}
    		break;
        }
	}

    // Private Data Interface
    private Context    context;
    /**
     * Set only in the constructor, so one instance handles a single kind of action.
     */
    private ActionType type;
    /**
     * Package-private and possibly null; each use checks for null first.
     */
    Callback           callback;
}
