/*
 * Edits one note. onCreate takes the Diary from the activity's Intent, onViewCreated fills the
 * text box with its content, and the save action writes the text through DefaultDiaryService. It
 * inserts when no note came in and updates by id otherwise. Blank text is refused with a toast and
 * the screen stays open; after a save the activity finishes.
 */
package com.dallelio.diary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.fragment.BaseFragment;

/**
 * Writes a new note (no "diary" extra) or edits the note of the extra "diary".
 */
public class DiaryDetailFragment extends BaseFragment {

    private Diary diary;
    private EditText diaryEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called, so the save action
        // would not appear.
        setHasOptionsMenu(true);
        // This is null when the extra is missing, and that null later selects insert rather than
        // update.
        diary = (Diary) getActivity().getIntent().getSerializableExtra("diary");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diary_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        diaryEditText = findView(R.id.diaryEditText);
        if (diary != null) {
            diaryEditText.setText(diary.getContent());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_diary_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items fall through to the default handling, so only the save action is consumed
        // here.
        if (item.getItemId() != R.id.action_save_diary) {
            return super.onOptionsItemSelected(item);
        }
        String content = diaryEditText.getText().toString();
        // isBlank also treats whitespace-only text as empty, so "  \n" is refused.
        if (StringUtils.isBlank(content)) {
            showToast("笔记内容不能为空！");
            return true;
        }
        DefaultDiaryService diaryService = new DefaultDiaryService();
        if (diary == null) {
            diaryService.save(getBaseContext(), content);
        } else {
            // Updates by the row id of the opened note; the Diary object itself keeps its old
            // content.
            diaryService.update(getBaseContext(), diary.getId(), content);
        }
        showToast("保存成功！");
        getActivity().finish();
        return true;
    }
}
