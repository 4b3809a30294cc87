/*
 * Holds the WeChat app id that WXEntryActivitySupport registers with WXAPIFactory.
 */
package com.dallelio.account;

public interface Constants {

    String APP_ID = "YOUR_WEIXIN_APP_ID";

}
