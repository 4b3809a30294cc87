/*
 * Launches whatever activity the manifest declares as launcher, under Robolectric, with StubServer
 * answering its requests. It then pumps the main looper for a while and prints the activity class
 * and title. After that it prints the grid's item count, every home menu title with a marker when
 * its red dot would show, and the drawer header. It asserts nothing, so the output is only for
 * reading.
 */
package com.brirotor.health;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): starts the app from the manifest's
 * launcher with the stand-in server running and prints what the home screen shows. Not a test of
 * the suite (its name matches no surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so that requests sent during launch reach it.
        StubServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher match; if the manifest declares none, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The home class is resolved from the manifest entry by name rather than named in code;
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> home = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launcher).setup().get();
        // Twenty rounds of idling plus a 100 ms sleep give about two seconds for answers from
        // other threads to be posted and handled on the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== " + activity.getClass().getName() + ": " + activity.getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gridView);
        System.out.println("grid (" + grid.getAdapter().getItemCount() + " items):");
        // Lists the menus from HomeMenuManager's own list, not from the grid's views, so the
        // red-dot state comes from canShowRedDot.
        for (HomeMenuManager.HomeMenu menu : HomeMenuManager.getInstance().getHomeMenuList()) {
            System.out.println("  " + menu.title + (menu.canShowRedDot(activity) ? "  (red dot)" : ""));
        }
        View login = activity.findViewById(R.id.login_button);
        TextView name = (TextView) activity.findViewById(R.id.username);
        // The header shows either the login button or the user name, so the name is printed only
        // when the button is not visible.
        System.out.println("drawer header: " + (login.getVisibility() == View.VISIBLE ? "login button" : name.getText()));
    }
}
