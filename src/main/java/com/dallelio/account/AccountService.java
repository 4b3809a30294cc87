/*
 * Sends login, automatic login, logout, password change and registration requests to the server
 * and keeps the local AccountPreferences record in step with the replies. Passwords are
 * Base64-encoded and user names URL-encoded before sending, and these encoded forms are what gets
 * stored. That is why autoLogin can resend stored values unchanged and why passwordIsInvalid
 * compares encoded forms. Every request is an HTTP GET through HttpUtils. The outcome reaches the
 * caller only through AccountCallback, where onFailure carries the server's result_text or an
 * empty string.
 */
package com.dallelio.account;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.PersistentCookieStore;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.event.Event;
import com.dallelio.easy.core.event.EventManager;
import com.dallelio.easy.core.http.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AccountService {
    /**
     * 登录URL
     */
    public static final String LOGIN_URL = "https://api.records-service.example/records/login";

    /**
     * 输入的密码与本地存储的密码是否不一致
     */
    public boolean passwordIsInvalid(Context context, String password) {
        // Starts as invalid, so a blank stored password also counts as a mismatch. It turns valid
        // only when the Base64 of the input equals the stored value.
        boolean isInvalid = true;
        AccountPreferences.Account account = new AccountPreferences(context).getAccount();
        if (account != null && !StringUtils.isBlank(account.password)) {
            String passwordBase64 = encodePassword(password);
            if (account.password.equals(passwordBase64)) {
                isInvalid = false;
            }
        }
        return isInvalid;
    }

    private String encodePassword(String password) {
        // Used on every path, so stored and compared values match. NO_WRAP adds no line break; for
        // example, abc encodes to YWJj.
        return Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
    }

    /**
     * 登录
     */
    public void login(final Context context, String userName, String password, final AccountCallback callback) {
        final String passwordBase64 = encodePassword(password);
        String usernameEncode;
        try {
            //特殊字符编码一下
            usernameEncode = URLEncoder.encode(userName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the raw name is sent and stored.
            usernameEncode = userName;
        }
        loginWithEncodedNameAndPassword(context, usernameEncode, passwordBase64, callback);
    }

    /**
     * Shared by login and autoLogin, and expects both values already encoded. Encoding them again
     * would turn % into %25, so they would no longer match what the server holds.
     */
    private void loginWithEncodedNameAndPassword(final Context context, final String usernameEncode, final String passwordBase64, final AccountCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", usernameEncode);
        params.put("password", passwordBase64);
        HttpUtils.get(context, LOGIN_URL, params, LoginResult.class, new HttpUtils.HttpCallBack<LoginResult>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, LoginResult response) {
                if (response != null && response.result) {
                    AccountPreferences accountPreferences = new AccountPreferences(context);
                    // Stores the encoded name and password rather than the typed ones, with the
                    // login flag set and the email and token from the response.
                    accountPreferences.setAccount(usernameEncode, passwordBase64, response.email, true, response.auth_token);
                    // The caller's onSuccess runs before the LOGIN_SUCCESS event is posted, and by
                    // then the account is already saved.
                    callback.onSuccess();
                    //发布用户登录事件
                    EventManager.getDefaultManager().onEvent(new Event<>(AccountEventCodes.LOGIN_SUCCESS));
                } else {
                    // A null response and a false result both fail. The message is empty when
                    // there is no response to read it from.
                    callback.onFailure(response != null ? response.result_text : "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, LoginResult errorResponse) {
                callback.onFailure(errorResponse != null ? errorResponse.result_text : "");
            }
        });
    }

    public void autoLogin(Context context, AccountCallback callback) {
        AccountPreferences.Account account = new AccountPreferences(context).getAccount();
        // With no valid stored account, no request is sent, and the callback gets neither
        // onSuccess nor onFailure.
        if (account.isValid()) {
            loginWithEncodedNameAndPassword(context, account.userName, account.password, callback);
        }
    }

    public void logout(final Context context, final AccountCallback callback) {
        // Local data is cleared only after the server confirms, so a failed request leaves the
        // device logged in.
        HttpUtils.get(context, "https://api.records-service.example/records/logout", null, Result.class, new HttpUtils.HttpCallBack<Result>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
                if (response != null && response.result) {
                    new AccountPreferences(context).clearAccount();
                    // Also clears the cookies kept by the async HTTP client, not just the account
                    // record.
                    PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
                    myCookieStore.clear();
                    callback.onSuccess();
                } else {
                    callback.onFailure("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result errorResponse) {
                // Every logout failure reports an empty message.
                callback.onFailure("");
            }
        });

    }

    public void changePassword(Context baseContext, String oldPassword, String newPassword, final AccountCallback callback) {

        final AccountPreferences accountPreferences = new AccountPreferences(baseContext);

        Map<String,Object> params = new HashMap<>();
        // Only the encoded new password is sent. ChangePasswordFragment checks the old one locally
        // through passwordIsInvalid first.
        final String encodePassword = encodePassword(newPassword);
        params.put("password",encodePassword);
        HttpUtils.get(baseContext, "https://api.records-service.example/records/change_password", params, Result.class, new HttpUtils.HttpCallBack<Result>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
                if (response != null && response.result) {
                    // Re-reads the stored record and replaces only the password, keeping name,
                    // email and token. The next passwordIsInvalid check then compares against the
                    // new value.
                    AccountPreferences.Account account = accountPreferences.getAccount();
                    account.password = encodePassword;
                    accountPreferences.setAccount(account);
                    callback.onSuccess();
                } else {
                    callback.onFailure(response != null ? response.result_text : "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result errorResponse) {
                callback.onFailure(errorResponse != null ? errorResponse.result_text : "");
            }
        });
    }

    public void register(Context context, String userName, String password, String email,
                         final AccountCallback callback) {
        String passwordBase64 = encodePassword(password);
        String usernameEncode, emailEncode;
        try {
            //特殊字符编码一下
            usernameEncode = URLEncoder.encode(userName, "UTF-8").replace("+", "%20");
            // Both values share one try block, so if encoding fails, both fall back to raw. An
            // empty email stays empty.
            emailEncode = URLEncoder.encode(email, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ignored) {
            usernameEncode = userName;
            emailEncode = email;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("username", usernameEncode);
        params.put("password", passwordBase64);
        params.put("email", emailEncode);
        HttpUtils.get(context, "https://api.records-service.example/records/register", params, Result.class, new HttpUtils.HttpCallBack<Result>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
                if (response != null && response.result) {
                    // Registration stores nothing locally; RegisterFragment logs in afterwards,
                    // and that login saves the account.
                    callback.onSuccess();
                } else {
                    callback.onFailure(response != null ? response.result_text : "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result errorResponse) {
                callback.onFailure(errorResponse != null ? errorResponse.result_text : "");
            }
        });
    }

    /**
     * Adds the email and token that a successful login stores.
     */
    public static class LoginResult extends Result {
        public String email;
        public String auth_token;
    }

    public static class Result {
        public boolean result;
        public String result_text;
    }

    /**
     * Every request reports back through this interface; the failure message may be empty.
     */
    public interface AccountCallback {
        void onSuccess();

        void onFailure(String message);
    }

}
