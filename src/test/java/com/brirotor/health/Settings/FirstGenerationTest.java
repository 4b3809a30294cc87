/*
 * Robolectric tests that drive the old settings list, the app lock code screens and the old
 * account screens against a local stub server. Each step reads the intent a screen just started
 * with shadowOf(...).getNextStartedActivity(), checks its target class, and builds the next
 * activity from that same intent, so extras and flags travel as they would on a device. setUp runs
 * before each test and gives it a reset stub server and an empty local record table, so the record
 * counts asserted later come only from what the test itself does. Network work runs
 * asynchronously, and the tests poll with await until a screen finishes or a toast appears.
 */
package com.brirotor.health.Settings;

import static com.dallelio.easy.core.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.HealthDbAdapter;
import com.brirotor.health.common.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stub.server.LegacyRoutes;
import stub.server.StubServer;

/** The first generation's settings, app lock and old account screens, as the old home would start them. */
@RunWith(RobolectricTestRunner.class)
public class FirstGenerationTest {
    /**
     * The account the stub server accepts with password "123456". After logging in with one local
     * record, the test below expects three records on the server and three in the local table.
     */
    private static final String USER = "13800138000";

    private StubServer server;
    private Application app;
    private HealthDbAdapter db;

    @Before
    public void setUp() {
        // Starts the stub server and resets it, so each test begins from the server's initial data
        // and not from users or records left by an earlier test.
        server = StubServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        db = new HealthDbAdapter(app);
        // The adapter must be opened before any record call, and the table is then emptied so
        // later counts start from zero.
        db.open();
        db.deleteAllRecords();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * ready to click when it is returned.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so calling this twice checks two
     * starts in turn. If nothing was started, the intent is null and the test fails with an
     * exception instead of an assertion.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Closes the cursor once it has been counted, so tests can pass a fetch call straight in
     * without leaking it.
     */
    private int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void settingsRowsAct() {
        Settings settings = start(Settings.class);
        ListView list = (ListView) settings.findViewById(R.id.fragment_settings_list);
        // Row 0 of the settings list opens the old login screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        next(settings, AccountLoginActivity.class);

        // Rows 2 and 3 start a chooser, so the real mail and store intents are read from its
        // EXTRA_INTENT.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@health-app.example", mail.getDataString());
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent rate = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.brirotor.health", rate.getDataString());
    }

    @Test
    public void appLockSetThenAskedOnReturnAndAWrongCodeRefused() {
        // The controller is kept instead of only the activity, because the test later drives
        // Settings through a background and foreground cycle.
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
        ListView list = (ListView) settings.get().findViewById(R.id.fragment_settings_list);
        // Row 1 holds the lock switch, and turning it on starts the code screen for setting a
        // code.
        Switch lock = (Switch) list.getChildAt(1).findViewById(R.id.switch_setting);
        lock.performClick();
        Intent setIntent = next(settings.get(), PasswordAuthorActivity.class);
        PasswordAuthorActivity set = start(PasswordAuthorActivity.class, setIntent);
        // Setting the text alone completes the entry, and the screen finishes with no button
        // press, as the next assertion shows.
        type(set, R.id.account_confirm_password, "1234");
        assertTrue(set.isFinishing());
        // The first entry starts a second instance of the same screen for confirmation and passes
        // the request on to it.
        Intent confirmIntent = next(set, PasswordAuthorActivity.class);
        // Settings hears back once the code is confirmed, not when the first entry closes
        assertTrue((confirmIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        PasswordAuthorActivity confirm = start(PasswordAuthorActivity.class, confirmIntent);
        assertEquals("确认密码", text(confirm, R.id.author_password_title));
        type(confirm, R.id.account_confirm_password, "1234");
        assertTrue(confirm.isFinishing());
        // The result of Settings' original request is delivered by hand as RESULT_CANCELED with no
        // data, and the switch is still expected to be on after it.
        shadowOf(settings.get()).receiveResult(setIntent, Activity.RESULT_CANCELED, null);
        assertTrue(((Switch) list.getChildAt(1).findViewById(R.id.switch_setting)).isChecked());

        // the app goes to the background and comes back
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // A full stop and restart cycle. On resume, Settings starts the code screen in TYPE_OPEN
        // mode to ask for the code.
        settings.pause().stop().restart().start().resume();
        Intent ask = next(settings.get(), PasswordAuthorActivity.class);
        assertEquals(PasswordAuthorActivity.TYPE_OPEN, ask.getIntExtra(PasswordAuthorActivity.EXTRA_TYPE, -1));

        PasswordAuthorActivity open = start(PasswordAuthorActivity.class, ask);
        type(open, R.id.account_confirm_password, "4321");
        // A wrong code keeps the screen open and shows the error view instead of finishing.
        assertFalse(open.isFinishing());
        assertEquals(View.VISIBLE, open.findViewById(R.id.author_password_error).getVisibility());
        type(open, R.id.account_confirm_password, "1234");
        assertTrue(open.isFinishing());
        // The default passed here is true, so the test fails unless the flag was actually stored
        // as false once the right code was entered.
        assertFalse(PreferencesUtils.getBoolean(app, BaseActivity.KEY_BACKGROUND_TO_FOREGROUND, true));
    }

    @Test
    public void loginBacksUpAndRestoresTheRecords() {
        // One local diary record of type 999 exists before login. Afterwards the server and the
        // local table both hold three records, and exactly one of them has type 1.
        db.createRecord(1452000000L, 999, "本机的日记", 77);
        AccountLoginActivity login = start(AccountLoginActivity.class);
        // The about screen opens on top while the login screen keeps its fields, so the test can
        // go on typing into the login screen.
        login.findViewById(R.id.account_about_button).performClick();
        AccountAboutActivity about = start(AccountAboutActivity.class, next(login, AccountAboutActivity.class));
        assertEquals(about.getString(R.string.account_about_text), text(about, R.id.textFragmentText));
        type(login, R.id.account_username, USER);
        type(login, R.id.account_password, "123456");
        login.findViewById(R.id.account_login_button).performClick();
        // Login, backup and restore run asynchronously, so the test polls until the login screen
        // finishes.
        await(login::isFinishing);

        assertEquals(3, server.module(LegacyRoutes.class).recordsOf(USER).size());
        assertEquals(3, count(db.fetchAllRecords()));
        assertEquals(1, count(db.fetchRecordsForType(1)));
        // After a login, the next screen shows the user name and the email kept in the server's
        // profile.
        AccountLoggedInActivity page = start(AccountLoggedInActivity.class, next(login, AccountLoggedInActivity.class));
        assertEquals(USER, text(page, R.id.username_label));
        assertEquals("wang@mail.example", text(page, R.id.email_label));
    }

    @Test
    public void registerChecksTheEmailThenChangePasswordAndLogout() {
        AccountRegisterActivity register = start(AccountRegisterActivity.class);
        type(register, R.id.account_username, "laowang");
        type(register, R.id.account_email, "laowang@mail");
        type(register, R.id.account_password, "abcdef");
        type(register, R.id.account_confirm_password, "abcdef");
        // An address without a domain part is rejected before any request is made: a toast appears
        // and the server never sees a register call.
        register.findViewById(R.id.account_register_button).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/records/register"));

        type(register, R.id.account_email, "laowang@mail.example");
        register.findViewById(R.id.account_register_button).performClick();
        await(register::isFinishing);
        // Looks up the new user by name and password in the server's user store and checks that
        // the submitted email was saved.
        assertEquals("laowang@mail.example", server.users().check("laowang", "abcdef").profile.get("email"));

        AccountLoggedInActivity page = start(AccountLoggedInActivity.class, next(register, AccountLoggedInActivity.class));
        page.findViewById(R.id.account_change_password_button).performClick();
        AccountChangePasswordActivity change = start(AccountChangePasswordActivity.class,
                next(page, AccountChangePasswordActivity.class));
        type(change, R.id.account_old_password, "abcdef");
        // The new password contains +, / and =, so the check below shows these characters reach
        // the server unchanged.
        type(change, R.id.account_password, "a+b/c=1234");
        type(change, R.id.account_confirm_password, "a+b/c=1234");
        change.findViewById(R.id.account_change_password_button).performClick();
        await(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.users().check("laowang", "a+b/c=1234") != null);

        // A local record is created just before logout, so the zero count below shows that logout
        // clears the local table.
        db.createRecord(1452000000L, 999, "本机的日记", 77);
        page.findViewById(R.id.account_logout_button).performClick();
        next(page, AccountLoginActivity.class);
        assertEquals(0, count(db.fetchAllRecords()));
        // The default is true, so the test fails unless logout actually stored the login flag as
        // false.
        assertFalse(app.getSharedPreferences("com.brirotor.health", 0).getBoolean(AccountUtil.hasLoginKey, true));
    }

    @Test
    public void appLockConfirmedWrongStartsOverAndStillAnswersSettings() {
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
        ListView list = (ListView) settings.get().findViewById(R.id.fragment_settings_list);
        // Turns on the lock switch in row 1, which starts the code screen in set mode.
        list.getChildAt(1).findViewById(R.id.switch_setting).performClick();
        PasswordAuthorActivity set = start(PasswordAuthorActivity.class, next(settings.get(), PasswordAuthorActivity.class));
        type(set, R.id.account_confirm_password, "1234");
        PasswordAuthorActivity confirm = start(PasswordAuthorActivity.class, next(set, PasswordAuthorActivity.class));
        // A confirmation that differs from the first entry.
        type(confirm, R.id.account_confirm_password, "5678");
        assertTrue(confirm.isFinishing());
        // A mismatch finishes the confirm screen and starts a fresh TYPE_SET entry instead of
        // storing any code.
        Intent again = next(confirm, PasswordAuthorActivity.class);
        assertEquals(PasswordAuthorActivity.TYPE_SET, again.getIntExtra(PasswordAuthorActivity.EXTRA_TYPE, -1));
        // Settings still hears back once the new entry is confirmed
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    @Test
    public void failedLoginRegisterAndPasswordChangeKeepNoUnconfirmedPassword() {
        // The preferences file where AccountUtil keeps the user name and password.
        SharedPreferences shared = app.getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
        AccountLoginActivity wrong = start(AccountLoginActivity.class);
        type(wrong, R.id.account_username, USER);
        // The wrong password for USER, which the stub server refuses.
        type(wrong, R.id.account_password, "654321");
        wrong.findViewById(R.id.account_login_button).performClick();
        await(() -> "登录失败，请检查用户名和密码".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave no password stored.
        assertFalse(shared.contains(AccountUtil.passwordKey));

        AccountRegisterActivity taken = start(AccountRegisterActivity.class);
        // Registering a name that is already taken fails, and again no password is stored.
        type(taken, R.id.account_username, USER);
        type(taken, R.id.account_email, "wang@mail.example");
        type(taken, R.id.account_password, "abcdef");
        type(taken, R.id.account_confirm_password, "abcdef");
        taken.findViewById(R.id.account_register_button).performClick();
        await(() -> "注册失败，用户名可能已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shared.contains(AccountUtil.passwordKey));

        AccountLoginActivity login = start(AccountLoginActivity.class);
        type(login, R.id.account_username, USER);
        type(login, R.id.account_password, "123456");
        login.findViewById(R.id.account_login_button).performClick();
        await(login::isFinishing);
        // the records service is down while the password is changed: the old one stays the password
        server.host("api.health-records.example", r -> {
            throw new StubServer.Fail(503, "unavailable", "服务暂不可用");
        });
        AccountChangePasswordActivity change = start(AccountChangePasswordActivity.class);
        type(change, R.id.account_old_password, "123456");
        type(change, R.id.account_password, "abcdefg");
        type(change, R.id.account_confirm_password, "abcdefg");
        change.findViewById(R.id.account_change_password_button).performClick();
        await(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // The password change failed, so the stored password is still the old one and the screen
        // stays open.
        assertEquals("123456", shared.getString(AccountUtil.passwordKey, null));
    }
}
