/*
 * Holds the Sheet being created or edited and mediates between it and an EditSheetView.
 * onViewCreated pushes the sheet's displayed fields to the view, and each on...Changed method
 * updates one field and echoes the new value back. Saving through addSheet first checks that the
 * category id resolves, then either posts the sheet directly or, for a local image path, uploads
 * the file in an AsyncTask and posts once a remote URL comes back. Hospital and comment are read
 * from the view only at post time, not tracked as they change.
 */
package com.dallelio.checksheet.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checksheet.Urls;
import com.dallelio.checksheet.model.Sheet;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.dallelio.easy.core.tools.OSSUploader;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditSheetPresenter {
    private EditSheetView editSheetView;
    private Sheet sheet;
    private final Context context;
    public EditSheetPresenter(Context context, EditSheetView editSheetView,
                              Sheet sheet) {
        this.context = context;
        this.editSheetView = editSheetView;
        this.sheet = sheet;
    }
    /**
     * Builds a fresh sheet whose only set field is the image path; uuid, date and category keep
     * Sheet's defaults.
     */
    private static Sheet createSheet(String image) {
        Sheet sheet = new Sheet();
        sheet.url = image;
        return sheet;
    }
    public EditSheetPresenter(Context context, EditSheetView editSheetView, String image) {
        this(context, editSheetView, createSheet(image));
    }
    public void onViewCreated() {
        CheckItemCategory category = CheckItemsManagerUtils.getCategory(sheet.category_id);
        editSheetView.showCategory(category);
        editSheetView.showCheckedDate(sheet.check_date);
        editSheetView.showHospital(sheet.hospital);
        editSheetView.showTags(sheet.tags);
        editSheetView.showComment(sheet.comment);
        editSheetView.showImage(sheet.url);
    }
    /**
     * Calendar.MONTH is zero-based, so January reaches the view as 0, and onCheckedDateChanged
     * expects the same convention back.
     */
    public void chooseCheckedDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(sheet.check_date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        editSheetView.showChooseCheckedDateView(year, month, day);
    }
    /**
     * Starts from the current instant, so the new date keeps the hour, minute and second of the
     * moment of the call rather than midnight.
     */
    public void onCheckedDateChanged(int year, int monthOfYear, int dayMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DATE, dayMonth);
        sheet.check_date = c.getTime();
        editSheetView.showCheckedDate(sheet.check_date);
    }
    public void onImageChanged(String imageUrl) {
        sheet.url = imageUrl;
        editSheetView.showImage(sheet.url);
    }
    public void onCategoryChanged(CheckItemCategory category) {
        sheet.category_id = category.getId();
        editSheetView.showCategory(category);
    }
    public void onTagsChanged(List<String> tags) {
        // The list reference is stored as given, not copied.
        sheet.tags = tags;
        editSheetView.showTags(tags);
    }
    /**
     * Suggested tags offered next to the sheet's own tags in the tag editor.
     */
    private List<String> defaultTags = Arrays.asList("指标正常", "总体好转", "恶化", "严重", "持续观察", "需复查",
            "注意饮食", "注意休息", "按时吃药", "适量运动");
    public void editTags() {
        editSheetView.showEditTagsView(sheet.tags, defaultTags);
    }
    /**
     * A category id that does not resolve stops the save before anything is uploaded. A url
     * beginning with "http" is taken as already uploaded; anything else is treated as a local file
     * path.
     */
    public void addSheet() {
        CheckItemCategory category = CheckItemsManagerUtils.getCategory(sheet.category_id);
        if (category == null) {
            editSheetView.showNoCategoryError();
        } else {
            if (sheet.url.startsWith("http")) {
                postToServer();
            } else {
                new UploadImageTask().execute(sheet.url);
            }
        }
    }
    public void previewImage() {
        editSheetView.showPreviewImageView(sheet.url);
    }
    public Sheet getSheet() {
        return sheet;
    }
    /**
     * Uploads the local image off the main thread; in onPostExecute a null result is reported as a
     * save failure, and any other value replaces sheet.url before posting.
     */
    class UploadImageTask extends AsyncTask<String, Object, String> {

        private String image;

        @Override
        protected String doInBackground(String... params) {
            image = params[0];
            OSSUploader uploader = new OSSUploader.Builder("labsheet-check-sheet")
                    .setLocalFilePath(image)
                    .setObjectType(OSSUploader.ObjectType.JPEG)
                    .setQuality(100)
                    .build();
            return uploader.execute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                editSheetView.showAddFailure();
                return;
            }
            sheet.url = result;
            postToServer();
        }
    }

    /**
     * Copies hospital and comment from the view first, so the posted body reflects the text fields
     * at the moment of saving. The whole Sheet, uuid included, is sent to the add URL, and only
     * success=true in the reply counts as saved.
     */
    private void postToServer() {
        sheet.hospital = editSheetView.getHospital();
        sheet.comment = editSheetView.getComment();
        HttpUtils.asyncPost(Urls.ADD_CHECK_SHEET,
                sheet, Response.class, new ResponseCallback<Response>() {
                    @Override
                    public void onFailure(Exception e) {
                        editSheetView.showAddFailure();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        if(response.success) {
                            editSheetView.showAddSuccess();
                        } else {
                            editSheetView.showAddFailure();
                        }
                    }
                });
    }
    public static class Response {
        public boolean success;
    }
    public interface EditSheetView {
        void showCategory(CheckItemCategory category);
        void showCheckedDate(Date checkedDate);
        void showHospital(String hospital);
        void showTags(List<String> tags);
        void showComment(String comment);
        void showImage(String imageUrl);
        void showChooseCheckedDateView(int year, int month, int day);
        void showEditTagsView(List<String> existTags, List<String> defaultTags);
        void showAddFailure();
        void showAddSuccess();
        String getHospital();
        String getComment();
        void showPreviewImageView(String url);
        void showNoCategoryError();
    }
}
