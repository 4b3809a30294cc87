/*
 * Changes the profile picture in two asynchronous steps. The picked bitmap is uploaded with
 * OSSUploader, then the returned URL is posted under "avatar" to the user_info endpoint. The
 * cached account in AccountManager and the shown image change only after the second step succeeds.
 * editAvatar picks which screen to open from the cached account.
 */
package com.dallelio.account.presenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dallelio.account.model.Account;
import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.dallelio.easy.core.tools.OSSUploader;

import java.util.HashMap;
import java.util.Map;

public class ChangeAvatarPresenter {

    private ChangeAvatarView changeAvatarView;

    public ChangeAvatarPresenter(ChangeAvatarView changeAvatarView) {
        this.changeAvatarView = changeAvatarView;
    }

    /**
     * Expects the picked image as a Bitmap under the "data" key and uploads it as PNG. With null
     * extras nothing happens and no progress is shown.
     */
    public void onAvatarSelected(Bundle extras) {
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            OSSUploader uploader = new OSSUploader.Builder("dallelio-user")
                    .setBitmap(photo, OSSUploader.ObjectType.PNG)
                    .build();
            // Shown before the upload starts. It stays up through the profile update and is
            // dismissed when the upload fails or in that request's callbacks.
            changeAvatarView.showUpdateAvatarProgress();
            uploader.execute(new OSSUploader.UploadCallback() {
                @Override
                public void onSuccess(String url, String objectKey) {
                    // A finished upload does not end the flow; the profile update runs next with
                    // the new URL.
                    updateAccountAvatar(url);
                }

                @Override
                public void onFailure(String objectKey, Exception e) {
                    changeAvatarView.dismissUpdateAvatarProgress();
                    changeAvatarView.showUploadAvatarFailed();
                }
            });
        }
    }

    /**
     * avatarUrl is final so the response callback can read it.
     */
    private void updateAccountAvatar(final String avatarUrl) {
        final Map<String, Object> postData = createPostData("avatar", avatarUrl);

        HttpUtils.asyncPost("https://api.app.example/api/v1.0/user_info", postData, UpdateAvatarInfoResult.class, new ResponseCallback<UpdateAvatarInfoResult>() {

            @Override
            public void onFailure(Exception e) {
                changeAvatarView.dismissUpdateAvatarProgress();
                changeAvatarView.showUploadAvatarFailed();
            }

            @Override
            public void onSuccess(UpdateAvatarInfoResult response) {
                // The cached account is updated first, then the image, and only then is the
                // progress dismissed.
                AccountManager.getInstance().updateAvatar(avatarUrl);
                changeAvatarView.showAvatar(avatarUrl);
                changeAvatarView.dismissUpdateAvatarProgress();
            }
        });
    }

    @NonNull
    private Map<String, Object> createPostData(String key ,String value) {
        Map<String, Object> postData = new HashMap<>();
        postData.put(key, value);
        return postData;
    }

    /**
     * A not-logged-in account stops here. Otherwise an empty avatar opens the picker and an
     * existing one is shown first.
     */
    public void editAvatar() {
        Account account = AccountManager.getInstance().getAccount();
        if (!account.isValid()) {
            changeAvatarView.showNotLoginInfo();
            return;
        }
        if (StringUtils.isBlank(account.avatar)) {
            changeAvatarView.showSelectAvatarView();
        } else {
            changeAvatarView.showAvatarView(account.avatar);
        }
    }

    public interface ChangeAvatarView {
        void showSelectAvatarView();

        void showAvatarView(String avatar);

        void showNotLoginInfo();

        void showUpdateAvatarProgress();

        void showUploadAvatarFailed();

        void dismissUpdateAvatarProgress();

        void showAvatar(String avatarUrl);
    }

    public static class UpdateAvatarInfoResult {
        public boolean success;
    }

}
