/*
 * Shows a food's detail page in a WebView and lets the user share it. The food arrives as a
 * serializable intent extra under FOOD and is read again on every call to getFood. getFood
 * supplies the title, the page URL, and the share title, summary and image. The share menu item
 * hands off to a SharePresenter built with this activity, which as its ShareView supplies those
 * values and opens the share dialog.
 */
package com.dallelio.foods;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dallelio.easy.core.activity.WebViewActivity;
import com.dallelio.easy.core.presenter.SharePresenter;
import com.dallelio.easy.core.utils.ShareUtils;
import com.dallelio.foods.model.SimpleFood;

public class FoodActivity extends WebViewActivity
implements SharePresenter.ShareView{
  public static final String FOOD = "food";
  private SharePresenter sharePresenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sharePresenter = new SharePresenter(this);
  }

  @Override
  protected void initActionBar(ActionBar actionBar) {
    super.initActionBar(actionBar);
    setTitle(getFood().name);
  }

  @Override
  protected void initWebView(WebView webView, WebSettings webSettings) {
    super.initWebView(webView, webSettings);
    // Every page request from this WebView carries this fixed user agent string.
    webSettings.setUserAgentString("food-data-android");
  }

  @Override
  protected String getUrl() {
    return "http://api.food-data.example/food-detail/" + getFoodId();
  }

  private long getFoodId() {
    return getFood().id;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    if(item.getItemId() == R.id.share) {
      sharePresenter.share();
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.food, menu);
    return true;
  }

  public SimpleFood getFood() {
    return (SimpleFood) getIntent().getSerializableExtra(FOOD);
  }

  @Override
  public void showShareDialog(String url, String title, String summary, byte[] thumbData) {
    ShareUtils.openShareDialog(this, url, title, summary, thumbData);
  }

  @Override
  public String getShareUrl() {
    // The shared link is the same page URL that the WebView loads.
    return getUrl();
  }

  @Override
  public String getShareTitle() {
    return getFood().name;
  }

  @Override
  public String getShareSummary() {
    // The summary is the food's tags joined by commas, or empty when it has none.
    return getFood().getTags();
  }

  @Override
  public String getShareImageUrl() {
    return getFood().large_image_url;
  }
}
