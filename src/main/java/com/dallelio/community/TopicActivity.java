/*
 * Displays a topic page in a web view and adds a reply bar, a favorite toggle and a share action
 * around it. The activity acts as the view for three presenters. It supplies the topic id, reply
 * text and share fields read from the launch intent, and the presenters call back to update the
 * favorite icon, report the reply outcome or open the share dialog. After a successful reply the
 * page is reloaded from the same topic URL. Every favorite state report sets RESULT_OK for
 * whichever screen launched this one.
 */
package com.dallelio.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallelio.account.LoginActivity;
import com.dallelio.community.presenter.FavoritesPresenter;
import com.dallelio.community.presenter.ReplyPresenter;
import com.dallelio.community.view.ReplyView;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.activity.WebViewActivity;
import com.dallelio.easy.core.presenter.SharePresenter;
import com.dallelio.easy.core.utils.ShareUtils;

import java.util.List;

public class TopicActivity extends WebViewActivity implements FavoritesPresenter.FavoritesView, ReplyView,
        SharePresenter.ShareView {
    private EditText replyText;
    private View replyButton;
    private ReplyPresenter replyPresenter;
    private ImageView favoritesView;
    private FavoritesPresenter favoritesPresenter;
    private SharePresenter sharePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replyButton = findView(R.id.reply_button);
        replyText = findView(R.id.reply_text);

        // Starts disabled because the reply box is empty. The text watcher below enables the
        // button once there is at least one character.
        replyButton.setEnabled(false);

        // The presenters are created before the listeners are attached, since each listener calls
        // into one of them.
        favoritesPresenter = new FavoritesPresenter(this);
        replyPresenter = new ReplyPresenter(this, this);
        sharePresenter = new SharePresenter(this);

        replyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the button, even a single space, because the check is
                // on raw length and not on trimmed content.
                if (s == null || s.toString().length() < 1) {
                    replyButton.setEnabled(false);
                    return;
                }
                replyButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPresenter.doReply();
            }
        });
        favoritesView = findView(R.id.favorites);
        favoritesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesPresenter.doFavorite();
            }
        });
        // Runs last, once favoritesView exists and has its listener, since markFavorite and the
        // failure callbacks touch that view.
        favoritesPresenter.onCreate();
    }

    @Override
    protected void initWebView(WebView webView, WebSettings webSettings) {
        super.initWebView(webView, webSettings);
        // Replaces the whole default user agent with a fixed app identifier for requests from this
        // web view.
        webSettings.setUserAgentString("demo-app-android");
    }

    @Override
    protected String getUrl() {
        // Builds the page address by appending the topic id. With no topicId extra, this is the
        // base URL followed by 0.
        return Urls.VIEW_TOPIC_BASE + getTopicId();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_topic;
    }

    @Override
    public String getReplyContent() {
        return replyText.getText().toString();
    }

    @Override
    public long getTopicId() {
        // Read from the intent on every call instead of being cached. An absent extra yields 0.
        return getIntent().getLongExtra("topicId", 0);
    }

    @Override
    public void markFavorite(boolean isFavorite) {
        if (isFavorite) {
            favoritesView.setImageResource(R.drawable.favorites_2);
        } else {
            favoritesView.setImageResource(R.drawable.favorites);
        }
        // Sets RESULT_OK on each state report, whether marked or unmarked, so a caller using
        // startActivityForResult sees OK after any favorite update.
        setResult(RESULT_OK);
    }

    @Override
    public void showGetFavoriteStatusFailed() {
    }

    @Override
    public void showDoFavoriteFailed() {
        Snackbar snackbar = Snackbar.make(favoritesView,
                "操作失败，请重试！",
                Snackbar.LENGTH_LONG);
        // The retry action repeats doFavorite with no other change of state.
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesPresenter.doFavorite();
            }
        });
        snackbar.show();
    }

    @Override
    public void showLoginView() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onReplySuccess() {
        // Clearing the box fires the text watcher, which disables the reply button again. The
        // method then reloads the page and hides the keyboard opened for the reply field's window.
        replyText.setText("");
        loadUrl();
        Toast.makeText(getBaseContext(), "发表回复成功", Toast.LENGTH_SHORT).show();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(replyText.getWindowToken(), 0);
    }

    @Override
    public void onReplyFailed() {
        Toast.makeText(getBaseContext(), "发表回复失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public long getPostId() {
        // Always 0, so a reply sent from this screen carries no post id.
        return 0;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to handled; only items other than share fall through to the superclass result.
        boolean result = true;
        if (item.getItemId() == R.id.share) {
            sharePresenter.share();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.topic, menu);
        // Returning true makes the inflated menu, with its share item, visible.
        return true;
    }

    @Override
    public void showShareDialog(String url, String title, String summary, byte[] thumbData) {
        ShareUtils.openShareDialog(this, url, title, summary, thumbData);
    }

    @Override
    public String getShareUrl() {
        return Urls.SHARED_TOPIC + getTopicId();
    }

    @Override
    public String getShareTitle() {
        return getIntent().getStringExtra("topicTitle");
    }

    @Override
    public String getShareSummary() {
        return getIntent().getStringExtra("topicSummary");
    }

    @Override
    public String getShareImageUrl() {
        // The first image, if the list passes isNotEmpty, becomes the image URL for sharing;
        // otherwise null is returned.
        List<String> images = (List<String>) getIntent().getSerializableExtra("topicImages");
        return CollectionUtils.isNotEmpty(images) ? images.get(0) : null;
    }
}
