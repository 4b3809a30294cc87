/*
 * Robolectric tests of the community screens, each run against the StubServer and account that
 * CommunityTestBase resets first. A test builds an activity and drives it with clicks, menu items
 * or results. It then waits on the main looper for a screen state and checks the views, the latest
 * toast, the requests the server logged or the data in its CommunityRoutes module. Calling login
 * mid-test swaps the account in AccountManager, so later requests carry the new token while the
 * same screen stays open.
 */
package com.dallelio.community;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dallelio.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest extends CommunityTestBase {
    /**
     * Context for every explicit intent built in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emptyListsShowTheirEmptyText() throws Exception {
        // The wait ends only once the empty-list text is shown, so forum 4 must load with no
        // topics; rows or a failed load would time out.
        final ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, new Intent(app, ForumActivity.class)
                .putExtra("forumId", 4L).putExtra("forumTitle", "饮食心得")).setup().get();
        waitFor(() -> findText(forum.getWindow().getDecorView(), "对不起，暂时没有数据！") != null);

        // A token other than TOKEN; the favorites screen opened under it must load an empty list
        // for its hint text to appear.
        login("0f9e8d7c6b5a49382716a5b4c3d2e1f0");
        final FocusTopicActivity focus = Robolectric.buildActivity(FocusTopicActivity.class,
                new Intent(app, FocusTopicActivity.class)).setup().get();
        waitFor(() -> findText(focus.getWindow().getDecorView(), "可以在知识库或K友圈中收藏文章哦") != null);
    }

    @Test
    public void aFailedListOffersRetry() throws Exception {
        // Started logged out, since the base clears the account, so the first list loads two
        // titles while the favorites list that follows is refused.
        final FocusTopicActivity a = Robolectric.buildActivity(FocusTopicActivity.class,
                new Intent(app, FocusTopicActivity.class)).setup().get();
        waitFor(() -> titles(a).size() == 2);
        a.findViewById(R.id.favorites_button).performClick();
        waitFor(() -> findText(a.getWindow().getDecorView(), "立即重试") != null);
        // The server logged a 401 for the favorites path, so the retry text comes from a refused
        // request, not an empty list.
        assertEquals(401, server.lastRequest("/api/v1.0/topics/favorites").status());
        assertNotNull(findText(a.getWindow().getDecorView(), "加载列表数据失败！"));

        // Signing in only after the failure shows that the retry reads the account at click time:
        // the same screen now gets the one favorite title.
        login(TOKEN);
        findText(a.getWindow().getDecorView(), "立即重试").performClick();
        waitFor(() -> titles(a).equals(asList("低盐饮食要点")));
    }

    @Test
    public void loggedOutTopicPageAsksForLoginAndSendsNothing() throws Exception {
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, topicIntent(8, "透析三年的体会")).setup().get();
        ((EditText) a.findViewById(R.id.reply_text)).setText("好");
        a.findViewById(R.id.reply_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the second assertion sees a new
        // start caused by the favorites click.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.favorites).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Scans the whole request log, so neither the reply nor the favorite toggle may reach the
        // server in any form.
        assertTrue(server.requests().stream().noneMatch(r -> r.method.equals("POST")));
    }

    @Test
    public void blankReplyIsRefusedAndAFailedFavoriteOffersRetry() throws Exception {
        login(TOKEN);
        TopicActivity a = openTopic(topicIntent(8, "透析三年的体会"));
        ((EditText) a.findViewById(R.id.reply_text)).setText("   ");
        a.findViewById(R.id.reply_button).performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/api/v1.0/posts"));

        // Swaps the token on an open screen; the favorite request fails, the icon stays
        // R.drawable.favorites and favoritesOf(1) must not gain topic 8.
        login("expired-token");
        a.findViewById(R.id.favorites).performClick();
        waitFor(() -> findText(a.getWindow().getDecorView(), "操作失败，请重试！") != null);
        assertEquals(R.drawable.favorites, icon(a));
        assertFalse(forum.favoritesOf(1).contains(8L));
    }

    @Test
    public void refusedTopicKeepsTheScreenAndRetries() throws Exception {
        login(TOKEN);
        final AddTopicActivity a = Robolectric.buildActivity(AddTopicActivity.class,
                new Intent(app, AddTopicActivity.class).putExtra("forumId", 2L)).setup().get();
        ((EditText) a.findViewById(R.id.content)).setText("没有标题");
        shadowOf(a).clickMenuItem(R.id.publish);
        waitFor(() -> findText(a.getWindow().getDecorView(), "重试") != null);
        assertEquals(400, server.lastRequest("/api/v1.0/topics").status());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.title)).setText("补上标题");
        findText(a.getWindow().getDecorView(), "重试").performClick();
        waitFor(a::isFinishing);
        assertEquals("补上标题", forum.topic(10).title);
    }

    @Test
    public void addTopicNeedsAForum() {
        // Without a forumId extra, setup alone must show a toast and finish the activity.
        AddTopicActivity a = Robolectric.buildActivity(AddTopicActivity.class, new Intent(app, AddTopicActivity.class)).setup().get();
        assertEquals("参数错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void eightPicturesAtMost() throws Exception {
        final AddTopicActivity a = Robolectric.buildActivity(AddTopicActivity.class,
                new Intent(app, AddTopicActivity.class).putExtra("forumId", 2L)).setup().get();
        // Granted before the click so the photo button goes straight to the picker.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.add_photo).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(8, pick.intent.getIntExtra("count", 0));
        ArrayList<String> eight = new ArrayList<>();
        for (int i = 0; i < 8; i++) eight.add("/sdcard/DCIM/p" + i + ".jpg");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", eight));
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.images_grid_view);
        // With 8 pictures the grid holds exactly 8 items.
        assertEquals(8, grid.getAdapter().getItemCount());

        grid.getChildAt(0).findViewById(R.id.delete_button).performClick();
        // After one picture is removed the grid holds 7 pictures plus one more item, so that extra
        // item is shown only while fewer than 8 are chosen.
        assertEquals(7 + 1, grid.getAdapter().getItemCount());
    }
}
