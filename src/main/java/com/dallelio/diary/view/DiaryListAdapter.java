/*
 * Turns Cursor rows into diary list items. onCreateViewHolder inflates the item layout, and each
 * DiaryListViewHolder converts the row it is given into a Diary and fills the title and
 * creation-date views.
 */
package com.dallelio.diary.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.diary.Diary;
import com.dallelio.diary.R;
import com.dallelio.easy.core.db.EntityUtils;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.CursorListAdapter;

public class DiaryListAdapter extends CursorListAdapter<DiaryListAdapter.DiaryListViewHolder> {

    public DiaryListAdapter(Context context) {
        super(context);
    }

    @Override
    public DiaryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item's layout attributes be read against
        // the RecyclerView without attaching it, since RecyclerView adds item views itself and an
        // already attached view would be rejected.
        View view = inflater.inflate(R.layout.fragment_diary_list_item, parent, false);
        return new DiaryListViewHolder(view);
    }

    public static class DiaryListViewHolder extends BindableViewHolder<Cursor> {

        public DiaryListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position, Cursor cursor) {
            // Both views are looked up on every bind rather than stored in holder fields.
            TextView titleView = (TextView) itemView.findViewById(R.id.title);
            TextView createDateView = (TextView) itemView.findViewById(R.id.createDate);
            Diary diary = EntityUtils.toEntity(cursor, Diary.class);
            titleView.setText(diary.getTitle());
            createDateView.setText(diary.getCreateDateStr());
        }
    }
}
