/*
 * Edits the nickname. The value read from the view must be at least 3 characters. An unchanged
 * value reports success without a request, and a new one is posted under "nickname" to the
 * user_info endpoint. The cached account in AccountManager is updated only when the server's
 * response reports success.
 */
package com.dallelio.account.presenter;

import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class NicknameEditPresenter {
    private NicknameEditView nicknameEditView;
    private String originValue;

    public NicknameEditPresenter(NicknameEditView nicknameEditView, String originValue) {
        this.nicknameEditView = nicknameEditView;
        this.originValue = originValue;
    }

    public void init() {
        nicknameEditView.setOriginValue(originValue);
    }

    public void doSave() {
        String newValue = nicknameEditView.getNewValue();
        // A blank value or one shorter than 3 fails, so "ab" is rejected and "abc" accepted. A
        // blank value never reaches length().
        if (StringUtils.isBlank(newValue) || newValue.length() < 3) {
            nicknameEditView.showNewValueInvalidMessage("昵称长度应该大于或等于3个字符");
        } else {
            // Compared with the value given at construction, not with the cached account.
            if (newValue.equals(originValue)) {
                nicknameEditView.showSaveSuccess();
            } else {
                nicknameEditView.showSaveProgress();
                Map<String,String> data = new HashMap<>();
                data.put("nickname", newValue);

                HttpUtils.asyncPost("https://api.app.example/api/v1.0/user_info", data, SaveResponse.class, new ResponseCallback<SaveResponse>() {
                    @Override
                    public void onFailure(Exception e) {
                        nicknameEditView.dismissSaveProgress();
                        nicknameEditView.showSaveFailure("保存失败，请重试");
                    }

                    @Override
                    public void onSuccess(SaveResponse response) {
                        // Progress is dismissed first in both callbacks, so it does not stay up
                        // after a result.
                        nicknameEditView.dismissSaveProgress();
                        if (response.success) {
                            AccountManager.getInstance().updateNickname(newValue);
                            nicknameEditView.showSaveSuccess();
                        } else {
                            // On a reported failure the server's message is shown and the cache is
                            // left unchanged.
                            nicknameEditView.showSaveFailure(response.message);
                        }
                    }
                });
            }
        }
    }

    public interface NicknameEditView {
        void setOriginValue(String originValue);

        String getNewValue();

        void showNewValueInvalidMessage(String message);

        void dismissSaveProgress();

        void showSaveProgress();

        void showSaveSuccess();

        void showSaveFailure(String message);
    }

    /**
     * Parse target for the save response; message is shown only when success is false.
     */
    public static class SaveResponse {
        public boolean success;
        public String message;
    }
}
