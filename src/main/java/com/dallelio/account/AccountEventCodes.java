package com.dallelio.account;

public interface AccountEventCodes {

    /**
     * Fired by WXEntryActivitySupport after the new account is stored.
     */
    int LOGIN_SUCCESS = 1;

}
