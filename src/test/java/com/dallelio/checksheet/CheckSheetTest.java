/*
 * Robolectric tests that drive the lab-sheet screens against a stub HTTP server: the sheet list,
 * the sheet editor, the tag editor, and the photo and category pickers. The server's data is reset
 * before each test. Each test builds an activity and acts through its views, menu items or
 * delivered results. It waits with await for network answers, then checks both the screens and the
 * records held by the server's SheetsRoutes and OssRoutes modules. Screens are chained by hand: a
 * test reads the intent a screen started from its shadow, builds the next activity from it, and
 * feeds that activity's result back with receiveResult.
 */
package com.dallelio.checksheet;

import static com.dallelio.easy.core.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelio.account.LoginActivity;
import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.checkitem.activity.CheckItemCategorySelectActivity;
import com.dallelio.checksheet.view.SheetListFragment;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.easy.core.PreviewImageActivity;
import com.dallelio.easy.core.http.HttpExecutor;
import com.dallelio.easy.core.tools.OSSClientUtils;
import com.dallelio.easy.core.widget.AppendTagGroup;
import com.dallelio.easy.core.widget.TagGroup;
import com.dallelio.easy.core.widget.TagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.OkHttpClient;
import stub.server.OssRoutes;
import stub.server.SheetsRoutes;
import stub.server.StubServer;
import stub.server.Users;

