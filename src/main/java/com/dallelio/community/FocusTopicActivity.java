/*
 * Switches one content container between a favorites list and a pushed-topics list. Both are
 * instances of the same topic-list fragment, built from different endpoints. The starting tab
 * depends on login: a valid account opens favorites, otherwise pushed topics show first. The
 * buttons are found in initToolbar and must exist before onCreate picks the first tab, because
 * each show method sets their checked states before replacing the fragment.
 */
package com.dallelio.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;

import com.dallelio.account.service.AccountManager;
import com.dallelio.community.view.FocusTopicFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class FocusTopicActivity extends ToolbarActivity {
    private Fragment favoritesFragment;
    private Fragment pushedTopicsFragment;
    private CheckedTextView favoritesButton;
    private CheckedTextView pushedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushedTopicsFragment = FocusTopicFragment.createFragment(Urls.GET_PUSHED_TOPICS);
        // Only the favorites fragment gets the second text argument, a message about where
        // articles can be saved.
        favoritesFragment = FocusTopicFragment.createFragment(Urls.FAVORITES_URL, "可以在知识库或K友圈中收藏文章哦");
        // With no valid account, the activity opens on pushed topics instead of favorites.
        if (AccountManager.getInstance().isValid()) {
            showFavorites();
        } else {
            showPushedTopics();
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        setTitle("");
        favoritesButton = findView(R.id.favorites_button);
        pushedButton = findView(R.id.pushed_button);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_focus_topics;
    }

    public void onPushedTopicsClick(View view) {
        showPushedTopics();
    }

    /**
     * Flips both checked states so one tab looks selected, then swaps the container content to the
     * kept fragment instance. Replacing means the previously shown list is removed, not stacked.
     */
    private void showPushedTopics() {
        favoritesButton.setChecked(false);
        pushedButton.setChecked(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getContainerId(), pushedTopicsFragment);
        transaction.commit();
    }

    public void onFavoritesClick(View view) {
        showFavorites();
    }

    private void showFavorites() {
        favoritesButton.setChecked(true);
        pushedButton.setChecked(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getContainerId(), favoritesFragment);
        transaction.commit();
    }

}
