/*
 * Keeps one account (user name, password, email, login flag and auth token) in a config store
 * named ACCOUNT_CONFIG and reads it back as an Account. Writers save all five values together. To
 * change one field, callers read the Account, set the field and save the whole record. Account
 * also builds a display name and an auth header value from the stored fields.
 */
package com.dallelio.account;

import android.content.Context;
import android.util.Base64;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.config.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class AccountPreferences {


    /**
     * These key names are shared by setAccount and getAccount, so both must use the same
     * constants.
     */
    public static final String AUTH_TOKEN = "authToken";
    public static final String USER_NAME = "userName";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String LOGIN = "login";

    private static final Pattern PHONE_PATTER = Pattern.compile("1\\d{10}");

    private ConfigManager configManager;

    public AccountPreferences(Context context) {
        configManager = new ConfigManager(context, "ACCOUNT_CONFIG");
    }

    /**
     * All five keys go through one editor and are committed together.
     */
    public void setAccount(String userName, String password, String email, boolean isLogin, String authToken) {
        configManager.editor().put(USER_NAME, userName)
                .put(PASSWORD, password)
                .put(EMAIL, email)
                .put(LOGIN, isLogin)
                .put(AUTH_TOKEN, authToken)
                .commit();
    }

    public Account getAccount() {

        // The defaults are empty strings and false, so an account that was never saved reads as
        // not logged in and fails isValid.
        String userName = configManager.getString(USER_NAME, "");
        String password = configManager.getString(PASSWORD, "");
        String authToken = configManager.getString(AUTH_TOKEN, "");
        String email = configManager.getString(EMAIL, "");
        boolean login = configManager.getBoolean(LOGIN, false);
        return new Account(userName, password, email, login, authToken);
    }

    public void clearAccount() {
        configManager.clear();
    }

    public static class Account {
        public String userName;
        public String password;
        public String email;
        public boolean login;
        public String authToken;

        public Account(String userName, String password, String email, boolean login, String authToken) {
            this.userName = userName;
            this.password = password;
            this.email = email;
            this.login = login;
            this.authToken = authToken;
        }

        /**
         * An 11-digit number starting with 1 keeps its first three and last four digits, so
         * 13812345678 becomes 138****5678. Any other name is taken as the URL-encoded form that
         * login stores and is decoded back: a%20b becomes a+b, then a b.
         */
        public String getShowName() {
            String showName;
            if (PHONE_PATTER.matcher(userName).matches()) {
                // A capacity of 11 matches the masked length: 3 digits, 4 stars, 4 digits.
                StringBuilder sb = new StringBuilder(11);
                showName = sb.append(userName.substring(0, 3))
                        .append("****")
                        .append(userName.substring(7, 11)).toString();
            } else {
                try {
                    showName = URLDecoder.decode(userName.replace("%20", "+"), "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                    showName = userName;
                }
            }
            return showName;
        }

        public String getBase64AuthToken() {
            // Prefixes the token with DALLELIO_AUTH_TOKEN: and Base64-encodes its default-charset
            // bytes without line breaks. A null token gives an empty string.
            return authToken != null ? Base64.encodeToString(("DALLELIO_AUTH_TOKEN:" + authToken).getBytes(), Base64.NO_WRAP) : "";
        }

        /**
         * Only the name and password are checked; the login flag and the token play no part.
         */
        public boolean isValid() {
            return StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password);
        }
    }

    public void setAccount(Account account) {
        setAccount(account.userName, account.password, account.email, account.login, account.authToken);
    }
}
