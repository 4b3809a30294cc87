/*
 * Switches one content container between a category browser and a hot-topics list, driven by two
 * checked text buttons in the toolbar. Both fragments are built once in onCreate and reused on
 * each switch. The buttons are looked up in initToolbar, and showHot runs right after
 * super.onCreate, so it relies on the buttons already being set by then. The click handlers take a
 * View, the signature Android uses for layout-declared onClick attributes.
 */
package com.dallelio.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;

import com.dallelio.community.view.CategoriesFragment;
import com.dallelio.community.view.HotTopicListFragment;
import com.dallelio.easy.core.activity.ToolbarActivity;

public class CategoriesActivity extends ToolbarActivity {
    /**
     * Created once and kept, so switching tabs reuses the same instances instead of building new
     * ones.
     */
    private Fragment categoriesFragment;
    private Fragment hotFragment;
    private CheckedTextView categoriesButton;
    private CheckedTextView hotButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoriesFragment = new CategoriesFragment();
        hotFragment = new HotTopicListFragment();
        showHot();
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        // Empties the title text so the toolbar holds only the two tab buttons found next.
        setTitle("");
        categoriesButton = findView(R.id.categories_button);
        hotButton = findView(R.id.hot_button);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_categories;
    }

    public void onCategoriesClick(View view) {
        showCategories();
    }

    /**
     * Sets the checked states so exactly one button looks selected, then replaces whatever
     * fragment is in the container. Replace removes the previous fragment, so only the chosen list
     * is shown.
     */
    private void showCategories() {
        categoriesButton.setChecked(true);
        hotButton.setChecked(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getContainerId(), categoriesFragment);
        transaction.commit();
    }

    public void onHotClick(View view) {
        showHot();
    }

    /**
     * This is the default tab: onCreate calls it, so hot topics appear first.
     */
    private void showHot() {
        categoriesButton.setChecked(false);
        hotButton.setChecked(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getContainerId(), hotFragment);
        transaction.commit();
    }

}
