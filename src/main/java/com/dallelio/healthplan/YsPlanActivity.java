/*
 * Shows the plan web page in a WebView and exposes two JavaScript bridges to it. The auth bridge
 * gives the page the account token and the app user id. The service bridge lets the page change
 * the activity title and ask for reminders to be refetched and their alarms rescheduled.
 */
package com.dallelio.healthplan;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.core.activity.WebViewActivity;
import com.dallelio.easy.core.utils.SystemUtils;

public class YsPlanActivity extends WebViewActivity {

    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    protected String getUrl() {
        Remind remind = (Remind)getIntent().getSerializableExtra("args");
        // When a Remind is passed under "args", "/#" plus its key is appended to the page address.
        // Without one, the bare page loads.
        return remind == null ? Urls.YS_PLAN_WEB_SITE : Urls.YS_PLAN_WEB_SITE + "/#" + remind.key;
    }

    @Override
    protected void initWebView(WebView webView, WebSettings webSettings) {
        super.initWebView(webView, webSettings);
        webView.addJavascriptInterface(new AuthInterface(), "auth");
        webView.addJavascriptInterface(new ServiceInterface(), "service");
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_ys_plan;
    }

    class ServiceInterface {

        @JavascriptInterface
        public void onTitleChanged(final String title) {
            // Bridge methods are not called on the UI thread, so the title change is posted
            // through the handler created in onCreate. The change is skipped if the activity is
            // finishing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!YsPlanActivity.this.isFinishing()) {
                        YsPlanActivity.this.setTitle(title);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onRemindChanged() {
            new RemindHelper(getBaseContext()).loadReminds();
        }

    }

    class AuthInterface {
        @JavascriptInterface
        public String getToken() {
            Account account = AccountManager.getInstance().getAccount();
            // Gives the page null when the account is not valid.
            return account.isValid() ? account.authToken : null;
        }

        @JavascriptInterface
        public String getAppUserId() {
            return SystemUtils.getAppUserId(getBaseContext());
        }

    }

}
