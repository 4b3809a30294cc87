/*
 * Shared set-up and helpers for the community tests. Before each test it restarts the StubServer
 * with reset state, keeps its CommunityRoutes module in forum and clears the signed-in account, so
 * every test starts logged out with fresh server data. The static helpers sign in by token, build
 * topic intents, and open a topic and wait for its favorite state. Others read the favorite icon's
 * resource, poll until a condition holds, and search the view tree for shown text or list titles.
 */
package com.dallelio.community;

import java.util.function.BooleanSupplier;
import com.dallelio.easy.core.Waits;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.CommunityRoutes;
import stub.server.StubServer;

/** Server and account set-up and the waits and look-ups the community tests share. */
abstract class CommunityTestBase {
    /**
     * The token most tests sign in with; tests that need a different outcome pass another string
     * to login.
     */
    static final String TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    StubServer server;
    CommunityRoutes forum;

    @Before
    public void startServer() {
        // reset() drops the requests and data of an earlier test, which the lastRequest and
        // requests() checks depend on.
        server = StubServer.start().reset();
        forum = server.module(CommunityRoutes.class);
        AccountManager.getInstance().clearAccount();
    }

    /**
     * Replaces the singleton account with one holding only a user name and the given token; it may
     * be called mid-test and affects requests made afterwards.
     */
    static void login(String token) {
        Account account = new Account();
        account.userName = "13800138000";
        account.authToken = token;
        AccountManager.getInstance().setAccount(account);
    }

    static Intent topicIntent(long id, String title) {
        // Carries every extra the topic page is opened with here, with an empty rather than absent
        // image list.
        return new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topicId", id)
                .putExtra("topicTitle", title).putExtra("topicSummary", "摘要").putExtra("topicImages", new ArrayList<String>());
    }

    /** A topic page whose favorite state has come back (markFavorite sets RESULT_OK). */
    static TopicActivity openTopic(Intent intent) throws Exception {
        final TopicActivity a = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        // Waits on the activity's result code rather than on a view.
        waitFor(() -> shadowOf(a).getResultCode() == Activity.RESULT_OK);
        return a;
    }

    static int icon(TopicActivity a) {
        // The resource id the shown drawable was created from, so tests compare it with R.drawable
        // constants.
        return shadowOf(((ImageView) a.findViewById(R.id.favorites)).getDrawable()).getCreatedFromResId();
    }

    /** Idles the main looper until the condition holds (HTTP and AsyncTask answers come from other threads). */
    static void waitFor(BooleanSupplier condition) {
        Waits.await(condition);
    }

    /** The titles the list on screen shows, top down. */
    static List<String> titles(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Reads only children currently laid out; a missing list gives an empty result instead of
        // failing, and rows without a title view are skipped.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The shown view whose text is text, or null. */
    static View findText(View view, String text) {
        // Searches depth-first in child order and returns the first match; the whole text must be
        // equal, and isShown rejects views that are hidden or under a hidden parent.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
