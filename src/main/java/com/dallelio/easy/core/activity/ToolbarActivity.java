package com.dallelio.easy.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dallelio.easy.core.EasyActivity;
import com.dallelio.easy.core.R;
import com.dallelio.easy.core.utils.SystemUtils;
import com.dallelio.easy.core.widget.EasyFloatingActionButton;

/**
 * A screen with a toolbar (Up finishes it), the fragment of createFragment in the container and a
 * floating action button that shows only once enableFab is called.
 */
public class ToolbarActivity extends EasyActivity {

    private static final int REQUEST_NETWORK_SETTINGS = 0x7f01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyFloatingActionButton rightActionButton = findView(R.id.right_action_button);
        if (rightActionButton != null) {
            rightActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightActionButtonOnClick(v);
                }
            });
            initRightActionButton(rightActionButton);
        }
        // Made on every create, since subclasses keep the fragment they return.
        Fragment fragment = createFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment).commit();
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_toolbar;
    }

    protected int getContainerId() {
        return R.id.container;
    }

    /**
     * The content of the container; null leaves it empty.
     */
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected void initToolbar(Toolbar toolbar, ActionBar actionBar) {
        super.initToolbar(toolbar, actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        initToolbar(toolbar);
        initActionBar(actionBar);
    }

    protected void initToolbar(Toolbar toolbar) {
    }

    protected void initActionBar(ActionBar actionBar) {
    }

    protected void initRightActionButton(EasyFloatingActionButton rightActionButton) {
        rightActionButton.setDisabled(true);
        rightActionButton.setVisibility(View.GONE);
    }

    protected void enableFab(EasyFloatingActionButton rightActionButton) {
        rightActionButton.setDisabled(false);
        rightActionButton.setVisibility(View.VISIBLE);
    }

    public void rightActionButtonOnClick(View view) {
    }

    /**
     * Offers the network settings when there is no connection; declining closes the screen.
     */
    protected void checkNetworkIsConnected() {
        if (!SystemUtils.isNetConnect(this)) {
            SystemUtils.showNetworkSettingsDialog(this, REQUEST_NETWORK_SETTINGS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
