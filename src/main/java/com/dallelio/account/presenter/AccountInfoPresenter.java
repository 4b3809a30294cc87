/*
 * Drives the account-information screen by reading the cached account from the AccountManager
 * singleton and pushing display values into an AccountInfoView. It also opens editors seeded with
 * the current values. Logout takes two steps: logout only asks the view to confirm, and
 * doRealLogout calls AccountService. A birthday change is posted to the user_info endpoint. On
 * success the cached account and the shown date are both updated, so later reads see the new
 * value. For other fields this presenter only hands the current value to the view's editor.
 */
package com.dallelio.account.presenter;

import android.content.Context;

import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.account.service.AccountService;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AccountInfoPresenter {

    private AccountInfoView accountInfoView;

    private Context context;

    public AccountInfoPresenter(Context context, AccountInfoView accountInfoView) {
        this.accountInfoView = accountInfoView;
        this.context = context;
    }

    public void changePassword() {
        accountInfoView.showChangePasswordView();
    }

    public void logout() {
        accountInfoView.showLogoutConfirmDialog();
    }

    /**
     * Unlike logout, this calls AccountService directly and reports the outcome through the view.
     */
    public void doRealLogout() {
        new AccountService().logout(context, new AccountService.AccountLoginCallback() {
            @Override
            public void onSuccess() {
                accountInfoView.showLogoutSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                accountInfoView.showLogoutFailure();
            }
        });
    }

    /**
     * Profile fields are shown only when the account has an auth token. Otherwise the view shows a
     * not-logged-in state.
     */
    public void showUserInfo() {
        Account account = AccountManager.getInstance().getAccount();
        if (account.isValid()) {
            accountInfoView.showAvatar(account.avatar);
            accountInfoView.showNickname(account.getShowName());
            accountInfoView.showPhone(account.phone);
            accountInfoView.showBirthday(account.getBirthdayString());
            accountInfoView.showGender(account.getGenderLabel());
        } else {
            accountInfoView.showNotLoginInfo();
        }
        // Called outside the if, so the password option is set in both branches.
        accountInfoView.canChangPassword(account.canChangePassword());
    }

    public interface AccountInfoView {
        void showLogoutConfirmDialog();

        void showChangePasswordView();

        void showNotLoginInfo();

        void showLogoutSuccess();

        void showLogoutFailure();

        void showAvatar(String avatar);

        void showPhone(String phone);

        void showNickname(String nickname);

        void showEditPhoneView(String originValue);

        void showEditNicknameView(String originValue);

        void canChangPassword(boolean canChange);

        void showEditBirthdayView(int year, int month, int day);

        void showBirthday(String birthday);

        void showEditGenderView(int gender);

        void showGender(String genderLabel);

        void showUpdateBirthdayFailed();

        void dismissSaveBirthdayProgress();

        void showSaveBirthdayProgress();
    }

    public void editPhone() {
        Account account = AccountManager.getInstance().getAccount();
        accountInfoView.showEditPhoneView(account.phone);
    }

    public void editNickname() {
        Account account = AccountManager.getInstance().getAccount();
        accountInfoView.showEditNicknameView(account.nickname);
    }

    /**
     * Seeds the picker with the stored birthday, or today when none is set. Calendar.MONTH is
     * zero-based, so a March birthday passes month 2.
     */
    public void editBirthday() {
        Account account = AccountManager.getInstance().getAccount();
        Calendar calendar = Calendar.getInstance();
        Date date;
        if (account.birthday != null) {
            date = account.birthday;
            calendar.setTime(date);
        } else {
            date = new Date();
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        accountInfoView.showEditBirthdayView(year,month,day);
    }

    /**
     * Expects a zero-based month, as handed out by editBirthday. The calendar starts at the
     * current moment, so the current time of day stays in the saved date. The value sent is in
     * epoch milliseconds.
     */
    public void updateBirthday(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        final Date birthday = calendar.getTime();
        accountInfoView.showSaveBirthdayProgress();
        Map<String,Long> data = new HashMap<>();
        data.put("birthday", birthday.getTime());

        HttpUtils.asyncPost("https://api.app.example/api/v1.0/user_info", data, UpdateUserInfoResult.class, new ResponseCallback<UpdateUserInfoResult>() {
            @Override
            public void onFailure(Exception e) {
                // Progress is dismissed first in both callbacks, so it does not stay up after a
                // result.
                accountInfoView.dismissSaveBirthdayProgress();
                accountInfoView.showUpdateBirthdayFailed();
            }

            @Override
            public void onSuccess(UpdateUserInfoResult response) {
                accountInfoView.dismissSaveBirthdayProgress();
                // The cached account is updated before the label, so a later showUserInfo shows
                // the same date.
                AccountManager.getInstance().updateBirthday(birthday);
                accountInfoView.showBirthday(EasyDateUtils.formatDate(birthday));
            }
        });
    }

    public void editGender() {
        Account account = AccountManager.getInstance().getAccount();
        accountInfoView.showEditGenderView(account.gender);
    }

    /**
     * Parse target for the update response. Its success flag is not read here.
     */
    public static class UpdateUserInfoResult {
        public boolean success;
    }
}
