package com.dallelio.account;

public interface AccountEventCodes {

    /**
     * Fired after a login (password, token or WeChat) has stored the new account.
     */
    int LOGIN_SUCCESS = 1;

}
