/*
 * Runs the food screens in Robolectric against the stub server's FoodsRoutes: the category grid,
 * food list, food page, search and detail screens. Tests make those routes fail through the
 * unavailable flag and inspect the per-query counts. Screens are chained by taking the intent one
 * activity just started and building the next activity from it with start. Before each test, the
 * search preferences that hold hot queries and history are cleared and the captured WeChat request
 * is reset, because both outlive a test. Asynchronous loads are awaited through Waits, whose
 * polling idles the main looper.
 */
package com.dallelio.foods;

import java.util.function.BooleanSupplier;
import com.dallelio.easy.core.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallelio.easy.core.view.LoadMoreAdapter;
import com.dallelio.foods.model.FoodCategory;
import com.dallelio.foods.model.SimpleFood;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import stub.server.FoodsRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FoodsTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Resetting the stub means request counts and the unavailable flag start clean in each
        // test.
        server = StubServer.start().reset();
        // commit rather than apply, so the clear is written before any screen reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.FOOD_SEARCH, Context.MODE_PRIVATE).edit().clear().commit();
        // A static field holding the last request sent through WXAPIFactory; it is nulled so a
        // test can prove that nothing was sent.
        WXAPIFactory.lastReq = null;
    }

    @Test
    public void categoryGridShowsCategoriesAndOpensOne() {
        Activity grid = start(FoodCategoryActivity.class, new Intent());
        // Waits for the stub's three categories, then opens the first one; the list screen's
        // toolbar must show that category's name.
        RecyclerView list = waitForRows(grid, 3);
        assertEquals("蔬菜类", text(row(list, 1), R.id.title));
        row(list, 0).performClick();
        FoodListActivity foods = (FoodListActivity) start(FoodListActivity.class, next(grid));
        assertEquals("谷薯类", ((Toolbar) foods.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void categoryFailureOffersRetry() {
        // With the flag set, the category request fails and a snackbar appears; after clearing the
        // flag, pressing the snackbar action must load the grid.
        server.module(FoodsRoutes.class).unavailable = true;
        Activity grid = start(FoodCategoryActivity.class, new Intent());
        waitFor(() -> grid.findViewById(R.id.snackbar_text) != null);
        assertEquals("加载列表数据失败！", text(grid.getWindow().getDecorView(), R.id.snackbar_text));
        server.module(FoodsRoutes.class).unavailable = false;
        grid.findViewById(R.id.snackbar_action).performClick();
        waitForRows(grid, 3);
    }

    @Test
    public void noNetworkShowsSettingsDialogAndCancelCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows a settings dialog instead of loading, and the
        // dialog's negative button finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity grid = start(FoodCategoryActivity.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络连接不可用,是否进行设置?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets work posted by the click run before the check.
        idle();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void foodListLoadsMoreFromNextPageUrl() {
        Activity foods = start(FoodListActivity.class, new Intent().putExtra("category", category(1, "谷薯类")));
        RecyclerView list = waitForRows(foods, 10);
        assertEquals("米饭", text(row(list, 0), R.id.title));
        assertEquals("低钠,低钾", text(row(list, 0), R.id.tags));
        waitFor(() -> server.lastRequest("/images/foods/101.png") != null);
        // A large scroll reaches the bottom and triggers load-more; the 11th row comes from page 2
        // of the next-page URL.
        list.scrollBy(0, 100000);
        waitForRows(foods, 11);
        assertEquals("2", server.lastRequest("/api/v1.0/food_categories/1").query("page"));
        // past the last page a further pull sends nothing and the footer says so
        list.scrollBy(0, -300);
        // Scrolling up first is needed because a downward scroll while already at the bottom moves
        // nothing, so it gives no new scroll event.
        list.scrollBy(0, 100000);
        idle();
        // With 11 data rows, the footer sits at adapter position 11.
        assertEquals("没有更多了", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.text));
        // There must be exactly two list requests, page 1 and page 2, and none past the end.
        assertEquals(2, server.requests().stream().filter(r -> r.path.equals("/api/v1.0/food_categories/1")).count());
    }

    @Test
    public void foodPageShowsWebPageAndSharesToWeChat() {
        Activity foods = start(FoodListActivity.class, new Intent().putExtra("category", category(3, "蛋奶类")));
        row(waitForRows(foods, 1), 0).performClick();
        FoodActivity food = (FoodActivity) start(FoodActivity.class, next(foods));
        assertEquals("鸡蛋", ((Toolbar) food.findViewById(R.id.toolbar)).getTitle());
        WebView web = (WebView) food.findViewById(R.id.web_view);
        // The page loads the detail URL with the app's own user agent string.
        assertEquals("http://api.food-data.example/food-detail/301", shadowOf(web).getLastLoadedUrl());
        assertEquals("food-data-android", web.getSettings().getUserAgentString());

        // Registering the com.tencent.mm package makes WeChat look installed, so sharing goes
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg("com.tencent.mm"));
        shadowOf(food).clickMenuItem(R.id.share);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 1 of the share dialog is expected to send to the timeline scene.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://api.food-data.example/food-detail/301", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("鸡蛋", req.message.title);
        assertEquals("高蛋白,高胆固醇", req.message.description);
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void shareWithoutWeChatOffersInstall() {
        // No package is installed here, so sharing asks to install and sends nothing.
        FoodActivity food = (FoodActivity) start(FoodActivity.class, new Intent().putExtra("food", simple(101, "米饭")));
        shadowOf(food).clickMenuItem(R.id.share);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("没有安装微信，现在安装吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(WXAPIFactory.lastReq);
    }

    @Test
    public void searchShowsHotQueriesAndOpensAMatch() {
        Activity grid = start(FoodCategoryActivity.class, new Intent());
        shadowOf(grid).clickMenuItem(R.id.search);
        Activity search = start(FoodSearchActivity.class, next(grid));
        waitFor(() -> "米饭".equals(text(search.getWindow().getDecorView(), R.id.hot_1)));
        assertEquals("鸡蛋", text(search.getWindow().getDecorView(), R.id.hot_2));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("米", true);
        // The query "米" lists five matches, and the stub counts each query text it received.
        RecyclerView list = waitForRows(search, 5);
        assertEquals("糯米饭", text(row(list, 1), R.id.title));
        assertEquals(Long.valueOf(1), server.module(FoodsRoutes.class).queries.get("米"));
        row(list, 1).performClick();
        Intent open = next(search);
        assertEquals(FoodActivity.class.getName(), open.getComponent().getClassName());
        // Row 1 must open FoodActivity with food id 102.
        assertEquals(102, ((SimpleFood) open.getSerializableExtra("food")).id);
    }

    @Test
    public void searchSendsTheWholeQueryText() {
        Activity search = start(FoodSearchActivity.class, new Intent());
        waitFor(() -> "米饭".equals(text(search.getWindow().getDecorView(), R.id.hot_1)));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("豆浆&油条", true);
        waitFor(() -> "对不起，暂时没有数据！".equals(text(search.getWindow().getDecorView(), R.id.empty_text_view)));
        // The & must arrive inside the single query value, counted once under the whole text, not
        // split off into another parameter.
        assertEquals(Long.valueOf(1), server.module(FoodsRoutes.class).queries.get("豆浆&油条"));
    }

    @Test
    public void historyKeepsQueriesDeletesOneAndClearsAll() {
        Activity search = start(FoodSearchActivity.class, new Intent());
        View root = search.getWindow().getDecorView();
        // Cleared preferences mean there is no history, so the history title starts hidden.
        assertEquals(View.GONE, search.findViewById(R.id.history_title).getVisibility());
        waitFor(() -> "冬瓜".equals(text(root, R.id.hot_4)));
        // A hot query and a typed query each run a search; back returns to the history view, which
        // then lists both.
        search.findViewById(R.id.hot_4).performClick();
        waitForRows(search, 1);
        search.onBackPressed();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("没有的食物", true);
        waitFor(() -> "对不起，暂时没有数据！".equals(text(root, R.id.empty_text_view)));
        search.onBackPressed();
        idle();
        RecyclerView history = (RecyclerView) search.findViewById(R.id.history_list);
        assertEquals(2, history.getAdapter().getItemCount());
        View first = row(history, 0);
        String removed = text(first, R.id.name);
        // Tapping a row's background deletes that entry and leaves the other one.
        first.findViewById(R.id.background).performClick();
        idle();
        assertEquals(1, history.getAdapter().getItemCount());
        assertNotEquals(removed, text(row(history, 0), R.id.name));
        search.findViewById(R.id.clear_history).performClick();
        assertEquals(View.GONE, history.getVisibility());
        // Clearing removes the histories set outright rather than storing an empty one.
        assertNull(search.getSharedPreferences(Constants.FOOD_SEARCH, 0).getStringSet("histories", null));
    }

    @Test
    public void cachedHotQueriesShowFirstAndFetchedOnesWaitForTheNextVisit() {
        // A single cached hot query is seeded before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.FOOD_SEARCH, Context.MODE_PRIVATE).edit()
                .putStringSet("hots", Collections.singleton("旧查询")).commit();
        Activity search = start(FoodSearchActivity.class, new Intent());
        // The fetched set of four is stored, yet the screen keeps showing the one cached entry, so
        // hot_2 stays hidden until a later visit.
        waitFor(() -> search.getSharedPreferences(Constants.FOOD_SEARCH, 0).getStringSet("hots", null).size() == 4);
        assertEquals("旧查询", text(search.getWindow().getDecorView(), R.id.hot_1));
        assertEquals(View.GONE, search.findViewById(R.id.hot_2).getVisibility());
    }

    @Test
    public void detailScreenShowsValuesTagsAndLight() {
        Activity detail = start(FoodDetailActivity.class, new Intent().putExtra("food", simple(301, "鸡蛋")));
        View root = detail.getWindow().getDecorView();
        // The sodium value appearing marks the detail load as done.
        waitFor(() -> "131.5毫克".equals(text(root, R.id.natrium_value)));
        assertEquals("鸡蛋", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
        assertEquals("高蛋白,高胆固醇", text(root, R.id.tags));
        assertEquals("13.3克", text(root, R.id.protein_value));
        TextView protein = (TextView) detail.findViewById(R.id.protein_comment);
        assertEquals("高蛋白", protein.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.health_light_3), protein.getCurrentTextColor());
        assertEquals("适量", text(root, R.id.health_light_title));
        assertEquals("高胆固醇者少吃", text(root, R.id.tabu));
    }

    @Test
    public void detailOfUnknownFoodToastsFailure() {
        // Id 999 is unknown to the stub, so loading fails with a toast and the progress dialog
        // must be dismissed.
        start(FoodDetailActivity.class, new Intent().putExtra("food", simple(999, "无")));
        waitFor(() -> "读取食物详细信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // --- helpers

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // setClass lets callers pass plain intents or ones taken from next. setup takes the
        // activity through create, start and resume, and the short idle runs whatever those steps
        // posted.
        Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity from) {
        // Consumes the started intent, so each call returns the next one.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The food list's RecyclerView once it holds count data rows (plus a load-more row, if any). */
    private static RecyclerView waitForRows(Activity activity, int count) {
        // A one-slot array lets the polling lambda hand the found view out.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // The view is looked up on every poll because the list may not exist yet.
            list[0] = (RecyclerView) activity.findViewById(R.id.recyclerView);
            // A load-more footer adds one item, so an adapter holding 11 items that is a
            // LoadMoreAdapter counts as 10 data rows.
            return list[0] != null && list[0].getAdapter() != null
                    && list[0].getAdapter().getItemCount() - (list[0].getAdapter() instanceof LoadMoreAdapter ? 1 : 0) == count;
        });
        // An extra idle so the rows are laid out before callers read them.
        idle();
        return list[0];
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition only finds rows that are laid
        // out; the idle lets the scroll take effect.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // Returns null for a missing view, so polling conditions such as "米饭".equals(text(...))
        // stay false instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    private static FoodCategory category(long id, String name) {
        FoodCategory c = new FoodCategory();
        c.id = id;
        c.name = name;
        return c;
    }

    private static SimpleFood simple(long id, String name) {
        SimpleFood f = new SimpleFood();
        f.id = id;
        f.name = name;
        return f;
    }

    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 20 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(BooleanSupplier condition) {
        Waits.await(condition);
    }

    @Test
    public void aFailedLoadMoreIsAskedAgainOnlyOnTheNextScroll() {
        Activity foods = start(FoodListActivity.class, new Intent().putExtra("category", category(1, "谷薯类")));
        RecyclerView list = waitForRows(foods, 10);
        server.module(FoodsRoutes.class).unavailable = true;
        list.scrollBy(0, 100000);
        // Load-more fails with a 503 from the stub.
        waitFor(() -> server.lastRequest("/api/v1.0/food_categories/1").status() == 503);
        // A further second of polling while the looper idles must not bring an automatic retry:
        // there is still only the page 1 request and the failed page 2 request.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(2, server.requests().stream().filter(r -> r.path.equals("/api/v1.0/food_categories/1")).count());
        // Once the stub recovers, only a fresh scroll up and then down asks again, and the 11th
        // row arrives.
        server.module(FoodsRoutes.class).unavailable = false;
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitForRows(foods, 11);
    }
}