@RunWith(RobolectricTestRunner.class)
public class CheckSheetTest {
    /**
     * Session token of the default account; saveRefusals and deleteFailures revoke it on the
     * server so later requests get 401 answers.
     */
    private static final String TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    /**
     * The two permissions the add flow asks for, in this order; tests answer with one grant code
     * per entry, 0 for granted and -1 for denied.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Used to read stored sheets, override a host's handler and inspect the last request sent to a
     * path.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // reset() restores the stub's default data and host handlers, so revoked tokens, replaced
        // handlers and deleted sheets do not carry into the next test;
        // failedUploadPostsNothingAndCanBeRetried also calls it mid-test to undo its 403 handler.
        server = StubServer.start();
        server.reset();
        // Every test starts logged in as this account; tests that need another login state change
        // it afterwards.
        AccountManager.getInstance().setAccount(new Account("13800138000", "wang@mail.example", true, TOKEN));
    }

    // C1: logged out -> toast and the login screen; cancelled: the list closes, asking once; logged in: it loads
    @Test
    public void loggedOutListAsksForLogin() {
        // With no account, setup() alone is expected to show the login toast and start the login
        // screen for a result.
        AccountManager.getInstance().clearAccount();
        ActivityController<SheetListActivity> controller = Robolectric.buildActivity(SheetListActivity.class).setup();
        SheetListActivity list = controller.get();
        assertEquals("亲，拍拍化验单需要登录方可使用哦", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Pausing and stopping before the result and restarting after mirrors the login screen
        // covering the list; the cancelled answer must finish the list and must not start a second
        // login.
        controller.pause().stop();
        shadowOf(list).receiveResult(login, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertTrue(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        // A second instance covers the success path of the same login request.
        ActivityController<SheetListActivity> again = Robolectric.buildActivity(SheetListActivity.class).setup();
        login = shadowOf(again.get()).getNextStartedActivityForResult().intent;
        // the logged-out first load has failed before the login returns (a refresh in flight blocks another)
        await(() -> again.get().findViewById(android.support.design.R.id.snackbar_text) != null);
        again.pause().stop();
        // The account is set before the OK result arrives, so the reload it triggers carries the
        // token.
        AccountManager.getInstance().setAccount(new Account("13800138000", "wang@mail.example", true, TOKEN));
        shadowOf(again.get()).receiveResult(login, Activity.RESULT_OK, null);
        again.restart().resume();
        RecyclerView rows = again.get().findView(R.id.recyclerView);
        // One page of sheets plus one more adapter item is the loaded state the other list tests
        // also wait for.
        await(() -> rows.getAdapter().getItemCount() == SheetsRoutes.PAGE_SIZE + 1);
    }

    // C1: my sheets with category badge, date, tags; refresh; load more
    @Test
    public void listShowsMySheetsAndLoadsMore() {
        SheetListActivity list = Robolectric.buildActivity(SheetListActivity.class).setup().get();
        final RecyclerView rows = list.findView(R.id.recyclerView);
        // Waiting for more than one item lets the first page arrive before the exact count is
        // checked.
        await(() -> rows.getAdapter().getItemCount() > 1);
        assertEquals(SheetsRoutes.PAGE_SIZE + 1, rows.getAdapter().getItemCount());
        // sheetsOf(1) is the stub's list for the logged-in user with the newest sheet first, so
        // this record should fill the first row.
        Map<String, Object> newest = server.module(SheetsRoutes.class).sheetsOf(1).get(0);
        // layout() gives the RecyclerView real child views to read.
        View first = layout(rows).getChildAt(0);
        // The badge text expected is the first two characters of the category name: 尿常 from 尿常规.
        assertEquals("尿常", text(first, R.id.category_logo));
        assertEquals("尿常规", text(first, R.id.category));
        // check_date is stored as epoch milliseconds, and the row is expected to show it through
        // EasyDateUtils.formatDate.
        assertEquals(EasyDateUtils.formatDate(new Date((Long) newest.get("check_date"))), text(first, R.id.check_date));

        // Editing the stub's record and then refreshing proves the tags come from a new fetch; the
        // two tags are expected to appear joined by a comma and a space.
        newest.put("tags", Arrays.asList("需复查", "注意饮食"));
        fragment(list, SheetListFragment.class).onRefresh();
        await(() -> "需复查, 注意饮食".equals(text(layout(rows).getChildAt(0), R.id.tags)));

        // Scrolling far past the end loads the next page; 12 + 1 is all 12 sheets the stub holds
        // for user 1 (the count the edit test checks) plus the extra item.
        rows.scrollBy(0, 5000);
        await(() -> rows.getAdapter().getItemCount() == 12 + 1);
    }

    // C2: add button -> permissions -> one photo -> editor (category, hospital) -> save uploads and posts
    @Test
    public void addSheetFromPhoto() throws Exception {
        SheetListActivity list = Robolectric.buildActivity(SheetListActivity.class).setup().get();
        list.findViewById(R.id.right_action_button).performClick();
        // The first start for a result is the runtime permission request, recorded with request
        // code 1000; the picker has not been started yet.
        assertEquals(1000, shadowOf(list).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Codes 0, 0 mark both permissions granted; the shadow grant above makes later permission
        // checks agree with this answer.
        list.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{0, 0});
        // Runs the main-looper work posted in answer to the grant, which starts the picker.
        idle();
        File photo = photo();
        Intent pickIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // pick() runs the picker on its intent and returns its answer; the list is expected to
        // respond by starting the editor with the chosen path as the image extra.
        shadowOf(list).receiveResult(pickIntent, Activity.RESULT_OK, pick(pickIntent, photo));
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(photo.getPath(), edit.intent.getStringExtra("image"));

        EditSheetActivity editor = Robolectric.buildActivity(EditSheetActivity.class, edit.intent).setup().get();
        // The category at position 1 is expected to be saved as category_id 1, as checked below.
        pickCategory(editor, 1);
        ((EditText) editor.findViewById(R.id.hospital)).setText("浙江省人民医院");
        shadowOf(editor).clickMenuItem(R.id.save_sheet);
        // Upload and POST run asynchronously, so the test waits for the editor to finish before
        // reading its result code.
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The new sheet is expected first in the stub's list for user 1.
        Map<String, Object> saved = server.module(SheetsRoutes.class).sheetsOf(1).get(0);
        assertEquals(1L, saved.get("category_id"));
        assertEquals("浙江省人民医院", saved.get("hospital"));
        String url = (String) saved.get("url");
        assertTrue(url, url.startsWith("http://labsheet-check-sheet.img.health-app.example/"));
        // The object key is the url after the host: indexOf(".example/") + 9 skips the nine
        // characters of ".example/", so a url ending in ".example/k.jpg" yields the key "k.jpg".
        assertNotNull(server.module(OssRoutes.class).get("labsheet-check-sheet", url.substring(url.indexOf(".example/") + 9)));

        // Handing the editor's result back to the list makes it reload; the new hospital in the
        // first adapter entry shows that the reload carried the saved sheet.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        RecyclerView rows = list.findView(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() == SheetsRoutes.PAGE_SIZE + 1
                && "浙江省人民医院".equals(fragment(list, SheetListFragment.class).getAdapter().getDatas().get(0).hospital));
    }

    // C2: date dialog, tag editor (typed and default tags), picture preview
    @Test
    public void editorDateTagsAndPreview() {
        // The image path is only passed on to the preview here, so no file is needed at it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditSheetActivity.class).putExtra("image", "/sdcard/a.jpg");
        EditSheetActivity editor = Robolectric.buildActivity(EditSheetActivity.class, start).setup().get();
        editor.findViewById(R.id.check_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the field is expected to read
        // 2016-05-20.
        date.updateDate(2016, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posts to the main looper before the field is read.
        idle();
        assertEquals("2016-05-20", ((EditText) editor.findViewById(R.id.check_date)).getText().toString());

        editor.findViewById(R.id.tags).performClick();
        ShadowActivity.IntentForResult tagsIntent = shadowOf(editor).getNextStartedActivityForResult();
        TagEditActivity tagEditor = Robolectric.buildActivity(TagEditActivity.class, tagsIntent.intent).setup().get();
        TagGroup defaults = tagEditor.findView(R.id.default_tag_group);
        // Ten default tags are offered; clicking the one at index 5 adds it to the edit group,
        // where it is expected to come first in the result.
        assertEquals(10, defaults.getChildCount());
        defaults.getChildAt(5).performClick();
        // The last child of the edit group takes the typed text and is expected to become the
        // second tag.
        AppendTagGroup edit = tagEditor.findView(R.id.edit_tag_group);
        ((TagView) edit.getChildAt(edit.getChildCount() - 1)).setText("肌酐偏高");
        shadowOf(tagEditor).clickMenuItem(R.id.save);
        assertTrue(tagEditor.isFinishing());
        Intent tags = shadowOf(tagEditor).getResultIntent();
        assertEquals(Arrays.asList("需复查", "肌酐偏高"), tags.getSerializableExtra("tags"));
        shadowOf(editor).receiveResult(tagsIntent.intent, Activity.RESULT_OK, tags);
        // The editor shows tags joined by a bare comma, unlike the list rows, which use a comma
        // and a space.
        assertEquals("需复查,肌酐偏高", ((EditText) editor.findViewById(R.id.tags)).getText().toString());

        editor.findViewById(R.id.image).performClick();
        // The preview is started with a plain start, not for a result, and gets the same path as
        // image_url.
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg", preview.getStringExtra("image_url"));
    }

    // C3: a row opens the editor; save updates the same sheet; menu delete removes it
    @Test
    public void editAndDeleteExistingSheet() {
        SheetListActivity list = Robolectric.buildActivity(SheetListActivity.class).setup().get();
        RecyclerView rows = list.findView(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() > 1);
        // Clicking the row's foreground view opens the editor for a result, with the record
        // carried in the serializable sheet extra.
        layout(rows).getChildAt(0).findViewById(R.id.foreground).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        String uuid = ((com.dallelio.checksheet.model.Sheet) edit.intent.getSerializableExtra("sheet")).uuid;

        EditSheetActivity editor = Robolectric.buildActivity(EditSheetActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.comment)).setText("血肌酐偏高");
        shadowOf(editor).clickMenuItem(R.id.save_sheet);
        await(editor::isFinishing);
        List<Map<String, Object>> mine = server.module(SheetsRoutes.class).sheetsOf(1);
        // Still 12 sheets, with the same uuid first: saving an opened sheet updates it in place
        // and adds nothing.
        assertEquals(12, mine.size());
        assertEquals(uuid, mine.get(0).get("uuid"));
        assertEquals("血肌酐偏高", mine.get(0).get("comment"));

        // The first editor has finished, so a new one is built from the same intent to run the
        // delete.
        EditSheetActivity again = Robolectric.buildActivity(EditSheetActivity.class, edit.intent).setup().get();
        shadowOf(again).clickMenuItem(R.id.delete_sheet);
        confirm();
        await(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The confirmed delete leaves one sheet fewer on the server.
        assertEquals(11, server.module(SheetsRoutes.class).sheetsOf(1).size());
    }

    // C3: the delete answer comes after the editor has closed (the screen was destroyed): nothing crashes
    @Test
    public void deleteAnsweredAfterTheEditorClosed() throws Exception {
        SheetListActivity list = Robolectric.buildActivity(SheetListActivity.class).setup().get();
        RecyclerView rows = list.findView(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() > 1);
        layout(rows).getChildAt(0).findViewById(R.id.foreground).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityController<EditSheetActivity> editor = Robolectric.buildActivity(EditSheetActivity.class, edit).setup();
        CountDownLatch closed = new CountDownLatch(1);
        // Every request to the API host now blocks on the latch until the editor is destroyed,
        // then answers success.
        server.host("api.labsheet.example", r -> {
            closed.await();
            return Collections.singletonMap("success", true);
        });
        shadowOf(editor.get()).clickMenuItem(R.id.delete_sheet);
        confirm();
        // The editor goes through pause, stop and destroy while the DELETE is held, so its answer
        // arrives for a destroyed screen.
        editor.pause().stop().destroy();
        closed.countDown();
        // HttpExecutor keeps its OkHttpClient in a private static field named client; reading it
        // by reflection lets the test wait until the dispatcher has no running calls, which means
        // the held DELETE has completed.
        Field field = HttpExecutor.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        await(() -> client.dispatcher().runningCallsCount() == 0);
        // Runs any callbacks the late answer posted to the main looper; the test passes as long as
        // none of them throws.
        idle();
        // The request path with its trailing slash is expected to have been the DELETE that was
        // held.
        assertEquals("DELETE", server.lastRequest("/api/v1.0/check_sheet/").method);
    }

    // C4: the revealed delete of a row -> confirm -> DELETE -> snackbar, list refreshed
    @Test
    public void swipeDeleteRemovesSheet() {
        SheetListActivity list = Robolectric.buildActivity(SheetListActivity.class).setup().get();
        RecyclerView rows = list.findView(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() > 1);
        // The uuid is read before the delete, so the refreshed first row can be compared against
        // it.
        String uuid = (String) server.module(SheetsRoutes.class).sheetsOf(1).get(0).get("uuid");
        // The row's background view holds the delete button that a swipe reveals; clicking it
        // directly asks for confirmation without any swipe gesture.
        layout(rows).getChildAt(0).findViewById(R.id.background).performClick();
        confirm();
        await(() -> shows(list, "删除成功"));
        assertEquals(11, server.module(SheetsRoutes.class).sheetsOf(1).size());
        // After the refresh, the first adapter entry is expected to be a different sheet.
        await(() -> !uuid.equals(fragment(list, SheetListFragment.class).getAdapter().getDatas().get(0).uuid));
    }

    // ---- rules and error paths

    @Test
    public void newAccountSeesEmptyListHint() {
        // A new stub user with its own token owns no sheets, so the list should show its empty
        // hint instead of rows.
        Users.User user = server.users().add("13900139000", "654321");
        AccountManager.getInstance().setAccount(new Account(user.username, "", true, server.users().issueToken(user)));
        SheetListActivity list = Robolectric.buildActivity(SheetListActivity.class).setup().get();
        await(() -> shows(list, "亲，还没有上传过化验单哦，点击“+“上传化验单"));
    }

    @Test
    public void photoPickRefusals() {
        SheetListActivity list = Robolectric.buildActivity(SheetListActivity.class).setup().get();
        // The list's load (queued behind earlier tests' loads) ends first, so its answer cannot land among the Snackbars checked here.
        RecyclerView rows = list.findView(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() > 1);
        list.findViewById(R.id.right_action_button).performClick();
        // Discards the recorded permission request, so the null check below sees only what follows
        // the denial.
        shadowOf(list).getNextStartedActivityForResult();
        // -1 for both entries is a denial: a snackbar is expected and no picker may start.
        list.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{-1, -1});
        idle();
        assertTrue(shows(list, "应用没有拍照或访问相册权限，请授权！"));
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With the permissions granted on the shadow, the click is expected to go straight to the
        // picker with no new permission request.
        list.findViewById(R.id.right_action_button).performClick();
        idle();
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        // An empty select_result list counts as no photo: a snackbar asks for a new choice and no
        // editor starts.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>()));
        idle();
        assertTrue(shows(list, "请重新选择化验单！"));
        assertNull(shadowOf(list).getNextStartedActivityForResult());
    }

    @Test
    public void saveRefusals() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditSheetActivity.class).putExtra("image", photo().getPath());
        EditSheetActivity editor = Robolectric.buildActivity(EditSheetActivity.class, start).setup().get();
        // Without a category, saving stops at validation, with an error on the category field and
        // no POST at all.
        shadowOf(editor).clickMenuItem(R.id.save_sheet);
        assertEquals("请选择合适的化验单类别", ((EditText) editor.findViewById(R.id.category)).getError().toString());
        assertNull(server.lastRequest("/api/v1.0/check_sheet"));

        pickCategory(editor, 0);
        // With the token revoked, the POST gets 401; the editor shows the failure toast, stays
        // open, and the stub still holds 12 sheets.
        server.users().revoke(TOKEN);
        shadowOf(editor).clickMenuItem(R.id.save_sheet);
        await(() -> "保存失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(401, server.lastRequest("/api/v1.0/check_sheet").status());
        assertFalse(editor.isFinishing());
        assertEquals(12, server.module(SheetsRoutes.class).sheetsOf(1).size());
    }

    @Test
    public void failedUploadPostsNothingAndCanBeRetried() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditSheetActivity.class).putExtra("image", photo().getPath());
        EditSheetActivity editor = Robolectric.buildActivity(EditSheetActivity.class, start).setup().get();
        pickCategory(editor, 0);
        // Every request to the OSS host now fails with 403, so the upload fails and the sheet POST
        // is never sent.
        server.host("oss.health-app.example", r -> {
            throw new StubServer.Fail(403, "AccessDenied", "拒绝访问");
        });
        shadowOf(editor).clickMenuItem(R.id.save_sheet);
        await(() -> "保存失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastRequest("/api/v1.0/check_sheet"));

        // reset() restores the default OSS handler, and OSSClientUtils.init is called again before
        // the retry from the same editor.
        server.reset();
        OSSClientUtils.init(RuntimeEnvironment.getApplication());
        shadowOf(editor).clickMenuItem(R.id.save_sheet);
        await(editor::isFinishing);
        // The retry is expected to succeed, with the saved url pointing into the
        // labsheet-check-sheet bucket.
        assertTrue(((String) server.module(SheetsRoutes.class).sheetsOf(1).get(0).get("url")).startsWith("http://labsheet-check-sheet."));
    }

    @Test
    public void deleteFailures() {
        SheetListActivity list = Robolectric.buildActivity(SheetListActivity.class).setup().get();
        RecyclerView rows = list.findView(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() > 1);
        // With the token revoked, the delete fails both from the swiped row and from the editor.
        server.users().revoke(TOKEN);
        layout(rows).getChildAt(0).findViewById(R.id.background).performClick();
        confirm();
        // The swipe path reports failure with a snackbar that carries both the failure text and a
        // retry action.
        await(() -> shows(list, "删除失败") && shows(list, "重试"));

        layout(rows).getChildAt(0).findViewById(R.id.foreground).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        EditSheetActivity editor = Robolectric.buildActivity(EditSheetActivity.class, edit).setup().get();
        // The editor path reports failure with a toast and stays open; all 12 sheets remain.
        shadowOf(editor).clickMenuItem(R.id.delete_sheet);
        confirm();
        await(() -> "删除失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        assertEquals(12, server.module(SheetsRoutes.class).sheetsOf(1).size());
    }

    // ---- helpers

    private static void idle() {
        // Runs every task queued on the main looper, so clicks and results that post work take
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the list at a fixed 480x400 so its rows exist as children; tests call
     * it at each read, so the rows reflect the adapter's latest data. Returns the same
     * RecyclerView for chaining.
     */
    private static RecyclerView layout(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 400);
        return rows;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view under the id is not a TextView, and
        // NullPointerException if no such view exists.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        // Returns the fragment in R.id.container cast to the expected type; a fragment of another
        // type there throws ClassCastException.
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    private static boolean shows(Activity activity, String text) {
        // The search starts at the decor view so that snackbars are included along with the
        // layout.
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given string exactly; a hidden
     * view, or a text that only contains the string, does not count.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void confirm() {
        // button1 is the positive button of the latest dialog; idle() then runs the work the click
        // posts.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    private static File photo() throws Exception {
        // Writes a 40x30 JPEG at quality 90 to DCIM/sheet.jpg, creating the folder if needed; each
        // call overwrites the same file.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File photo = new File(dir, "sheet.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** Runs the picker stand-in on the started intent and taps the photo; returns its answer. */
    private static Intent pick(Intent started, File photo) {
        // Checks that the list started the multi-image selector before running it on that same
        // intent.
        assertEquals(MultiImageSelectorActivity.class.getName(), started.getComponent().getClassName());
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started).setup().get();
        // The item list is taken as the last child of the picker's root layout.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView listView = (ListView) layout.getChildAt(layout.getChildCount() - 1);
        // Clicking position 1 is expected to finish the picker with the written photo's absolute
        // path as the only select_result entry.
        listView.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(photo.getAbsolutePath()), answer.getStringArrayListExtra("select_result"));
        return answer;
    }

