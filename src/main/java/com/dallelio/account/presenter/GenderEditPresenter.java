/*
 * Saves a gender choice. Picking the stored value reports success at once. Any other value is
 * posted under "gender" to the user_info endpoint, and when the server reports success it is
 * written to the cached account in AccountManager. The fragment passed in is held through its
 * GenderEditView interface.
 */
package com.dallelio.account.presenter;

import com.dallelio.account.Gender;
import com.dallelio.account.service.AccountManager;
import com.dallelio.account.view.GenderEditFragment;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class GenderEditPresenter {

    private GenderEditView editView;
    private int originValue;

    public GenderEditPresenter(GenderEditFragment editView, int originValue) {
        this.editView = editView;
        this.originValue = originValue;
    }

    /**
     * Call before use so the view shows the starting value.
     */
    public void init() {
        editView.setOriginValue(originValue);
    }

    public void onMaleSelected() {
        save(Gender.MALE);
    }

    public void onFemaleSelected() {
        save(Gender.FEMALE);
    }

    private void save(int gender) {
        // Skips the request when unchanged. originValue is never reassigned, so it stays the value
        // given at construction.
        if (gender == originValue) {
            editView.showSaveSuccess();
        } else {
            editView.showSaveProgress();
            Map<String,Integer> data = new HashMap<>();
            data.put("gender", gender);

            HttpUtils.asyncPost("https://api.app.example/api/v1.0/user_info", data, SaveResponse.class, new ResponseCallback<SaveResponse>() {
                @Override
                public void onFailure(Exception e) {
                    // Progress is dismissed first in both callbacks, so it does not stay up after
                    // a result.
                    editView.dismissSaveProgress();
                    editView.showSaveFailure("保存失败，请重试");

                }

                @Override
                public void onSuccess(SaveResponse response) {
                    editView.dismissSaveProgress();
                    // A delivered response can still report failure. In that case the server's
                    // message is shown and the cached account is left unchanged.
                    if (response.success) {
                        AccountManager.getInstance().updateGender(gender);
                        editView.showSaveSuccess();
                    } else {
                        editView.showSaveFailure(response.message);
                    }
                }
            });
        }
    }

    public interface GenderEditView {
        void setOriginValue(int originValue);

        void showSaveSuccess();

        void showSaveProgress();

        void dismissSaveProgress();

        void showSaveFailure(String message);
    }

    public static class SaveResponse {
        public boolean success;
        public String message;
    }
}
