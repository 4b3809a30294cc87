/*
 * Edits the phone number. The value read from the view must match an anchored 11-digit pattern. An
 * unchanged value reports success without a request, and a new one is posted under "phone" to the
 * user_info endpoint. The cached account in AccountManager is updated only when the server's
 * response reports success.
 */
package com.dallelio.account.presenter;

import com.dallelio.account.service.AccountManager;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PhoneEditPresenter {

    /**
     * Requires exactly 11 digits with a leading 1. "13812345678" passes, while "+8613812345678"
     * and "1381234567" fail.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    private PhoneEditView phoneEditView;
    private String originValue;

    public PhoneEditPresenter(PhoneEditView phoneEditView, String originValue) {
        this.phoneEditView = phoneEditView;
        this.originValue = originValue;
    }

    public void init() {
        phoneEditView.setOriginValue(originValue);
    }

    public void doSave() {
        // final so the response callback can read it.
        final String newValue = phoneEditView.getNewValue();
        if (!PHONE_PATTERN.matcher(newValue).matches()) {
            phoneEditView.showNewValueInvalidMessage("请输入正确的手机号");
        } else {
            // An unchanged number skips the request and reports success at once.
            if (newValue.equals(originValue)) {
                phoneEditView.showSaveSuccess();
            } else {
                phoneEditView.showSaveProgress();
                Map<String,String> data = new HashMap<>();
                data.put("phone", newValue);

                HttpUtils.asyncPost("https://api.app.example/api/v1.0/user_info", data, SaveResponse.class, new ResponseCallback<SaveResponse>() {
                    @Override
                    public void onFailure(Exception e) {
                        // Progress is dismissed first in both callbacks, so it does not stay up
                        // after a result.
                        phoneEditView.dismissSaveProgress();
                        phoneEditView.showSaveFailure("保存失败，请重试");

                    }

                    @Override
                    public void onSuccess(SaveResponse response) {
                        phoneEditView.dismissSaveProgress();
                        // A delivered response can still report failure. In that case the server's
                        // message is shown and the cached account is not touched.
                        if (response.success) {
                            AccountManager.getInstance().updatePhone(newValue);
                            phoneEditView.showSaveSuccess();
                        } else {
                            phoneEditView.showSaveFailure(response.message);
                        }
                    }
                });
            }
        }
    }

    public interface PhoneEditView {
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
