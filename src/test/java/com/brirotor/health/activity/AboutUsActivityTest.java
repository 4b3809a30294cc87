/*
 * Robolectric tests for the about screen. Tapping each contact row starts an intent, some of them
 * wrapped in a chooser that tap unwraps. Tapping the logo repeatedly shows a snackbar with the
 * push registration id. When the chat app's package is not installed, its group row shows a dialog
 * that offers the store page instead.
 */
package com.brirotor.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.brirotor.health.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Builds the screen from an explicit intent and runs setup, so its rows are laid out and
     * clickable.
     */
    private Activity open() {
        return Robolectric.buildActivity(AboutUsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class)).setup().get();
    }

    /** Taps the row and returns the intent it started, unwrapped from a chooser. */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void rowsOpenMailQqAndSiteAndTheLogoShowsTheRegId() {
        // Registering a package with this name makes the chat app appear installed, so its rows
        // open the chat links directly instead of showing the install dialog.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        Activity about = open();

        Intent mail = tap(about, R.id.email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@health-app.example", mail.getDataString());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000", tap(about, R.id.qq).getDataString());
        assertEquals("http://jq.qq.com/?_wv=1027&k=W7D2OY", tap(about, R.id.qq_qun).getDataString());
        assertEquals("http://www.health-app.example", tap(about, R.id.website).getDataString());

        // One second of idle time comes first, then a tap, 600 ms, a second tap, and a third tap
        // with no wait. The test shows that two taps show no snackbar and the third tap does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        about.findViewById(R.id.logo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        about.findViewById(R.id.logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(about.findViewById(R.id.snackbar_text));
        about.findViewById(R.id.logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = about.findViewById(R.id.snackbar_text);
        // The snackbar text is "RegId:" followed by whatever the push client returns for this
        // context.
        assertEquals("RegId:" + MiPushClient.getRegId(about), snack.getText().toString());
    }

    @Test
    public void withoutQqTheDialogOffersTheStore() {
        Activity about = open();
        // This test installs no chat app package, so tapping the group row shows the install
        // dialog instead of starting a link.
        about.findViewById(R.id.qq_qun).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有安装QQ，现在安装吗？", shadowOf(dialog).getMessage().toString());
        // Agreeing starts the store page through a chooser once the main looper has run its posted
        // work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.tencent.mobileqq", store.getDataString());
    }
}
