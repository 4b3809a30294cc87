/*
 * Persists the signed-in user's profile as key-value pairs in a ConfigManager store named by
 * ACCOUNT_CONFIG and rebuilds an Account from them on demand. A single process-wide instance is
 * created by init(Context) and returned by getInstance(), which returns null until init has run.
 * setAccount writes the whole profile in one commit and each update method rewrites one key.
 * getAccount reads every key back with a default for missing values, and clearAccount removes them
 * all.
 */
package com.dallelio.account.service;

import android.content.Context;

import com.dallelio.account.Gender;
import com.dallelio.account.model.Account;
import com.dallelio.easy.core.config.ConfigManager;

import java.util.Date;

public class AccountManager {
    public static final String NICKNAME = "nickname";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String AVATAR = "avatar";
    public static final String GENDER = "gender";
    private static final String BIRTHDAY = "birthday";
    public static final String LOGIN = "login";
    public static final String USER_NAME = "userName";
    public static final String AUTH_TOKEN = "authToken";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";
    public static final String WEIXIN_BOUND = "weixin_bound";
    private ConfigManager configManager;
    public static final String ACCOUNT_CONFIG = "ACCOUNT_CONFIG";
    /**
     * Shared singleton, replaced on each init call.
     */
    private static AccountManager accountManager;

    public static void init(Context context) {
        accountManager = new AccountManager(context);
    }

    public static AccountManager getInstance() {
        return accountManager;
    }

    private AccountManager(Context context) {
        this.configManager = new ConfigManager(context, ACCOUNT_CONFIG);
    }

    /**
     * Delegates to Account.isValid on the account rebuilt from storage, so it reflects only what
     * was last committed.
     */
    public boolean isValid() {
        Account account = getAccount();
        return account.isValid();
    }

    /**
     * Store the complete account to the config manager.
     */
    public void setAccount(Account account) {
        ConfigManager.Setter editor = configManager.editor();
        editor.put(USER_NAME, account.userName)
                .put(EMAIL, account.email)
                .put(LOGIN, account.login)
                .put(AUTH_TOKEN, account.authToken)
                .put(NICKNAME, account.nickname)
                .put(PHONE, account.phone)
                .put(AVATAR, account.avatar)
                .put(GENDER, account.gender)
                .put(PROVINCE, account.province)
                .put(CITY, account.city)
                .put(COUNTRY, account.country)
                .put(WEIXIN_BOUND, account.weixin_bound);
        // Birthday is stored as epoch milliseconds and only when present; a null birthday leaves
        // any previously stored value in place.
        if (account.birthday != null) {
            editor.put(BIRTHDAY, account.birthday.getTime());
        }
        // None of the puts above are visible to getAccount until this commit.
        editor.commit();
    }

    public Account getAccount() {
        // Missing string keys read as empty strings, missing booleans as false.
        String userName = configManager.getString(USER_NAME, "");
        String authToken = configManager.getString(AUTH_TOKEN, "");
        boolean login = configManager.getBoolean(LOGIN, false);
        String email = configManager.getString(EMAIL, "");
        Account account = new Account(userName, email, login, authToken);
        account.nickname = configManager.getString(NICKNAME, "");
        account.phone = configManager.getString(PHONE, "");
        account.avatar = configManager.getString(AVATAR, "");
        // An unset gender reads as Gender.MALE.
        account.gender = configManager.getInt(GENDER, Gender.MALE);
        account.province = configManager.getString(PROVINCE, "");
        account.city = configManager.getString(CITY, "");
        account.country = configManager.getString(COUNTRY, "");
        account.weixin_bound = configManager.getBoolean(WEIXIN_BOUND, false);
        // Long.MIN_VALUE marks an absent birthday, so the Date field stays null unless a value was
        // stored.
        long birthday = configManager.getLong(BIRTHDAY, Long.MIN_VALUE);
        if (birthday != Long.MIN_VALUE) {
            account.birthday = new Date(birthday);
        }
        return account;
    }

    /**
     * Removes every key in the account store, including the auth token, so a later isValid works
     * on an all-default account.
     */
    public void clearAccount() {
        this.configManager.clear();
    }

    public void updateAvatar(String avatarURL) {
        configManager.editor().put(AVATAR, avatarURL).commit();
    }

    public void updateNickname(String nickname) {
        configManager.editor().put(NICKNAME, nickname).commit();
    }

    public void updatePhone(String phone) {
        configManager.editor().put(PHONE, phone).commit();
    }

    /**
     * Requires a non-null date because getTime() is called on it.
     */
    public void updateBirthday(Date birthday) {
        configManager.editor().put(BIRTHDAY, birthday.getTime()).commit();
    }

    public void updateGender(int gender) {
        configManager.editor().put(GENDER, gender).commit();
    }
}
