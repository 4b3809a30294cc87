/*
 * Main screen: a two-column grid of feature tiles plus a navigation drawer whose header reflects
 * login state and whose menu opens secondary screens. onCreate wires the grid, header and menu,
 * subscribes a sync listener to the login-success event, tries an automatic login, initialises
 * reminders, checks for an update and starts the reminder service. onResume rebuilds the header
 * from stored account preferences and pushes local changes. onDestroy removes the listener and
 * closes the database. Back closes an open drawer first; otherwise it needs a second press within
 * two seconds to finish.
 */
package com.dallelio.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelio.account.AccountEventCodes;
import com.dallelio.account.AccountInfoActivity;
import com.dallelio.account.AccountPreferences;
import com.dallelio.account.AccountService;
import com.dallelio.account.LoginActivity;
import com.dallelio.checkitem.activity.CheckItemCategoryListActivity;
import com.dallelio.checkitem.activity.CheckItemListActivity;
import com.dallelio.easy.core.DividerGridItemDecoration;
import com.dallelio.easy.core.EasyActivity;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.event.Event;
import com.dallelio.easy.core.event.EventListener;
import com.dallelio.easy.core.event.EventManager;
import com.dallelio.enp.EnpControllerActivity;
import com.dallelio.health.activity.AboutUsActivity;
import com.dallelio.health.remote.SyncFromRemoteTask;
import com.dallelio.health.remote.SyncToRemoteTask;
import com.dallelio.health.service.AndroidUpdateService;
import com.dallelio.remind.RemindService;
import com.dallelio.remind.RemindListActivity;
import com.dallelio.remind.RemindUtils;

public class HomeActivity extends EasyActivity {
    /**
     * Toggled by both the toolbar Home button and the Back key, and closed before most menu
     * navigations.
     */
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private ImageView userAvatarView;
    private TextView userNameView;
    private View loginButton;
    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private EventListener<Object> syncListener;

