/*
 * Drives the account screens end to end under Robolectric against a stub server. Tests that need a
 * user log in first, open AccountInfoActivity and follow the intents it starts into the edit,
 * avatar, password and login screens. Each outcome is then checked in up to three places: the
 * screen's views, the profile the stub server holds for USER, and the account kept by
 * AccountManager. Each edit screen is built as its own activity, so its result is handed back to
 * the info screen with receiveResult before the info views are read. Server work is asynchronous,
 * so steps that depend on it use await rather than a single looper pass.
 */
package com.dallelio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import stub.server.OssRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTestSupport {

    /**
     * Reads the profile map the stub server keeps for USER, so assertions check what the app
     * actually sent rather than only what the screen shows.
     */
    private Map<String, Object> profile() {
        return server.users().find(USER).profile;
    }

    /**
     * The account held by the AccountManager singleton; its fields show what the app stored
     * locally after a server reply.
     */
    private static Account stored() {
        return AccountManager.getInstance().getAccount();
    }

    /** Saves an edit screen through its menu and hands its OK back to the account info screen. */
    private static void save(AccountInfoActivity info, Intent request, Activity edit) {
        shadowOf(edit).clickMenuItem(R.id.save);
        // Saving waits on the stub server's reply, so the edit screen finishing is the signal that
        // the save has completed.
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit screen was built on its own rather than started by info, so its OK result is
        // delivered to info explicitly; the info views are read only after this call.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
    }

    /**
     * Checks the profile shown on the info screen, then edits the nickname through its own screen
     * and the birthday through a date dialog; the expected birthday text is the fixed millisecond
     * time formatted with the same EasyDateUtils.formatDate.
     */
    @Test
    public void accountInfoShowsTheProfileAndSavesNicknameAndBirthday() {
        login();
        AccountInfoActivity info = start(AccountInfoActivity.class);
        assertEquals("肾友小王", text(info, R.id.nickname).toString());
        assertEquals(USER, text(info, R.id.phone).toString());
        assertEquals("男", text(info, R.id.gender).toString());
        assertEquals(EasyDateUtils.formatDate(new Date(473385600000L)), text(info, R.id.birthday).toString());

        click(info, R.id.edit_nickname);
        Intent request = next(info, NicknameEditActivity.class);
        NicknameEditActivity edit = start(NicknameEditActivity.class, request);
        // The edit screen opens prefilled with the current nickname.
        assertEquals("肾友小王", text(edit, R.id.edit_text).toString());
        type(edit, R.id.edit_text, "肾友老王");
        save(info, request, edit);
        assertEquals("肾友老王", profile().get("nickname"));
        assertEquals("肾友老王", text(info, R.id.nickname).toString());

        click(info, R.id.edit_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is the fifth month, which matches the 05
        // in the expected text.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The birthday is saved without a separate screen, so the test waits until the info view
        // shows the new date.
        await(() -> "1990-05-20".equals(text(info, R.id.birthday).toString()));
        // The server keeps the birthday as a millisecond number; it is turned back into a Date and
        // formatted so the comparison is by day.
        Date birthday = new Date(((Number) profile().get("birthday")).longValue());
        assertEquals("1990-05-20", EasyDateUtils.formatDate(birthday));
    }

    /**
     * Phone is saved like the nickname; gender has no save menu.
     */
    @Test
    public void phoneAndGenderEditsSave() {
        login();
        AccountInfoActivity info = start(AccountInfoActivity.class);
        click(info, R.id.edit_phone);
        Intent request = next(info, PhoneEditActivity.class);
        PhoneEditActivity phone = start(PhoneEditActivity.class, request);
        type(phone, R.id.edit_text, "13700001111");
        save(info, request, phone);
        assertEquals("13700001111", profile().get("phone"));
        assertEquals("13700001111", text(info, R.id.phone).toString());

        click(info, R.id.edit_gender);
        request = next(info, GenderEditActivity.class);
        GenderEditActivity gender = start(GenderEditActivity.class, request);
        click(gender, R.id.female);
        // Clicking female is enough to finish the gender screen, so there is no menu save here;
        // its result is still passed back to info by hand.
        await(gender::isFinishing);
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        // Female is stored on the server as gender 0 and shown as 女.
        assertEquals(0, ((Number) profile().get("gender")).intValue());
        assertEquals("女", text(info, R.id.gender).toString());
    }

    /**
     * Both refusals are made on the device: a two-character nickname fails the three-character
     * minimum and a ten-digit number fails the phone check, and no user_info request reaches the
     * server.
     */
    @Test
    public void editScreensRefuseBadInput() {
        login();
        NicknameEditActivity nickname = start(NicknameEditActivity.class,
                new Intent(app, NicknameEditActivity.class).putExtra("origin-value", "肾友小王"));
        type(nickname, R.id.edit_text, "ab");
        shadowOf(nickname).clickMenuItem(R.id.save);
        assertEquals("昵称长度应该大于或等于3个字符", ShadowToast.getTextOfLatestToast());

        PhoneEditActivity phone = start(PhoneEditActivity.class,
                new Intent(app, PhoneEditActivity.class).putExtra("origin-value", USER));
        type(phone, R.id.edit_text, "1370000111");
        shadowOf(phone).clickMenuItem(R.id.save);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/api/v1.0/user_info"));

        // A second user now owns 13600002222, so the same phone screen passes the local checks but
        // the server rejects the number as already used.
        server.users().add("13600002222", "secret1").profile.put("phone", "13600002222");
        type(phone, R.id.edit_text, "13600002222");
        shadowOf(phone).clickMenuItem(R.id.save);
        await(() -> "该手机号已被其他账号使用".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused save finishes its screen, and the stored phone stays USER.
        assertFalse(phone.isFinishing() || nickname.isFinishing());
        assertEquals(USER, profile().get("phone"));
    }

    /**
     * Without a logged-in account the info screen shows a toast, starts LoginActivity and finishes
     * itself; an account whose name starts with _weixin_ gets no change-password button.
     */
    @Test
    public void accountInfoSendsAStrangerToLoginAndHidesPasswordChangeForWeixin() {
        AccountInfoActivity stranger = start(AccountInfoActivity.class);
        assertEquals("亲，你还没有登录哦", ShadowToast.getTextOfLatestToast());
        next(stranger, LoginActivity.class);
        assertTrue(stranger.isFinishing());

        // The account is set directly on AccountManager without a login; only the button's
        // visibility is checked.
        AccountManager.getInstance().setAccount(new Account("_weixin_oWx2d0Lz7Hq", "", true, "0f9e8d7c6b5a49382716a5b4c3d2e1f0"));
        AccountInfoActivity weixin = start(AccountInfoActivity.class);
        assertEquals(View.GONE, weixin.findViewById(R.id.change_password_button).getVisibility());
    }

    /** Picks a file, crops it and answers the crop with a bitmap, as the picker and the crop screen do. */
    private static void pickAndCrop(Activity screen, Intent pick) {
        // The image selector answers with a select_result list holding one file path; the screen
        // is expected to start a crop intent for it next.
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList("/sdcard/DCIM/me.jpg")));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is delivered as a Bitmap under the data extra.
        Bitmap cropped = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /**
     * With no avatar yet the avatar button opens the image selector; after the upload, a second
     * click opens the preview, whose change menu repeats pick-and-crop and replaces the avatar.
     */
    @Test
    public void avatarIsPickedCroppedUploadedAndChangedFromThePreview() {
        login();
        AccountInfoActivity info = start(AccountInfoActivity.class);
        click(info, R.id.edit_avatar);
        pickAndCrop(info, next(info, MultiImageSelectorActivity.class));
        // The stored avatar is empty until the upload completes, so the wait ends once a URL is
        // stored.
        await(() -> !stored().avatar.isEmpty());
        String avatar = stored().avatar;
        assertEquals(avatar, profile().get("avatar"));
        assertTrue(avatar.startsWith("http://dallelio-user."));
        assertNotNull(server.module(OssRoutes.class).get("dallelio-user", avatar.substring(avatar.indexOf('/', 7) + 1)));

        // Now that an avatar exists, the same button opens AvatarPreviewActivity with the avatar
        // URL instead of the selector.
        click(info, R.id.edit_avatar);
        Intent request = next(info, AvatarPreviewActivity.class);
        assertEquals(avatar, request.getStringExtra("image_url"));
        AvatarPreviewActivity preview = start(AvatarPreviewActivity.class, request);
        shadowOf(preview).clickMenuItem(R.id.change);
        pickAndCrop(preview, next(preview, MultiImageSelectorActivity.class));
        // The preview reports RESULT_OK once the new upload is saved, so the result code is
        // polled.
        await(() -> shadowOf(preview).getResultCode() == Activity.RESULT_OK);
        assertNotEquals(avatar, profile().get("avatar"));
        assertEquals(stored().avatar, profile().get("avatar"));
    }

    /**
     * A correct old password and a matching new one: the screen finishes with a success toast, the
     * server now accepts 654321 for USER, and the local account stays valid.
     */
    @Test
    public void changePasswordSetsTheNewPassword() {
        login();
        AccountInfoActivity info = start(AccountInfoActivity.class);
        click(info, R.id.change_password_button);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, next(info, ChangePasswordActivity.class));
        type(change, R.id.account_old_password, PASSWORD);
        type(change, R.id.account_new_password, "654321");
        type(change, R.id.account_confirm_new_password, "654321");
        click(change, R.id.change_password_button);
        await(change::isFinishing);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.users().check(USER, "654321"));
        assertTrue(stored().isValid());
    }

    /**
     * Walks the client checks in the order the screen applies them, one field error per submit,
     * then lets a wrong old password through to the server.
     */
    @Test
    public void changePasswordFormChecksAndAWrongOldPassword() {
        login();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        click(change, R.id.change_password_button);
        assertEquals("请输入旧密码！", error(change, R.id.account_old_password));
        type(change, R.id.account_old_password, "000000");
        click(change, R.id.change_password_button);
        assertEquals("请输入新密码！", error(change, R.id.account_new_password));
        // Five characters are rejected here, while the six-character value in the next step
        // passes.
        type(change, R.id.account_new_password, "65432");
        click(change, R.id.change_password_button);
        assertEquals("新密码长度应大于6位！", error(change, R.id.account_new_password));
        type(change, R.id.account_new_password, "654321");
        click(change, R.id.change_password_button);
        // An empty confirmation gets the same message as an empty new password, shown on the
        // confirmation field.
        assertEquals("请输入新密码！", error(change, R.id.account_confirm_new_password));
        type(change, R.id.account_confirm_new_password, "654320");
        click(change, R.id.change_password_button);
        assertEquals("前后两次输入密码不一致！", error(change, R.id.account_confirm_new_password));
        // None of the refused submits reached the server.
        assertNull(server.lastRequest("/api/v1.0/change_password"));

        type(change, R.id.account_confirm_new_password, "654321");
        click(change, R.id.change_password_button);
        // 000000 differs from PASSWORD, so the server answers 400 and the old password still
        // works.
        await(() -> "修改密码失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400, server.lastRequest("/api/v1.0/change_password").status());
        assertNotNull(server.users().check(USER, PASSWORD));
    }

    /**
     * Logout, confirmed in its dialog, must clear the local account, make the server forget the
     * token and empty the persistent cookie store for the API host.
     */
    @Test
    public void logoutClearsTheAccountAndCookies() {
        login();
        String token = stored().authToken;
        HttpUrl url = HttpUrl.parse("https://api.app.example/");
        // A cookie is stored first, so the empty store at the end shows that logout removed it.
        PersistentCookieStore cookies = new PersistentCookieStore(app);
        cookies.add(url, Collections.singletonList(Cookie.parse(url, "session=abc")));
        AccountInfoActivity info = start(AccountInfoActivity.class);
        click(info, R.id.logout_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(info::isFinishing);
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(stored().isValid());
        assertNull(server.users().byToken(token));
        assertTrue(cookies.get(url).isEmpty());
    }

    /**
     * Every request to the object storage host fails with 403, so the avatar upload fails and its
     * dialog must be closed once the failure toast shows. Then a nickname edit screen is destroyed
     * right after save, and its late reply must still update the stored account.
     */
    @Test
    public void aFailedAvatarUploadClosesItsProgressAndALateNicknameSaveClosesNothing() {
        login();
        AccountInfoActivity info = start(AccountInfoActivity.class);
        server.host("oss.health-app.example", r -> {
            throw new StubServer.Fail(403, "AccessDenied", "拒绝访问");
        });
        click(info, R.id.edit_avatar);
        pickAndCrop(info, next(info, MultiImageSelectorActivity.class));
        await(() -> "更新头像失败".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, opened for the upload, must no longer be showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ActivityController<NicknameEditActivity> edit = Robolectric.buildActivity(NicknameEditActivity.class,
                new Intent(app, NicknameEditActivity.class).putExtra("origin-value", "肾友小王")).setup();
        type(edit.get(), R.id.edit_text, "肾友老王");
        shadowOf(edit.get()).clickMenuItem(R.id.save);
        // The screen is paused, stopped and destroyed right after the save, and the wait then
        // checks that the reply still reached AccountManager.
        edit.pause().stop().destroy();
        await(() -> "肾友老王".equals(stored().nickname));
    }
}
