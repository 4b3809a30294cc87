/*
 * Runs the older account fragments, each hosted alone in a bare FragmentActivity, against the same
 * stub server. Here the stored account is read through AccountPreferences rather than
 * AccountManager. The first test chains login, password change, logout and register, each in a new
 * host, so every step depends on the state the previous step left on the device and on the server.
 * The second test detaches fragments before their network answers arrive, to check that the
 * answers still update the stored account without closing any host.
 */
package com.dallelio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older account flow: the root fragments on the root AccountService and the records service. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountTest extends AccountTestSupport {

    /** No screen adds the root fragments: each is shown alone. */
    private static FragmentActivity show(Fragment fragment) {
        // The bare FragmentActivity supplies only the content container, which the fragment fills.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist as soon as this returns
        // and can be typed into.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void rootFragmentsLogInChangeThePasswordLogOutAndRegister() {
        AccountPreferences prefs = new AccountPreferences(app);
        FragmentActivity login = show(new LoginFragment());
        type(login, R.id.account_username, USER);
        type(login, R.id.account_password, PASSWORD);
        click(login, R.id.login_button);
        await(login::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        String token = prefs.getAccount().authToken;
        assertSame(server.users().find(USER), server.users().byToken(token));

        FragmentActivity change = show(new ChangePasswordFragment());
        type(change, R.id.account_old_password, "wrong!");
        type(change, R.id.account_new_password, "abcdef");
        type(change, R.id.account_confirm_new_password, "abcdef");
        click(change, R.id.change_password_button);
        // The error is asserted with no await, so the old password is checked synchronously before
        // any request is sent.
        assertEquals("旧密码错误！", error(change, R.id.account_old_password).toString());
        type(change, R.id.account_old_password, PASSWORD);
        click(change, R.id.change_password_button);
        await(change::isFinishing);
        // The new password reached the server, so the login password used below is no longer the
        // seeded one.
        assertEquals("abcdef", server.users().find(USER).password);

        FragmentActivity info = show(new AccountInfoFragment());
        assertEquals(USER, text(info, R.id.username).toString());
        assertEquals("wang@mail.example", text(info, R.id.email).toString());
        click(info, R.id.logout_button);
        // Logout asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(info::isFinishing);
        assertFalse(prefs.getAccount().isValid());
        // After logout the server no longer resolves the old token, and the local account is
        // invalid.
        assertNull(server.users().byToken(token));

        FragmentActivity register = show(new RegisterFragment());
        type(register, R.id.phone, "13900000000");
        type(register, R.id.account_password, "654321");
        type(register, R.id.account_confirm_password, "654321");
        click(register, R.id.register_button);
        await(register::isFinishing);
        // Registration logs straight in, and the phone number becomes the stored user name.
        assertEquals("自动登录成功！", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.users().check("13900000000", "654321"));
        assertEquals("13900000000", prefs.getAccount().userName);
    }

    /** The user leaves the screen: the fragment is detached before its answer comes. */
    private static void leave(FragmentActivity host) {
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
    }

    @Test
    public void aLoginErrorClosedWithBackGivesTheButtonsBackAndLateAnswersCloseNothing() {
        AccountPreferences prefs = new AccountPreferences(app);
        FragmentActivity login = show(new LoginFragment());
        type(login, R.id.account_username, USER);
        type(login, R.id.account_password, "wrong!");
        click(login, R.id.login_button);
        // A failed login here shows an alert dialog, not a toast, so the wait is on the dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Idling runs the cancel listener, which makes the login and register buttons visible
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_button).getVisibility());

        type(login, R.id.account_password, PASSWORD);
        click(login, R.id.login_button);
        // The fragment is removed right after the click, so its answer arrives while it is
        // detached.
        leave(login);
        await(() -> prefs.getAccount().isValid());
        // The account is stored even though the fragment was gone, but the detached fragment did
        // not finish the host.
        assertFalse(login.isFinishing());

        FragmentActivity change = show(new ChangePasswordFragment());
        type(change, R.id.account_old_password, PASSWORD);
        type(change, R.id.account_new_password, "abcdef");
        type(change, R.id.account_confirm_new_password, "abcdef");
        click(change, R.id.change_password_button);
        leave(change);
        // The locally stored password changes to this expected value, while the server holds the
        // new password as typed.
        await(() -> "YWJjZGVm".equals(prefs.getAccount().password));
        assertEquals("abcdef", server.users().find(USER).password);
    }
}
