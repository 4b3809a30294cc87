package com.dallelio.easy.core.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallelio.easy.core.R;

/**
 * Shows the page of getUrl (extra "url" by default) under the title of the extra "title".
 */
public class WebViewActivity extends ToolbarActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findView(R.id.web_view);
        initWebView(webView, webView.getSettings());
        loadUrl();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Pages and the JavaScript bridges of subclasses need JavaScript; links open in this view.
     */
    protected void initWebView(WebView webView, WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    protected void loadUrl() {
        webView.loadUrl(getUrl());
    }
}