    @Override
    protected void initToolbar(Toolbar toolbar, ActionBar actionBar) {
        super.initToolbar(toolbar, actionBar);
        // Shows the Up arrow; onOptionsItemSelected uses its android.R.id.home click to toggle the
        // drawer instead of navigating up.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.drawerLayout = findView(R.id.drawer_layout);
        this.recyclerView = (RecyclerView) findViewById(R.id.gridView);
        HomeRecyclerViewAdapter adapter = new HomeRecyclerViewAdapter(this);
        this.recyclerView.setAdapter(adapter);
        // Two columns, so the six tiles from HomeRecyclerViewAdapter form three rows.
        GridLayoutManager layout = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(layout);
        this.recyclerView.addItemDecoration(new DividerGridItemDecoration(this,
                getResources().getDrawable(R.drawable.grid_divider)));

        NavigationView navigationView = findView(R.id.navigation_view);
        // The header is inflated at runtime, so its views must be found on headerView rather than
        // through the activity.
        View headerView = navigationView.inflateHeaderView(R.layout.navigation_header);
        userAvatarView = (ImageView) headerView.findViewById(R.id.user_avatar);
        loginButton = headerView.findViewById(R.id.login_button);
        userNameView = (TextView) headerView.findViewById(R.id.username);
        // Avatar and name share one listener that opens the account screen. refreshAccountInfo
        // turns their clickability on or off with the login state.
        View.OnClickListener userInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getBaseContext(), AccountInfoActivity.class));
            }
        };
        userAvatarView.setOnClickListener(userInfoListener);
        userNameView.setOnClickListener(userInfoListener);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.login(view);
            }
        });
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Every case except bluetooth closes the drawer inside its method.
                        // Returning true marks any item as selected, including ids not listed.
                        switch (menuItem.getItemId()) {
                            case R.id.remind_list:
                                HomeActivity.this.toRemindList();
                                break;
                            case R.id.check_item_info:
                                HomeActivity.this.checkItemInfo();
                                break;
                            case R.id.bluetooth:
                                HomeActivity.this.bluetooth();
                                break;
                            case R.id.feedback:
                                HomeActivity.this.sendFeedback();
                                break;
                            case R.id.evaluate:
                                HomeActivity.this.evaluate();
                                break;
                            case R.id.about_us:
                                HomeActivity.this.aboutUs();
                                break;
                        }
                        return true;
                    }
                });
        // On event 1, remote data is pulled first and local changes pushed after, with sync(true).
        // Unregistered in onDestroy, so a recreated screen does not sync twice per event.
        syncListener = new EventListener<Object>() {
            @Override
            public void onEvent(Event<Object> event) {
                new SyncFromRemoteTask(HomeActivity.this.getBaseContext()).sync();
                new SyncToRemoteTask(HomeActivity.this.getBaseContext()).sync(true);
            }
        };
        EventManager.getDefaultManager().regist(AccountEventCodes.LOGIN_SUCCESS, syncListener);
        // These callbacks update the header directly. onResume's refreshAccountInfo also rebuilds
        // it from preferences, so whichever runs last decides what is shown.
        new AccountService().autoLogin(getBaseContext(), new AccountService.AccountCallback() {
            @Override
            public void onSuccess() {
                HomeActivity.this.loginButton.setVisibility(View.GONE);
                AccountPreferences prefs = new AccountPreferences(HomeActivity.this.getBaseContext());
                AccountPreferences.Account account = prefs.getAccount();
                HomeActivity.this.userNameView.setVisibility(View.VISIBLE);
                HomeActivity.this.userNameView.setClickable(true);
                HomeActivity.this.userAvatarView.setClickable(true);
                // The name comes from saved preferences, because the callback itself carries no
                // account data.
                HomeActivity.this.userNameView.setText(account.getShowName());
                HomeActivity.this.userAvatarView.setImageResource(R.drawable.avatar_2);
            }

            @Override
            public void onFailure(String message) {
                HomeActivity.this.loginButton.setVisibility(View.VISIBLE);
                HomeActivity.this.userNameView.setVisibility(View.GONE);
            }
        });
        RemindUtils.init(getBaseContext());
        // 检查应用更新
        new AndroidUpdateService().checkUpdate(getBaseContext(), new DefaultUpdateCallback());
        // 启动提醒服务
        startService(new Intent(this, RemindService.class));
    }

    /**
     * The version code and description passed in are not used; the dialog always shows a fixed
     * message.
     */
    class DefaultUpdateCallback implements AndroidUpdateService.UpdateCallback {

        @Override
        public void canUpdateCallback(int latestVersionCode, String updateDescription) {
            new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("应用更新")
                    .setMessage("有新版本了，新版本提供了更多更好的功能，马上使用吧！")
                    .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download link comes from a string resource and is opened with
                            // ACTION_VIEW, normally in a browser.
                            String url = HomeActivity.this.getString(R.string.apkDownloadAddress);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            HomeActivity.this.startActivity(i);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshAccountInfo();
        // Local changes are pushed on every resume with false, while the login-success listener
        // passes true after pulling remote data.
        new SyncToRemoteTask(getBaseContext()).sync(false);
    }

    private void refreshAccountInfo() {
        AccountPreferences accountPrefs = new AccountPreferences(getBaseContext());
        AccountPreferences.Account account = accountPrefs.getAccount();
        // account.login picks the header state. When logged out, the login button and avatar_1 are
        // shown and the name and avatar stop responding to clicks.
        if (account.login) {
            loginButton.setVisibility(View.GONE);
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setClickable(true);
            userAvatarView.setClickable(true);
            userNameView.setText(account.getShowName());
            userAvatarView.setImageResource(R.drawable.avatar_2);
        } else {
            userNameView.setClickable(false);
            userAvatarView.setClickable(false);
            loginButton.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.GONE);
            userAvatarView.setImageResource(R.drawable.avatar_1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the shared Database here ties its lifetime to this screen.
        EventManager.getDefaultManager().unregist(AccountEventCodes.LOGIN_SUCCESS, syncListener);
        Database.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On selecting action bar icons
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts true so that every Back event, including ACTION_UP and repeats, is consumed here;
        // only other keys reach super.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN counts, so holding the key cannot trigger the exit path
            // repeatedly.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    exitApp();
                }
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Time of the last Back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    private void exitApp() {
        // Example: a press at 10000 ms shows the hint and stores 10000. A press at 11500 (1500 ms
        // later) finishes the activity, while one at 12500 (2500 ms later) shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            showToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    public void toRemindList() {
        this.drawerLayout.closeDrawers();
        startActivity(new Intent(getBaseContext(), RemindListActivity.class));
    }

    /**
     * Closes the drawer before opening the login screen; when the user returns, onResume refreshes
     * the header.
     */
    public void login(View view) {
        drawerLayout.closeDrawers();
        startActivity(new Intent(getBaseContext(), LoginActivity.class));
    }

    public void sendFeedback() {
        // ACTION_SENDTO with a mailto: URI limits the choice to email apps. The address, subject
        // and body all come from string resources.
        Uri uriEmail = Uri.parse("mailto:" + this.getString(R.string.feedbackEmail));
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uriEmail);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_text));
        drawerLayout.closeDrawers();
        startActivity(Intent.createChooser(sendIntent, getString(R.string.settings_email)));
    }

    public void evaluate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        drawerLayout.closeDrawers();
        startActivity(Intent.createChooser(intent, getString(R.string.settings_market)));
    }

    public void bluetooth() {
        startActivity(new Intent(getBaseContext(), EnpControllerActivity.class));
    }

    public void aboutUs() {
        this.drawerLayout.closeDrawers();
        startActivity(new Intent(getBaseContext(), AboutUsActivity.class));
    }

    public void checkItemInfo() {
        this.drawerLayout.closeDrawers();
        Intent intent = new Intent(getBaseContext(), CheckItemCategoryListActivity.class);
        // A Class object is Serializable, so CheckItemListActivity itself can travel as the
        // nextActivity extra to the category screen.
        intent.putExtra("nextActivity", CheckItemListActivity.class);
        startActivity(intent);
    }
}