    /**
     * Opens the category picker from the editor's category field, clicks the given position, and
     * delivers the picker's own result code and intent back to the editor.
     */
    private static void pickCategory(EditSheetActivity editor, int position) {
        editor.findViewById(R.id.category).performClick();
        ShadowActivity.IntentForResult select = shadowOf(editor).getNextStartedActivityForResult();
        CheckItemCategorySelectActivity picker = Robolectric.buildActivity(CheckItemCategorySelectActivity.class, select.intent).setup().get();
        ListView categories = (ListView) picker.findViewById(android.R.id.list);
        categories.performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // tags wrap inside their group, which sits inside the screen's padding; a photo gone before saving fails the save
    @Test
    public void editorTagsWrapAndAGonePhotoFailsTheSave() {
        // The sheet has a photo path with no file behind it and nine tags, enough for the tag
        // group to need more than one line.
        com.dallelio.checksheet.model.Sheet sheet = new com.dallelio.checksheet.model.Sheet();
        sheet.url = "/sdcard/DCIM/gone.jpg";
        sheet.tags = Arrays.asList("血压", "血糖", "血脂", "尿酸", "肌酐", "尿素", "蛋白", "潜血", "贫血");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditSheetActivity.class).putExtra("sheet", sheet);
        EditSheetActivity editor = Robolectric.buildActivity(EditSheetActivity.class, start).setup().get();
        editor.findViewById(R.id.tags).performClick();
        TagEditActivity tagEditor = Robolectric.buildActivity(TagEditActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // Lets layout run before the tag positions are read.
        idle();
        TagGroup tags = tagEditor.findView(R.id.edit_tag_group);
        // A left edge above 0 shows that the group sits inside the screen's padding.
        assertTrue(tags.getLeft() > 0);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag's right edge stays within the group's content width, so tags that do not
            // fit have moved to a new line.
            assertTrue(tags.getChildAt(i).getRight() <= tags.getWidth() - tags.getPaddingRight());
        }

        // With a valid category, the save passes validation but fails on the missing photo: the
        // failure toast shows, no POST is sent, and the editor stays open.
        pickCategory(editor, 0);
        shadowOf(editor).clickMenuItem(R.id.save_sheet);
        await(() -> "保存失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastRequest("/api/v1.0/check_sheet"));
        assertFalse(editor.isFinishing());
    }
}
