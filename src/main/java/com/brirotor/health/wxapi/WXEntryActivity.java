/*
 * Gives WXEntryActivitySupport the class name and wxapi package that the WeChat SDK calls back.
 */
package com.brirotor.health.wxapi;

import com.dallelio.account.WXEntryActivitySupport;

public class WXEntryActivity extends WXEntryActivitySupport {

}
