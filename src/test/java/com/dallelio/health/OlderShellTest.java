/*
 * Exercises the older com.dallelio.health shell against the stub server. It covers the home screen
 * with a stored account, the home grid and drawer targets, the about and clearance calculator
 * screens, and the record sync tasks. Each test starts with an empty Record table and a reset
 * stub. Afterwards every listener in the default EventManager is dropped, so a home screen's sync
 * listener can't react during later tests. Screens are launched from the intents other screens
 * start, through start, which resolves the activity class from the intent's component.
 */
package com.dallelio.health;

import static com.dallelio.easy.core.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallelio.account.AccountPreferences;
import com.dallelio.account.AccountService;
import com.dallelio.checkitem.activity.CheckItemCategoryListActivity;
import com.dallelio.checkitem.activity.CheckRecordListActivity;
import com.dallelio.community.CategoriesActivity;
import com.dallelio.community.ForumActivity;
import com.dallelio.diary.DiaryListActivity;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.event.EventManager;
import com.dallelio.enp.EnpControllerActivity;
import com.dallelio.health.activity.AboutUsActivity;
import com.dallelio.health.remote.Record;
import com.dallelio.health.remote.SyncFromRemoteTask;
import com.dallelio.health.remote.SyncToRemoteTask;
import com.dallelio.health.tools.CcrCalculatorActivity;
import com.dallelio.health.tools.CcrCalculatorResultActivity;
import com.dallelio.healthplan.YsPlanActivity;
import com.dallelio.remind.RemindListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.HomeRoutes;
import stub.server.StubServer;

/** The older shell (com.dallelio.health) on the older HttpUtils shape and the records service. */
@RunWith(RobolectricTestRunner.class)
public class OlderShellTest {
    private StubServer server;
    private Application app;
    private Database db;

    @Before
    public void setUp() {
        server = StubServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        // The local database the sync tasks read and write; it is emptied so record counts start
        // at zero.
        db = new Database(app);
        db.getWritableDatabase().delete("Record", null, null);
    }

    /** The home screen's event-1 sync listener would outlive its test in the static EventManager. */
    @After
    public void dropListeners() throws ReflectiveOperationException {
        // eventMap is private, so reflection is used to reach and empty it on the default manager.
        Field listeners = EventManager.class.getDeclaredField("eventMap");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(EventManager.getDefaultManager())).clear();
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // Class.forName on the component's class name lets an intent captured from another screen
        // be launched directly; setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /** Logs the seeded user in through the older account service; the flag turns true on success. */
    private boolean[] logIn() {
        // A one-slot flag set from the callback, so tests can wait on it; a login failure fails
        // the test with the server's message.
        final boolean[] loggedIn = {false};
        new AccountService().login(app, "13800138000", "123456", new AccountService.AccountCallback() {
            @Override
            public void onSuccess() {
                loggedIn[0] = true;
            }

            @Override
            public void onFailure(String message) {
                fail(message);
            }
        });
        return loggedIn;
    }

    /** The screen the activity started last, checked to be of that class. */
    private static Intent started(Activity activity, Class<?> screen) {
        // Consumes the next started intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsTheStoredAccountAndOpensItsScreens() throws Exception {
        // Stores an account with an empty auth token; the header must mask the number's middle
        // four digits.
        new AccountPreferences(app).setAccount("13800138000", "MTIzNDU2", "", true, null);
        HomeActivity home = (HomeActivity) start(new Intent(app, HomeActivity.class));
        View header = ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("138****8000", ((TextView) header.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.login_button).getVisibility());
        // The wait passes only once the stored token has been filled in, which no code in this
        // test does directly.
        await(() -> new AccountPreferences(app).getAccount().authToken.length() > 0);

        RecyclerView grid = (RecyclerView) home.findViewById(R.id.gridView);
        // The grid is measured and laid out at 1080 by 1920 so view holders exist for the six grid
        // positions clicked below.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        Class<?>[] screens = {ForumActivity.class, CategoriesActivity.class, CheckRecordListActivity.class,
                DiaryListActivity.class, YsPlanActivity.class, CcrCalculatorActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = started(home, screens[i]);
            // The first tile opens forum 1.
            if (i == 0) assertEquals(1L, intent.getLongExtra("forumId", 0));
        }

        NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item's listener the same way a tap in the drawer would.
        drawer.getMenu().performIdentifierAction(R.id.remind_list, 0);
        started(home, RemindListActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.check_item_info, 0);
        started(home, CheckItemCategoryListActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.about_us, 0);
        started(home, AboutUsActivity.class);
        home.bluetooth();
        started(home, EnpControllerActivity.class);
    }

    @Test
    public void oldAboutMailsAndOldCalculatorShowsTheClearance() throws Exception {
        Activity about = start(new Intent(app, AboutUsActivity.class));
        about.findViewById(R.id.email).performClick();
        // The email button starts a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@health-app.example", mail.getDataString());

        Activity calculator = start(new Intent(app, CcrCalculatorActivity.class));
        ((Spinner) calculator.findViewById(R.id.gender_spinner)).setSelection(1);
        ((EditText) calculator.findViewById(R.id.age_text)).setText("60");
        ((EditText) calculator.findViewById(R.id.weight_text)).setText("70");
        // no creatinine yet: no result, the field asks for it
        calculator.findViewById(R.id.calculate).performClick();
        // With the creatinine field empty, no result screen starts and the field shows an error.
        assertNull(shadowOf(calculator).getNextStartedActivity());
        assertEquals("请输入肌酐值", ((EditText) calculator.findViewById(R.id.CCr_text)).getError().toString());
        ((EditText) calculator.findViewById(R.id.CCr_text)).setText("100");
        calculator.findViewById(R.id.calculate).performClick();
        Intent result = started(calculator, CcrCalculatorResultActivity.class);
        // The result screen is built from the started intent and shows the clearance to two
        // decimals.
        assertEquals("58.19 ml/min", ((TextView) start(result).findViewById(R.id.result_text)).getText().toString());
    }

    @Test
    public void aRecreatedHomePullsOnceAtLogin() throws Exception {
        // A first home screen is fully created and destroyed before the second starts, so any
        // listener it left behind would add a second pull after login.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().pause().stop().destroy();
        start(new Intent(app, HomeActivity.class));
        final boolean[] loggedIn = logIn();
        await(() -> loggedIn[0] && db.query(Record.class, "unique_id = ?", new String[]{"seed-record-1"}, null, null).size() == 1);
        // Gives any late duplicate pull time to reach the stub before the count.
        Thread.sleep(500);
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/check_records/get_records")).count());
    }

    @Test
    public void syncTasksPushAndPullTheUsersRecordsWithTheSessionCookie() {
        final boolean[] loggedIn = logIn();
        await(() -> loggedIn[0]);
        Record record = new Record();
        record.unique_id = "old-1";
        record.type = 999;
        record.date = 1700000000;
        record.content = "旧版笔记";
        record.synced = false;
        // An unsynced local row for the push to send.
        db.insert(record);

        new SyncToRemoteTask(app).sync(false);
        Map<String, Map<String, Object>> remote = server.module(HomeRoutes.class).recordsOf(1);
        // The push marks the row as synced, and the stub then holds it by unique_id with its
        // content.
        await(() -> db.query(Record.class, "unique_id = 'old-1' and synced = 1", null, null, null).size() == 1);
        assertEquals("旧版笔记", remote.get("old-1").get("content"));

        new SyncFromRemoteTask(app).sync();
        await(() -> db.query(Record.class, "unique_id = ?", new String[]{"seed-record-1"}, null, null).size() == 1);
        // The pull adds the stub's seed record, so the table holds the pushed row and the pulled
        // one.
        assertEquals(2, db.query(Record.class, null, null, null, null).size());
    }
}
