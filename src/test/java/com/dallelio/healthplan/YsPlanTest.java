/*
 * Tests the health-plan web page screen and the reminder broadcast receiver on Robolectric,
 * against a stub HTTP server and the shadow alarm and notification managers. The first test starts
 * the screen, drives the two JavaScript bridge objects it registers on its WebView, signs an
 * account in, and checks the daily alarms scheduled from the reminders the stub server returns for
 * that account. The second test sends reminder broadcasts straight to the receiver and replays
 * each notification's tap to check the page URL it opens. Each test gets a reset server, no
 * signed-in account and a fresh alarm shadow from setUp.
 */
package com.dallelio.healthplan;

import static com.dallelio.easy.core.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.core.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.RemindsRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YsPlanTest {

    /**
     * Placed on the signed-in account, then expected back both from the auth bridge and in the
     * credentials of the reminders request.
     */
    private static final String TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // The server is reset after starting so each test begins from the stub's default data,
        // whatever an earlier test added or renamed.
        server = StubServer.start();
        server.reset();
        // Clearing the account makes the auth bridge report no token until a test signs in.
        AccountManager.getInstance().clearAccount();
        // The shadow records every alarm set through the platform AlarmManager, so the tests can
        // read type, interval and pending intent.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private YsPlanActivity start(Intent intent) {
        // setup() runs the activity through create, start and resume.
        YsPlanActivity activity = Robolectric.buildActivity(YsPlanActivity.class, intent).setup().get();
        // Idling the main looper lets work posted during startup, such as the page load, run
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The time is fixed at 07:30; the notification test only depends on key_id, key and title.
     */
    private static Remind remind(int keyId, String key, String title) {
        Remind remind = new Remind();
        remind.key_id = keyId;
        remind.key = key;
        remind.title = title;
        remind.time = "07:30";
        return remind;
    }

    @Test
    public void planPageGetsItsBridgesAndLoadsTheAccountsReminds() throws Exception {
        // as the home grid starts it
        YsPlanActivity activity = start(new Intent(app, YsPlanActivity.class));
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // Started without a reminder extra, the screen loads the base page with no fragment;
        // compare the "#key" form in the second test.
        assertEquals("https://bbs.remindapp.example/static/plan", shadowOf(webView).getLastLoadedUrl());
        // The shadow returns the objects registered under the bridge names "auth" and "service".
        YsPlanActivity.AuthInterface auth = (YsPlanActivity.AuthInterface) shadowOf(webView).getJavascriptInterface("auth");
        YsPlanActivity.ServiceInterface service =
                (YsPlanActivity.ServiceInterface) shadowOf(webView).getJavascriptInterface("service");
        // No account is signed in yet, so the token is null.
        assertNull(auth.getToken());
        assertEquals(SystemUtils.getAppUserId(app), auth.getAppUserId());

        service.onTitleChanged("每日锻炼");
        // The title only shows after the looper idles, so the bridge posts the change to the main
        // thread rather than applying it inside the call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("每日锻炼", activity.getSupportActionBar().getTitle().toString());

        // Signing in after the page is up, then getting the token back, shows getToken reads the
        // current account on each call.
        AccountManager.getInstance().setAccount(new Account("13800138000", "", true, TOKEN));
        assertEquals(TOKEN, auth.getToken());
        // An entry with an empty time is appended to the account's stub list; it must not produce
        // an alarm.
        Map<String, Object> bad = new LinkedHashMap<>();
        bad.put("title", "无时间");
        bad.put("key", "none");
        bad.put("time", "");
        bad.put("key_id", 103);
        server.module(RemindsRoutes.class).reminds("user:13800138000").add(bad);
        service.onRemindChanged();
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, idling the looper so results
        // of the background load are delivered; it stops at the first scheduled alarm.
        for (int i = 0; i < 100 && alarms.getScheduledAlarms().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // one daily alarm per plan reminder with a valid time, keyed by key_id
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly two alarms even though a third entry was added, so the entry with the empty time
        // was skipped.
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Remind remind = (Remind) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("remind");
            // The pending intent's request code equals the reminder's key_id.
            assertEquals(remind.key_id, shadowOf(alarm.operation).getRequestCode());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertTrue(remind.key.equals("baduanjin") || remind.key.equals("walk"));
        }
        // The token travels as the second element of the request's basic-auth credentials.
        assertEquals(TOKEN, server.lastRequest("/api/v1.0/reminds").basicAuth()[1]);

        // the page renames a reminder: its alarm carries the new title from the next load on
        server.module(RemindsRoutes.class).reminds("user:13800138000").get(1).put("title", "快走");
        service.onRemindChanged();
        await(() -> alarms.getScheduledAlarms().stream().anyMatch(alarm -> "快走".equals(
                ((Remind) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("remind")).title)));
        // The count stays at two, so a reload replaces the existing alarms rather than adding to
        // them.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void eachPlanNotificationOpensThePlanAtItsReminder() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Broadcasts go directly to the receiver, as a fired alarm would deliver them, without
        // scheduling anything.
        for (Remind remind : new Remind[]{remind(101, "baduanjin", "八段锦"), remind(102, "walk", "散步")}) {
            Intent alarm = new Intent(app, RemindReceiver.class).putExtra("remind", remind);
            app.sendBroadcast(alarm);
        }
        // Broadcast delivery happens on the main looper, so it must idle before the notifications
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Notification ids equal the reminders' key_id values, 101 and 102, so two reminders give
        // two separate notifications.
        Notification first = shadowOf(nm).getNotification(101);
        Notification second = shadowOf(nm).getNotification(102);
        // The title is embedded in a fixed sentence.
        assertEquals("主人，该做八段锦锻炼了！", shadowOf(first).getContentText().toString());
        assertEquals("主人，该做散步锻炼了！", shadowOf(second).getContentText().toString());

        // Replays a tap by starting the screen with the intent saved in the notification's content
        // PendingIntent; the page URL gains "/#" plus the reminder key.
        YsPlanActivity plan = start(shadowOf(first.contentIntent).getSavedIntent());
        assertEquals("https://bbs.remindapp.example/static/plan/#baduanjin",
                shadowOf((WebView) plan.findViewById(R.id.web_view)).getLastLoadedUrl());
        plan = start(shadowOf(second.contentIntent).getSavedIntent());
        assertEquals("https://bbs.remindapp.example/static/plan/#walk",
                shadowOf((WebView) plan.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
