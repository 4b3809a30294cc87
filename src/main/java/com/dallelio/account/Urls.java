/*
 * Endpoint addresses for the account features, all on one host under the same v1.0 path prefix;
 * WXEntryActivitySupport sends a WeChat code to GET_TOKEN.
 */
package com.dallelio.account;

/**
 * 账户接口地址
 */
public interface Urls {

    /**
     * 获取用户信息
     */
    String USER_INFO = "https://api.service.example/api/v1.0/user_info";

    /**
     * 获取Token
     *
     * @see com.dallelio.account.model.GetTokenResponse
     */
    String GET_TOKEN = "https://api.service.example/api/v1.0/token";

    /**
     * 注册
     */
    String REGISTER = "https://api.service.example/api/v1.0/register";


    String CHANGE_PASSWORD = "https://api.service.example/api/v1.0/change_password";

    String LOGOUT = "https://api.service.example/api/v1.0/logout";
}
