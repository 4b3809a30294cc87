/*
 * Wraps the account web endpoints for password and token login, logout, password change and
 * registration, all asynchronous and reporting through AccountLoginCallback. Login and
 * registration both parse a GetTokenResponse and go through GetTokenResponseCallback. That
 * callback stores the returned account in AccountManager, posts a LOGIN_SUCCESS event and then
 * notifies the caller. Logout clears the stored account and persisted cookies only after the
 * server reports success. AccountManager.init must have run before any method that reaches
 * AccountManager.getInstance().
 */
package com.dallelio.account.service;

import android.content.Context;

import com.dallelio.account.AccountEventCodes;
import com.dallelio.account.model.Account;
import com.dallelio.account.model.GetTokenResponse;
import com.dallelio.easy.core.event.Event;
import com.dallelio.easy.core.event.EventManager;
import com.dallelio.easy.core.http.HttpExecutor;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;

/**
 * Web service about account.
 */
public class AccountService {

    public void login(String username, String password, AccountLoginCallback callback) {
        loginWithUsernameAndPassword(username, password, callback);
    }

    /**
     * When the stored account is not valid, no request is made and the callback is never invoked,
     * so callers should not wait on it.
     */
    public void autoLogin(AccountLoginCallback callback) {
        Account account = AccountManager.getInstance().getAccount();
        if (account.isValid()) {
            loginWithToken(account, callback);
        }
    }

    /**
     * Login the app just with the username and password.
     */
    private void loginWithUsernameAndPassword(String username, String password, AccountLoginCallback callback) {
        // OkHttp builds a Basic Authorization header value from the Base64 of "username:password".
        String credential = Credentials.basic(username, password);
        new HttpExecutor<GetTokenResponse>()
                .get()
                .url("https://api.app.example/api/v1.0/token")
                .responseClass(GetTokenResponse.class)
                .addHeader("Authorization", credential)
                .execute(new GetTokenResponseCallback(callback));
    }

    /**
     * Login again with the stored auth token.
     */
    private void loginWithToken(Account account, AccountLoginCallback callback) {
        // Reuses the token endpoint with Basic auth, sending the stored token as the password
        // under a fixed username, so a valid stored token yields a fresh account without the
        // user's password.
        String credential = Credentials.basic("DALLELIO_AUTH_TOKEN", account.authToken);
        new HttpExecutor<GetTokenResponse>()
                .get()
                .url("https://api.app.example/api/v1.0/token")
                .responseClass(GetTokenResponse.class)
                .addHeader("Authorization", credential)
                .execute(new GetTokenResponseCallback(callback));
    }

    public void logout(final Context context,  final AccountLoginCallback callback) {
        // The logout request carries an empty form body.
        HttpUtils.asyncPost("https://api.app.example/api/v1.0/logout", new HashMap<String, String>(), AccountResponse.class, new ResponseCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                // A reply with success false is reported as onFailure(null), so callers must
                // accept a null exception.
                if (response.success) {
                    AccountManager.getInstance().clearAccount();
                    // Cookies persisted for the HTTP client are removed along with the stored
                    // account.
                    PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
                    myCookieStore.removeAll();
                    callback.onSuccess();
                } else {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public void changePassword(String oldPassword, String newPassword1, String newPassword2, final AccountLoginCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("new_password1", newPassword1);
        data.put("new_password2", newPassword2);
        data.put("old_password", oldPassword);
        HttpUtils.asyncPost("https://api.app.example/api/v1.0/change_password", data, AccountResponse.class, new ResponseCallback<AccountResponse>() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(AccountResponse response) {
                if (response.success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * The reply is parsed as a token response, so a successful registration also stores the
     * account and signals login as if the user had signed in; email is sent as an empty string.
     */
    public void register(String username, String password, String phone, final AccountLoginCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("username", username);
        data.put("email", "");
        data.put("password", password);
        data.put("phone", phone);
        HttpUtils.asyncPost("https://api.app.example/api/v1.0/register", data, GetTokenResponse.class, new GetTokenResponseCallback(callback));
    }

    class GetTokenResponseCallback implements ResponseCallback<GetTokenResponse> {
        private AccountLoginCallback callback;

        public GetTokenResponseCallback(AccountLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Exception e) {
            callback.onFailure(e);
        }

        @Override
        public void onSuccess(GetTokenResponse response) {
            // The account is committed before the event is posted, so listeners that read
            // AccountManager see the new account.
            AccountManager.getInstance().setAccount(response.toAccount());
            EventManager.getDefaultManager().onEvent(new Event<>(AccountEventCodes.LOGIN_SUCCESS));
            callback.onSuccess();
        }
    }

    public interface AccountLoginCallback {
        void onSuccess();

        void onFailure(Exception e);
    }

    public static class AccountResponse {
        public boolean success;
    }
}
