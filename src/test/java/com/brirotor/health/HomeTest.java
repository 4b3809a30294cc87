/*
 * Robolectric tests of the home screen, driven the way the launcher starts it. They check the
 * grid, the drawer, the red dots, auto-login, record sync, the update dialog, push-message clicks
 * and the exit on back. Each test resets StubServer and reaches its home module, HomeRoutes. Tests
 * change that module's version and per-type record maps, and they write Record rows directly
 * through Database. launch() returns only once the app has asked for the Android version, and the
 * awaits poll the main looper until server requests, table rows or views reach the expected state.
 * After each test the static EventManager loses every listener, so a home screen from one test
 * cannot react to events in the next.
 */
package com.brirotor.health;

import static com.dallelio.easy.core.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dallelio.account.LoginActivity;
import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.checkitem.activity.CheckItemCategoryListActivity;
import com.dallelio.checkitem.activity.CheckItemListActivity;
import com.dallelio.checkitem.activity.CheckRecordListActivity;
import com.dallelio.checksheet.SheetListActivity;
import com.dallelio.community.CategoriesActivity;
import com.dallelio.community.FocusTopicActivity;
import com.dallelio.community.ForumActivity;
import com.dallelio.community.TopicActivity;
import com.dallelio.diary.DiaryListActivity;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.event.EventManager;
import com.dallelio.foods.FoodCategoryActivity;
import com.dallelio.health.remote.Record;
import com.dallelio.healthplan.YsPlanActivity;
import com.dallelio.remind.RemindListActivity;
import com.brirotor.health.activity.AboutUsActivity;
import com.brirotor.health.tools.CalculatorListActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.HomeRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The token route accepts this one, while "no-such-token" below is answered with 401.
     */
    private static final String TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    private StubServer server;
    private HomeRoutes home;
    private Application app;
    private Database database;

    @Before
    public void setUp() {
        // reset clears the requests and module state left by an earlier test, because the server
        // is started once per process and shared.
        server = StubServer.start().reset();
        home = server.module(HomeRoutes.class);
        app = RuntimeEnvironment.getApplication();
        database = new Database(app);
        // The sync tests look up rows by unique_id and expect only their own, so leftover rows are
        // removed.
        database.getWritableDatabase().delete("Record", null, null);
    }

    /** The home screen's sync listener would outlive its test in the static EventManager. */
    @After
    public void dropListeners() throws ReflectiveOperationException {
        // The private map is reached by reflection; if the field were renamed, every test would
        // fail here with NoSuchFieldException.
        Field listeners = EventManager.class.getDeclaredField("eventMap");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(EventManager.getDefaultManager())).clear();
    }

    /** Starts the app the way the launcher does. */
    private HomeActivity start() {
        return launch().get();
    }

    private ActivityController<HomeActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Checks that the manifest's launcher entry really is HomeActivity, so that the tests
        // exercise the real entry point.
        assertEquals(HomeActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // Every launch ends only after the version request has reached the server, which the
        // update-dialog test relies on.
        await(() -> server.lastRequest("/util/get_android_version") != null);
        return controller;
    }

    private void storeAccount(String token) {
        Account account = new Account();
        account.userName = "13800138000";
        account.nickname = "肾友小王";
        // Marked as logged in with a token, so that the home screen attempts auto-login at start.
        account.login = true;
        account.authToken = token;
        AccountManager.getInstance().setAccount(account);
    }

    /**
     * Writes a row of type 1 straight to the table with synced false, so that the app's next sync
     * treats it as not yet pushed; deleted true marks it for removal instead.
     */
    private Record localRecord(String uniqueId, boolean deleted) {
        Record record = new Record();
        record.unique_id = uniqueId;
        record.type = 1;
        record.date = 1700000000000L;
        record.content = "{\"0\":\"++\"}";
        record.synced = false;
        record.deleted = deleted;
        database.insert(record);
        return record;
    }

    private Record stored(String uniqueId) {
        List<Record> records = database.query(Record.class, "unique_id = ?", new String[]{uniqueId}, null, null);
        // Returns null when there is no such row, so that awaits can poll for a row to appear or
        // vanish.
        return records.isEmpty() ? null : records.get(0);
    }

    private static View gridItem(HomeActivity activity, int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gridView);
        // Scrolls first so that positions off the 480×800 window get bound. The explicit measure
        // and layout then create the view holders; without them findViewHolderForAdapterPosition
        // returns null.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Robolectric draws no frames: runs the drawer's slide to its end. */
    private static void settle(DrawerLayout drawer) {
        // Ten steps of 100 ms let one second of the drawer's animation pass, and computeScroll
        // moves the drawer along at each step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
    }

    private static Intent next(HomeActivity activity, Class<?> expected) {
        // getNextStartedActivity consumes the intent, so repeated calls check the started screens
        // in order; it throws if none was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theLauncherOpensTheGridTheDrawerAndTheHeader() {
        HomeActivity activity = start();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gridView);
        assertEquals(8, grid.getAdapter().getItemCount());
        View first = gridItem(activity, 0);
        assertEquals("肾病知识", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The first tile shows a red dot on a fresh start and the third does not.
        assertEquals(View.VISIBLE, first.findViewById(R.id.red_dot).getVisibility());
        assertEquals(View.GONE, gridItem(activity, 2).findViewById(R.id.red_dot).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.username).getVisibility());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The toolbar's home item opens the drawer, and back then closes it without finishing the
        // activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());

        // The header's login button is visible because no account is stored.
        activity.findViewById(R.id.login_button).performClick();
        next(activity, LoginActivity.class);
    }

    @Test
    public void eachGridAndDrawerItemOpensItsScreen() {
        HomeActivity activity = start();
        gridItem(activity, 0).performClick();
        Intent forum = next(activity, ForumActivity.class);
        assertEquals(1L, forum.getLongExtra("forumId", 0));
        assertTrue(forum.getBooleanExtra("canNotAddTopic", false));
        assertEquals("知识库", forum.getStringExtra("forumTitle"));
        Class<?>[] screens = {ForumActivity.class, CategoriesActivity.class, CheckRecordListActivity.class,
                SheetListActivity.class, FoodCategoryActivity.class, DiaryListActivity.class, YsPlanActivity.class,
                CalculatorListActivity.class};
        // Starts at 1 because tile 0 was checked above together with its extras.
        for (int i = 1; i < screens.length; i++) {
            gridItem(activity, i).performClick();
            next(activity, screens[i]);
        }

        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation_view);
        // performIdentifierAction acts like a tap on that drawer menu item.
        navigation.getMenu().performIdentifierAction(R.id.remind_list, 0);
        next(activity, RemindListActivity.class);
        navigation.getMenu().performIdentifierAction(R.id.check_item_info, 0);
        assertEquals(CheckItemListActivity.class,
                next(activity, CheckItemCategoryListActivity.class).getSerializableExtra("nextActivity"));
        navigation.getMenu().performIdentifierAction(R.id.focus_topics, 0);
        next(activity, FocusTopicActivity.class);
        navigation.getMenu().performIdentifierAction(R.id.about_us, 0);
        next(activity, AboutUsActivity.class);

        navigation.getMenu().performIdentifierAction(R.id.feedback, 0);
        // Feedback and rating start an intent that carries the real one in EXTRA_INTENT, as a
        // chooser does, so the mail and market intents are unwrapped from it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + app.getString(R.string.feedbackEmail), mail.getDataString());
        assertEquals(app.getString(R.string.settings_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        navigation.getMenu().performIdentifierAction(R.id.evaluate, 0);
        Intent market = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.brirotor.health", market.getDataString());
    }

    @Test
    public void redDotsFollowTheirOnceAndDayRules() throws Exception {
        // Menus 0 and 3 are taken before the launch; clicking their tiles below clears their dots.
        HomeMenuManager.HomeMenu library = HomeMenuManager.getInstance().getHomeMenuList().get(0);
        HomeMenuManager.HomeMenu sheets = HomeMenuManager.getInstance().getHomeMenuList().get(3);
        HomeActivity activity = start();
        gridItem(activity, 0).performClick();
        gridItem(activity, 3).performClick();
        assertFalse(library.canShowRedDot(app));
        assertFalse(sheets.canShowRedDot(app));

        // a DAY dot comes back the next day, a ONCE dot never
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        app.getSharedPreferences("home-menu-red-dot", Context.MODE_PRIVATE).edit()
                .putString("肾病知识-DAY", yesterday).commit();
        assertTrue(library.canShowRedDot(app));
        assertFalse(sheets.canShowRedDot(app));
        assertFalse(HomeMenuManager.getInstance().getHomeMenuList().get(2).canShowRedDot(app));
    }

    @Test
    public void autoLoginRefreshesTheHeaderAndAFailedOneShowsTheLoginButton() {
        storeAccount(TOKEN);
        HomeActivity activity = start();
        TextView name = (TextView) activity.findViewById(R.id.username);
        await(() -> server.lastRequest("/api/v1.0/token") != null);
        // Auto-login first asks the token route, and only its answer makes the header show the
        // stored nickname in place of the login button.
        await(() -> name.getVisibility() == View.VISIBLE && "肾友小王".equals(name.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.login_button).getVisibility());

        storeAccount("no-such-token");
        HomeActivity again = start();
        // The second launch stores a rejected token, so the 401 answer makes the header fall back
        // to the login button.
        await(() -> server.lastRequest("/api/v1.0/token").status() == 401);
        await(() -> again.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLoginEventPullsTheAccountsRecordsAndPushesTheLocalOnes() {
        // The row is written before start, so the sync that follows login has to pull
        // seed-record-1 from the server and push local-1.
        localRecord("local-1", false);
        storeAccount(TOKEN);
        start();
        await(() -> stored("seed-record-1") != null);
        assertEquals("{\"0\":\"+\",\"4\":\"6.5\"}", stored("seed-record-1").content);
        await(() -> stored("local-1").synced);
        assertEquals("{\"0\":\"++\"}", home.recordsOf(1).get("local-1").get("content"));
        assertEquals(0, home.recordsOf(1).get("local-1").get("deleted"));
    }

    @Test
    public void eachReturnPushesTheUnsyncedAndDeletesTheDeletedOnTheServerThenLocally() {
        storeAccount(TOKEN);
        // This local variable hides the field of the same name, so the server's routes are reached
        // through this.home below.
        ActivityController<HomeActivity> home = launch();
        await(() -> stored("seed-record-1") != null);
        Map<String, Object> onServer = new HashMap<>();
        onServer.put("unique_id", "gone-1");
        this.home.recordsOf(1).put("gone-1", onServer);
        localRecord("gone-1", true);
        localRecord("new-1", false);
        // Pausing and resuming triggers the sync again. The deleted row is removed on the server
        // and then locally, and new-1 is pushed and marked synced.
        home.pause().resume();
        await(() -> stored("gone-1") == null && stored("new-1").synced);
        assertNull(this.home.recordsOf(1).get("gone-1"));
        assertEquals(1, this.home.recordsOf(1).get("new-1").get("type"));
    }

    @Test
    public void aFailedPushLeavesTheRecordUnsynced() {
        localRecord("local-2", false);
        start();
        // With no account stored the push is still sent, and the server answers it with 401.
        await(() -> server.lastRequest("/check_records/add_record") != null
                && server.lastRequest("/check_records/add_record").status() == 401);
        // One more idle lets the failure callback run before the check that the row is still
        // unsynced.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored("local-2").synced);
        assertTrue(home.recordsOf(1).get("local-2") == null);
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() {
        start();
        // The default version on the server is not newer, so no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After the version is raised, the second launch shows the dialog, whose positive button
        // opens the download address from the app's resources.
        home.version = 113;
        HomeActivity activity = start();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(app.getString(R.string.apkDownloadAddress), download.getDataString());
    }

    @Test
    public void aTopicPushClickOpensTheTopic() {
        MiPushMessage message = new MiPushMessage();
        message.setNotified(true);
        message.setTitle("透析前后的饮食");
        message.setDescription("少盐少钾");
        Map<String, String> extra = new HashMap<>();
        extra.put("type", "topic");
        extra.put("topic_id", "7");
        extra.put("first_image", "http://dallelio-topic.img.health-app.example/7.png");
        message.setExtra(extra);
        // A broadcast with the receive-message action, addressed to the app's package, reaches its
        // push receiver.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the screen from the application, so the started intent is read from
        // the application's shadow. The topic_id string becomes the long extra 7, and the single
        // image becomes a list of one.
        Intent topic = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(7L, topic.getLongExtra("topicId", 0));
        assertEquals("透析前后的饮食", topic.getStringExtra("topicTitle"));
        assertEquals("少盐少钾", topic.getStringExtra("topicSummary"));
        assertEquals(1, ((List<?>) topic.getSerializableExtra("topicImages")).size());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        HomeActivity activity = start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the toast, and the second press right after it finishes
        // the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
