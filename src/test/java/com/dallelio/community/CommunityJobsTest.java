/*
 * Robolectric tests that drive the community screens against a stub server: forum and category
 * lists, posting a topic with a picture, the topic page with replies and favorites, sharing, the
 * focus list and the reply screen. Each test builds an activity from an intent and acts through
 * its views, menu items or delivered results. It waits with the inherited waitFor, then checks
 * both the screen (titles, icon) and the stub's data through forum and server. Login state is set
 * per test with login(TOKEN); tests that never call it run logged out.
 */
package com.dallelio.community;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.dallelio.account.LoginActivity;
import com.dallelio.community.view.TopicListFragment;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stub.server.CommunityRoutes;
import stub.server.OssRoutes;

@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest extends CommunityTestBase {
    /**
     * The application context used to build intents, grant permissions and register packages.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "h240dp")
    public void knowledgeBaseListsTopicsLoadsMoreAndRefreshes() throws Exception {
        Intent intent = new Intent(app, ForumActivity.class).putExtra("forumId", 1L)
                .putExtra("canNotAddTopic", true).putExtra("forumTitle", "知识库");
        final ForumActivity a = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // The first page holds five topics plus one more adapter item; each scroll to the end
        // loads further, first to seven topics and then to the one with the awaited title.
        waitFor(() -> list.getAdapter().getItemCount() == 5 + 1);
        assertEquals("运动适量", titles(a).get(0));
        assertEquals("知识库", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.GONE, a.findViewById(R.id.right_action_button).getVisibility());

        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 7 + 1);
        list.scrollBy(0, 10000);
        waitFor(() -> titles(a).contains("慢性肾病的五个分期"));

        // Renaming topic 7 in the stub and refreshing shows that the first row comes from a new
        // fetch.
        forum.topic(7).title = "适量运动";
        ((TopicListFragment) a.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        list.scrollToPosition(0);
        waitFor(() -> titles(a).get(0).equals("适量运动"));
    }

    @Test
    public void categoriesShowHotTopicsAndForumsThatOpenTheirList() throws Exception {
        final CategoriesActivity a = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent(app, CategoriesActivity.class)).setup().get();
        waitFor(() -> titles(a).equals(asList("透析三年的体会", "移植后第一年")));
        // The hot tab is selected on opening and lists hot topics; the categories button switches
        // the list to forums.
        assertTrue(((CheckedTextView) a.findViewById(R.id.hot_button)).isChecked());

        a.findViewById(R.id.categories_button).performClick();
        waitFor(() -> titles(a).equals(asList("病友交流", "饮食与生活")));
        ListView forums = (ListView) a.findViewById(R.id.forumListView);
        forums.getChildAt(1).performClick();
        // Clicking the second forum row starts ForumActivity with that forum's id and title.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ForumActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3L, opened.getLongExtra("forumId", 0));
        assertEquals("肾移植", opened.getStringExtra("forumTitle"));
    }

    @Test
    public void newTopicWithAPictureGoesToOssAndShowsInTheForum() throws Exception {
        final ForumActivity f = Robolectric.buildActivity(ForumActivity.class, new Intent(app, ForumActivity.class)
                .putExtra("forumId", 2L).putExtra("forumTitle", "透析交流")).setup().get();
        View add = f.findViewById(R.id.right_action_button);
        add.performClick();
        // Logged out, the add button starts the login screen with a plain start; after login the
        // same button starts AddTopicActivity for a result.
        assertEquals(LoginActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        login(TOKEN);
        add.performClick();
        ShadowActivity.IntentForResult addTopic = shadowOf(f).getNextStartedActivityForResult();

        final AddTopicActivity a = Robolectric.buildActivity(AddTopicActivity.class, addTopic.intent).setup().get();
        ((EditText) a.findViewById(R.id.title)).setText("我的透析日记");
        ((EditText) a.findViewById(R.id.content)).setText("今天一切顺利。");
        // Permissions are granted before the photo button is clicked, so the picker can start;
        // waitFor covers a start that happens after the click returns.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.add_photo).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Copies a PNG from the project's resources, so the upload carries real image bytes.
        File photo = File.createTempFile("photo", ".png");
        Files.copy(Paths.get("src/main/res/drawable/add_photo.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> picked = new ArrayList<>(asList(photo.getPath()));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        shadowOf(a).clickMenuItem(R.id.publish);
        waitFor(a::isFinishing);
        CommunityRoutes.Topic topic = forum.topic(10);
        assertEquals("我的透析日记", topic.title);
        // The leading .* is greedy, so with several images this captures the src of the last img
        // tag in the content.
        String url = topic.content.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1");
        assertTrue(url, url.startsWith("http://dallelio-topic.img.health-app.example/"));
        // Drops the host (the nine characters of ".example/" and everything before them) and any
        // "!" suffix, leaving the object key in the dallelio-topic bucket.
        String key = url.substring(url.indexOf(".example/") + 9).replaceAll("!.*$", "");
        assertTrue(server.module(OssRoutes.class).get("dallelio-topic", key).data.length > 0);

        // Passing the add screen's result code back to the forum makes it reload, with the new
        // topic listed first.
        shadowOf(f).receiveResult(addTopic.intent, shadowOf(a).getResultCode(), null);
        waitFor(() -> titles(f).equals(asList("我的透析日记", "透析三年的体会")));
    }

    @Test
    public void topicPageTakesAReplyAndReloads() throws Exception {
        login(TOKEN);
        TopicActivity a = openTopic(topicIntent(8, "透析三年的体会"));
        WebView web = (WebView) a.findViewById(R.id.web_view);
        String page = "http://bbs.community-demo.example/api/v1.0/view_topic/8";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Loading about:blank means that finding the topic URL again below proves the page was
        // reloaded after the reply.
        web.loadUrl("about:blank");

        EditText reply = (EditText) a.findViewById(R.id.reply_text);
        reply.setText("我也透析三年了");
        a.findViewById(R.id.reply_button).performClick();
        waitFor(() -> "发表回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reply clears the input field.
        assertEquals("", reply.getText().toString());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The \A delimiter makes next() return the whole response, which is expected to contain
        // the new reply.
        try (Scanner s = new Scanner(new java.net.URL(page).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("我也透析三年了"));
        }
    }

    @Test
    public void favoriteIconTogglesTheStateTheServerKeeps() throws Exception {
        login(TOKEN);
        final TopicActivity a = openTopic(topicIntent(3, "低盐饮食要点"));
        // Topic 3 starts as a favorite, shown by favorites_2; a click removes it on the server
        // (empty list) and switches to the favorites icon, and a second click restores both.
        assertEquals(R.drawable.favorites_2, icon(a));
        a.findViewById(R.id.favorites).performClick();
        waitFor(() -> icon(a) == R.drawable.favorites);
        assertEquals(new ArrayList<Long>(), forum.favoritesOf(1));
        a.findViewById(R.id.favorites).performClick();
        waitFor(() -> icon(a) == R.drawable.favorites_2);
        assertEquals(asList(3L), forum.favoritesOf(1));
    }

    @Test
    public void shareSendsTheSharedTopicPageToWeChat() throws Exception {
        // Registers an installed package with this name on the shadow package manager, and clears
        // lastReq so only this test's request is read.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        WXAPIFactory.lastReq = null;
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, topicIntent(8, "透析三年的体会")).setup().get();
        shadowOf(a).clickMenuItem(R.id.share);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog item is expected to send a session-scene request whose web page is the
        // shared_topic URL, distinct from the view_topic URL the page itself loads.
        shadowOf(dialog).clickOnItem(0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals("http://bbs.community-demo.example/api/v1.0/shared_topic/8", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("透析三年的体会", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void focusTopicsListFavoritesAndPushedAndFollowTheTopicPage() throws Exception {
        login(TOKEN);
        final FocusTopicActivity a = Robolectric.buildActivity(FocusTopicActivity.class,
                new Intent(app, FocusTopicActivity.class)).setup().get();
        // The focus screen opens on the favorites tab; the pushed tab lists other topics.
        waitFor(() -> titles(a).equals(asList("低盐饮食要点")));
        a.findViewById(R.id.pushed_button).performClick();
        waitFor(() -> titles(a).equals(asList("尿蛋白是怎么回事", "透析三年的体会")));

        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        // The second pushed row opens topic 8 for a result; favoriting it there and passing the
        // result back makes the favorites tab list it ahead of topic 3.
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(8L, open.intent.getLongExtra("topicId", 0));
        final TopicActivity topic = openTopic(open.intent);
        topic.findViewById(R.id.favorites).performClick();
        waitFor(() -> icon(topic) == R.drawable.favorites_2);
        shadowOf(a).receiveResult(open.intent, shadowOf(topic).getResultCode(), null);

        a.findViewById(R.id.favorites_button).performClick();
        waitFor(() -> titles(a).equals(asList("透析三年的体会", "低盐饮食要点")));
    }

    @Test
    public void replyScreenPostsAReply() throws Exception {
        login(TOKEN);
        // postId 0 is sent with the reply to topic 9; the posted text is expected as the last
        // post, and the screen finishes with RESULT_OK.
        Intent intent = new Intent(app, ReplyActivity.class).putExtra("topicId", 9L).putExtra("postId", 0L);
        final ReplyActivity a = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.reply_text)).setText("每三个月复查一次");
        a.findViewById(R.id.reply_button).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<?> posts = forum.topic(9).posts;
        assertEquals("每三个月复查一次", ((java.util.Map<?, ?>) posts.get(posts.size() - 1)).get("content"));
    }
}
