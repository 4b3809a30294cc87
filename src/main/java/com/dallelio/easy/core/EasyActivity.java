/*
 * Base activity: onCreate sets the subclass's layout, installs its Toolbar as the support action
 * bar, and then lets subclasses adjust both through initToolbar.
 */
package com.dallelio.easy.core;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

/**
 * Sets the layout of getContentViewResId and makes its Toolbar (id toolbar) the action bar.
 */
public abstract class EasyActivity extends AppCompatActivity implements ViewFinder {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());
        // The layout must contain a Toolbar with id toolbar. The order matters, because
        // getSupportActionBar returns the bar only after setSupportActionBar.
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        initToolbar(toolbar, getSupportActionBar());
    }

    protected abstract int getContentViewResId();

    protected void initToolbar(Toolbar toolbar, ActionBar actionBar) {
    }

    @Override
    public <T extends View> T findView(int id) {
        // The unchecked cast takes whatever type the caller assigns to, so a wrong type fails with
        // a ClassCastException at the call site.
        return (T) findViewById(id);
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
