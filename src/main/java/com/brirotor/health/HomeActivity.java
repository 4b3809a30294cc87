/*
 * Home screen of the app: a two-column grid of feature tiles from HomeRecyclerViewAdapter, plus a
 * navigation drawer whose header shows the login state and whose items open other screens.
 * onCreate wires the views, registers a listener that runs both sync tasks whenever LOGIN_SUCCESS
 * fires, attempts auto-login, initialises reminders, checks for an update and starts
 * RemindService. onDestroy undoes the registration and closes the Database. Each onResume redraws
 * the drawer header from AccountManager, pushes local changes with sync(false) and rebinds the
 * grid. The toolbar home button toggles the drawer, and Back closes the drawer or, when pressed
 * twice within 2 seconds, finishes the activity.
 */
package com.brirotor.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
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

import com.brirotor.health.activity.AboutUsActivity;
import com.brirotor.health.remote.SyncFromRemoteTask;
import com.brirotor.health.remote.SyncToRemoteTask;
import com.brirotor.health.service.AndroidUpdateService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.account.AccountEventCodes;
import com.dallelio.account.AccountInfoActivity;
import com.dallelio.account.LoginActivity;
import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.account.service.AccountService;
import com.dallelio.checkitem.activity.CheckItemCategoryListActivity;
import com.dallelio.checkitem.activity.CheckItemListActivity;
import com.dallelio.community.FocusTopicActivity;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.DividerGridItemDecoration;
import com.dallelio.easy.core.EasyActivity;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.event.Event;
import com.dallelio.easy.core.event.EventListener;
import com.dallelio.easy.core.event.EventManager;
import com.dallelio.remind.RemindService;
import com.dallelio.remind.RemindListActivity;
import com.dallelio.remind.RemindUtils;

public class HomeActivity extends EasyActivity {
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private HomeRecyclerViewAdapter recyclerViewAdapter;
    private ImageView userAvatarView;
    private View loginButton;
    private TextView userNameView;
    /**
     * Time in milliseconds of the last Back press that showed the exit toast. Starting at 0 means
     * the first press always shows the toast, because the current time minus 0 is far above 2000.
     */
    private long exitTime = 0;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private EventListener<Object> syncListener;

