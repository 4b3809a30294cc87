/*
 * Soft-deletes a diary through DefaultDiaryService on the calling thread, then tells its view that
 * the delete succeeded. Success is reported even when no row with that id existed.
 */
package com.dallelio.diary.presenter;

import android.content.Context;

import com.dallelio.diary.DefaultDiaryService;
import com.dallelio.diary.Diary;

public class DiaryDeletePresenter {
    private DiaryDeleteView diaryDeleteView;
    private Context context;

    public DiaryDeletePresenter(Context context, DiaryDeleteView diaryDeleteView) {
        this.diaryDeleteView = diaryDeleteView;
        this.context = context;
    }

    public void delete(Diary diary) {
        DefaultDiaryService diaryService = new DefaultDiaryService();
        diaryService.delete(context, diary.getId());
        diaryDeleteView.showDeleteSuccess();
    }

    public interface DiaryDeleteView {
        void showDeleteSuccess();
    }
}
