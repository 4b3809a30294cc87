package com.dallelio.account;

import com.dallelio.easy.core.Waits;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelio.account.service.AccountService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** What the account tests share: the stand-in server, a logged-in start, and acting on screens. */
abstract class AccountTestSupport {
    static final String USER = "13800138000";
    static final String PASSWORD = "123456";

    StubServer server;
    Application app;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive on OkHttp's threads). */
    static void await(BooleanSupplier condition) {
        Waits.await(condition);
    }

    /** Logs in through the app's AccountService as the seeded user. */
    void login() {
        final boolean[] done = {false};
        new AccountService().login(USER, PASSWORD, new AccountService.AccountLoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        });
        await(() -> done[0]);
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity started, checked to be of that class. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
