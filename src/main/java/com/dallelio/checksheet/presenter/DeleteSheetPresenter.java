/*
 * Sends an HTTP DELETE for one sheet, addressed by appending its uuid to the delete URL, and
 * reports the outcome to a DeleteSheetView. The position and sheet passed in are handed back
 * unchanged in either callback, so the view can tell which item the result belongs to.
 */
package com.dallelio.checksheet.presenter;

import com.dallelio.checksheet.Urls;
import com.dallelio.checksheet.model.Sheet;
import com.dallelio.easy.core.http.HttpExecutor;
import com.dallelio.easy.core.http.ResponseCallback;

public class DeleteSheetPresenter {
    public static class DeleteResult {
        public boolean success;
    }
    private DeleteSheetView deleteSheetView;
    public DeleteSheetPresenter(DeleteSheetView deleteSheetView) {
        this.deleteSheetView = deleteSheetView;
    }
    public void deleteSheet(final int position, final Sheet sheet) {
        new HttpExecutor<DeleteResult>()
                .url(Urls.DELETE_CHECK_SHEETS+sheet.uuid)
                .delete()
                .responseClass(DeleteResult.class)
                .execute(new ResponseCallback<DeleteSheetPresenter.DeleteResult>() {
            @Override
            public void onFailure(Exception exception) {
                deleteSheetView.onDeleteFailure(position, sheet);
            }

            @Override
            public void onSuccess(DeleteResult response) {
                // A reply that arrives but carries success=false is reported the same way as a
                // transport failure.
                if(response.success) {
                    deleteSheetView.onDeleteSuccess(position, sheet);
                } else {
                    deleteSheetView.onDeleteFailure(position, sheet);
                }
            }
        });
    }

    public interface DeleteSheetView {
        void onDeleteFailure(int position, Sheet sheet);
        void onDeleteSuccess(int position, Sheet sheet);
    }
}