    @Override
    protected void initToolbar(Toolbar toolbar, ActionBar supportActionBar) {
        super.initToolbar(toolbar, supportActionBar);
        // Shows the up arrow. onOptionsItemSelected treats its android.R.id.home click as the
        // drawer toggle rather than navigating up.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout=findView(R.id.drawer_layout);
        recyclerView=(RecyclerView) findViewById(R.id.gridView);
        recyclerViewAdapter=new HomeRecyclerViewAdapter(this);
        recyclerView.setAdapter(recyclerViewAdapter);
        GridLayoutManager layout=new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layout);
        // Draws grid_divider between the cells of the two-column grid.
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this, ResourcesCompat.getDrawable(getResources(), R.drawable.grid_divider, null)));
        NavigationView navigationView=findView(R.id.navigation_view);
        // The header is inflated at runtime, so its views must be looked up on headerView and not
        // through the activity's findView.
        View headerView = navigationView.inflateHeaderView(R.layout.navigation_header);
        userAvatarView=(ImageView) headerView.findViewById(R.id.user_avatar);
        loginButton=headerView.findViewById(R.id.login_button);
        userNameView =(TextView)headerView.findViewById(R.id.username);
        // Shared by the avatar and the name. refreshAccountInfo makes both unclickable while
        // logged out, so this listener only fires for a logged-in account.
        View.OnClickListener userInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), AccountInfoActivity.class);
                startActivity(intent);
            }
        };
        userAvatarView.setOnClickListener(userInfoListener);
        userNameView.setOnClickListener(userInfoListener);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(v);
            }
        });
        // A null tint list keeps the menu icons in their own colours instead of the drawer's
        // default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.remind_list:
                        toRemindList();
                        break;
                    case R.id.check_item_info:
                        checkItemInfo();
                        break;
                    case R.id.focus_topics:
                        showFocusTopics();
                        break;
                    case R.id.feedback:
                        sendFeedback();
                        break;
                    case R.id.evaluate:
                        evaluate();
                        break;
                    case R.id.about_us:
                        aboutUs();
                        break;
                    default:
                }

                // Returns true for every id, including unmatched ones, so the drawer always marks
                // the tapped item as handled.
                return true;
            }
        });

        // Runs on each LOGIN_SUCCESS event: it first pulls remote data, then pushes local data
        // with sync(true), whereas onResume pushes with sync(false).
        syncListener = new EventListener<Object>() {
            @Override
            public void onEvent(Event<Object> event) {
                SyncFromRemoteTask syncFromRemoteTask = new SyncFromRemoteTask(getBaseContext());
                syncFromRemoteTask.sync();

                SyncToRemoteTask syncToRemoteTask = new SyncToRemoteTask(getBaseContext());
                syncToRemoteTask.sync(true);
            }
        };
        // This registration lasts until onDestroy removes it.
        EventManager.getDefaultManager().regist(AccountEventCodes.LOGIN_SUCCESS, syncListener);

        AccountService accountService = new AccountService();
        // The callbacks only switch between the login button and the name. The avatar and
        // clickability are set by refreshAccountInfo, which onResume runs.
        accountService.autoLogin(new AccountService.AccountLoginCallback() {
            @Override
            public void onSuccess() {
                loginButton.setVisibility(View.GONE);
                // onSuccess relies on AccountManager already holding the auto-logged-in account.
                Account account = AccountManager.getInstance().getAccount();
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(account.getShowName());
            }

            @Override
            public void onFailure(Exception e) {
                loginButton.setVisibility(View.VISIBLE);
                userNameView.setVisibility(View.GONE);
            }
        });
        RemindUtils.init(getBaseContext());
        AndroidUpdateService androidUpdateService=new AndroidUpdateService();
        androidUpdateService.checkUpdate(getBaseContext(), new DefaultUpdateCallback());
        startService(new Intent(this, RemindService.class));
    }

    private void showFocusTopics() {
        Intent intent = new Intent(getBaseContext(), FocusTopicActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from LoginActivity or AccountInfoActivity, so the header
        // picks up a login or logout made there.
        refreshAccountInfo();
        SyncToRemoteTask syncToRemoteTask=new SyncToRemoteTask(getBaseContext());
       syncToRemoteTask.sync(false);
        // Rebinds every tile so canShowRedDot is evaluated again, which hides a dot that makeShown
        // recorded when the user opened that tile.
        recyclerViewAdapter.notifyDataSetChanged();
    }

    private void refreshAccountInfo(){
        Account account = AccountManager.getInstance().getAccount();
        // Logged in: the name and avatar become clickable, and the login button is hidden.
        if (account.login) {
            loginButton.setVisibility(View.GONE);
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setClickable(true);
            userAvatarView.setClickable(true);
            userNameView.setText(account.getShowName());
            // A blank avatar URL falls back to avatar_2; a logged-out user gets avatar_1 instead.
            if(StringUtils.isNotBlank(account.avatar)) {
                ImageLoader.getInstance().displayImage(account.avatar, userAvatarView);
            } else {
                userAvatarView.setImageResource(R.drawable.avatar_2);
            }
        } else {
            userNameView.setClickable(false);
            userAvatarView.setClickable(false);

            loginButton.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.GONE);
            userAvatarView.setImageResource(R.drawable.avatar_1);
        }
    }

    public void toRemindList(){
        // The drawer is closed before launching, so it is shut when the user comes back.
        drawerLayout.closeDrawers();
        Intent intent=new Intent(getBaseContext(), RemindListActivity.class);
        startActivity(intent);

    }

    public void login(View view){
        drawerLayout.closeDrawers();
        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        startActivity(intent);
    }

    public void sendFeedback(){
        // A mailto URI with ACTION_SENDTO limits the chooser to email apps. The address, subject
        // and body all come from string resources.
        Uri uriEmail = Uri.parse("mailto:" + getString(R.string.feedbackEmail));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uriEmail);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_text));
        drawerLayout.closeDrawers();
        startActivity(Intent.createChooser(intent, getString(R.string.settings_email)));
    }

    public void evaluate(){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        drawerLayout.closeDrawers();
        startActivity(Intent.createChooser(intent, getString(R.string.settings_market)));
    }
    public void aboutUs(){
        drawerLayout.closeDrawers();
        Intent intent=new Intent(getBaseContext(), AboutUsActivity.class);
        startActivity(intent);
    }

    public void checkItemInfo(){
        drawerLayout.closeDrawers();
        Intent intent = new Intent(getBaseContext(),
                CheckItemCategoryListActivity.class);
        // Passes CheckItemListActivity's Class object as a Serializable extra under
        // "nextActivity".
        intent.putExtra("nextActivity", CheckItemListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous listener refers to this activity, so it is removed here to keep the event
        // manager from calling a destroyed activity.
        EventManager.getDefaultManager().unregist(AccountEventCodes.LOGIN_SUCCESS, syncListener);
        Database.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        // android.R.id.home is the up arrow enabled in initToolbar.
        if(item.getItemId()== android.R.id.home) {

            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
            result=true;
        }else{
            result=super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // result stays true for every Back event, including ACTION_UP and repeats, so Back never
        // reaches the default handling that would finish the activity.
        boolean result=true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down counts, so holding Back does not close the drawer and then
            // start exiting.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    exitApp();
                }
            }
        }else{
            result=super.dispatchKeyEvent(event);
        }
        return result;
    }

    private void exitApp(){
        // Example: with exitTime 0, a press at t=10000 shows the toast and sets exitTime to 10000.
        // A second press at 11500 gives 1500, which is not above 2000, so the activity finishes. A
        // press at 12500 would show the toast again instead.
        if ((System.currentTimeMillis() - exitTime) > 2000){
            showToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Shows a two-button update dialog with fixed text whenever AndroidUpdateService reports that
     * an update is available.
     */
    class DefaultUpdateCallback implements AndroidUpdateService.UpdateCallback {
        @Override
        public void canUpdateCallback(int newVersion, String updateMessage) {
            new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("应用更新")
                    .setMessage("有新版本了，新版本提供了更多更好的功能，马上使用吧！")
                    .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the apkDownloadAddress string resource
                            // with ACTION_VIEW, leaving the download to whichever app handles that
                            // URL.
                            String url=getString(R.string.apkDownloadAddress);
                            Intent intent=new Intent(Intent.ACTION_VIEW);
                            Uri uri=Uri.parse(url);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
