/*
 * Shows the signed-in user's profile and lets the user edit avatar, phone, nickname, birthday and
 * gender, change the password, or log out. It is the view for two presenters: AccountInfoPresenter
 * handles profile fields and logout, and ChangeAvatarPresenter handles the avatar. Clicks are
 * forwarded to the presenters, which call back into the show and dismiss methods here. Phone,
 * nickname, gender and the avatar preview are edited in other activities started for a result.
 * onActivityResult chains the image picker into a crop and refreshes the profile whenever an edit
 * screen returns successfully.
 */
package com.dallelio.account.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.account.AvatarPreviewActivity;
import com.dallelio.account.ChangePasswordActivity;
import com.dallelio.account.GenderEditActivity;
import com.dallelio.account.LoginActivity;
import com.dallelio.account.NicknameEditActivity;
import com.dallelio.account.PhoneEditActivity;
import com.dallelio.account.R;
import com.dallelio.account.presenter.AccountInfoPresenter;
import com.dallelio.account.presenter.ChangeAvatarPresenter;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.easy.core.utils.ImageUtils;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class AccountInfoFragment extends BaseFragment
        implements AccountInfoPresenter.AccountInfoView, ChangeAvatarPresenter.ChangeAvatarView {

    /**
     * Created in onCreate, before onViewCreated uses it for click handlers and the first
     * showUserInfo call.
     */
    private AccountInfoPresenter presenter;

    private TextView  nicknameView;
    private TextView phoneView;
    private ImageView avatarView;
    private View changePasswordView;
    private TextView dateOfBirthView;
    private TextView genderView;
    /**
     * Request codes that onActivityResult uses to tell the image picker, the crop step and the
     * profile edit screens apart.
     */
    private static final int REQUEST_AVATAR = 1;
    private static final int REQUEST_CROP_AVATAR = 2;
    private static final int REQUEST_CHANGE_USER_INFO = 3;
    /**
     * Held so dismissUpdateAvatarProgress can close the same dialog; null until the first upload
     * starts.
     */
    private ProgressDialog avatarProgress;
    private ChangeAvatarPresenter changeAvatarPresenter;
    private ProgressDialog saveBirthdayProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenters are built in onCreate so they exist before any view callback runs.
        presenter = new AccountInfoPresenter(getContext(), this);
        changeAvatarPresenter = new ChangeAvatarPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nicknameView = findView(R.id.nickname);
        phoneView = findView(R.id.phone);
        avatarView = findView(R.id.user_avatar);
        dateOfBirthView = findView(R.id.birthday);
        genderView = findView(R.id.gender);
        // Views must be looked up before presenter.showUserInfo below, since its callbacks write
        // into them.
        changePasswordView = findView(R.id.change_password_button);

        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.changePassword();
            }
        });
        findView(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.logout();
            }
        });
        findView(R.id.edit_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAvatarPresenter.editAvatar();
            }
        });

        findView(R.id.edit_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.editPhone();
            }
        });
        findView(R.id.edit_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.editNickname();
            }
        });
        findView(R.id.edit_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.editBirthday();
            }
        });
        findView(R.id.edit_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.editGender();
            }
        });

        // Fills the views from stored account data once the layout is ready.
        presenter.showUserInfo();
    }

    @Override
    public void showChangePasswordView() {
        // Password change runs in its own activity without a request code, so the profile is not
        // refreshed when it closes.
        startActivity(new Intent(getBaseContext(), ChangePasswordActivity.class));
    }

    @Override
    public void showLogoutConfirmDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("确认退出账号吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button performs the logout request; the negative one
                        // just closes the dialog.
                        presenter.doRealLogout();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                })
                .show();
    }

    @Override
    public void showLogoutSuccess() {
        showToast("注销成功！");
        // The host activity is finished only if it is still attached and not already finishing.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void showLogoutFailure() {
        // nicknameView serves only as the anchor view the Snackbar needs to find its parent.
        Snackbar.make(nicknameView, "退出当前账号失败，请重试！", Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void showNickname(String nickname) {
        nicknameView.setText(nickname);
    }

    @Override
    public void showPhone(String phone) {
        phoneView.setText(phone);
    }

    @Override
    public void showNotLoginInfo() {
        // Sends the user to the login screen and closes the current activity.
        showToast("亲，你还没有登录哦");
        startActivity(new Intent(getBaseContext(), LoginActivity.class));
        getActivity().finish();
    }

    @Override
    public void showAvatar(String avatarURL) {
        // Blank or null URLs fall back to the bundled default avatar instead of loading an image.
        if (StringUtils.isNotBlank(avatarURL)) {
            ImageLoader.getInstance().displayImage(avatarURL, avatarView);
        } else {
            avatarView.setImageResource(R.drawable.avatar_2);
        }
    }

    @Override
    public void showUpdateAvatarProgress() {
        // Not cancelable, so the user cannot dismiss it before dismissUpdateAvatarProgress is
        // called.
        avatarProgress = ProgressDialog.show(getContext(), null, "头像更新中……", false, false);
    }

    @Override
    public void dismissUpdateAvatarProgress() {
        // Guarded so a dismiss before any show, or a repeated dismiss, does nothing.
        if (avatarProgress != null && avatarProgress.isShowing()) {
            avatarProgress.dismiss();
        }
    }

    @Override
    public void canChangPassword(boolean canChangePassword) {
        // GONE rather than INVISIBLE, so the row takes no layout space when password change is
        // unavailable.
        if (canChangePassword) {
            changePasswordView.setVisibility(View.VISIBLE);
        } else {
            changePasswordView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showGender(String genderLabel) {
        genderView.setText(genderLabel);
    }

    @Override
    public void showBirthday(String dateOfBirth) {
        dateOfBirthView.setText(dateOfBirth);
    }

    @Override
    public void showEditPhoneView(String phone) {
        // Each edit screen receives the current value under the "origin-value" extra and shares
        // REQUEST_CHANGE_USER_INFO, so any successful edit triggers a refresh.
        Intent intent = new Intent(getContext(), PhoneEditActivity.class);
        intent.putExtra("origin-value", phone);
        startActivityForResult(intent, REQUEST_CHANGE_USER_INFO);
    }

    @Override
    public void showEditNicknameView(String nickname) {
        Intent intent = new Intent(getContext(), NicknameEditActivity.class);
        intent.putExtra("origin-value", nickname);
        startActivityForResult(intent, REQUEST_CHANGE_USER_INFO);
    }

    @Override
    public void showEditBirthdayView(int year, int month, int dayOfMonth) {
        // DatePickerDialog months are zero-based, so month must be 0 for January; the picked month
        // is forwarded to the presenter in the same zero-based form.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                presenter.updateBirthday(year, monthOfYear, dayOfMonth);
            }
        }, year, month, dayOfMonth);
        datePickerDialog.show();
    }

    @Override
    public void showUpdateBirthdayFailed() {
        Toast.makeText(getContext(), "更新生日信息失败，请重试", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showEditGenderView(int gender) {
        Intent intent = new Intent(getContext(), GenderEditActivity.class);
        intent.putExtra("origin-value", gender);
        startActivityForResult(intent, REQUEST_CHANGE_USER_INFO);
    }

    @Override
    public void showSelectAvatarView() {
        // Single mode returns at most one path in the "select_result" list read in
        // onActivityResult.
        MultiImageSelector.create(getBaseContext())
                .showCamera(true) // show camera or not. true by default
                .single() // single mode
                .start(this, REQUEST_AVATAR);
    }

    @Override
    public void showAvatarView(String avatarUrl) {
        Intent intent = new Intent(getContext(), AvatarPreviewActivity.class);
        intent.putExtra("image_url", avatarUrl);
        startActivityForResult(intent, REQUEST_CHANGE_USER_INFO);
    }

    @Override
    public void showUploadAvatarFailed() {
        Toast.makeText(getContext(), "更新头像失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSaveBirthdayProgress() {
        // Same non-cancelable dialog style as the avatar upload, kept in a field for
        // dismissSaveBirthdayProgress.
        saveBirthdayProgressDialog = ProgressDialog.show(getContext(), null, "保存中……", false, false);
    }

    @Override
    public void dismissSaveBirthdayProgress() {
        if (saveBirthdayProgressDialog != null && saveBirthdayProgressDialog.isShowing()) {
            saveBirthdayProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_AVATAR) {
                List<String> images = data.getStringArrayListExtra("select_result");
                if (!CollectionUtils.isEmpty(images)) {
                    // Only the first selection is used; an empty or missing list skips cropping.
                    String image = images.get(0);
                    // Asks for a 512 by 512 crop whose result comes back under
                    // REQUEST_CROP_AVATAR.
                    ImageUtils.cropPhoto(this, Uri.fromFile(new File(image)), 512, 512, REQUEST_CROP_AVATAR);
                }
            } else if (requestCode == REQUEST_CROP_AVATAR) {
                Bundle extras = data.getExtras();
                // The crop result extras are handed to the avatar presenter as they are, for
                // upload.
                changeAvatarPresenter.onAvatarSelected(extras);
            } else if (requestCode == REQUEST_CHANGE_USER_INFO) {
                // Reloads the profile from stored data after any edit screen returns RESULT_OK.
                presenter.showUserInfo();
            }
        }
    }

}
