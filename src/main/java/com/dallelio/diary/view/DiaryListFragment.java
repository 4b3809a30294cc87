/*
 * Lists diary entries from a database cursor, with rows that can be swiped. Tapping a row's
 * foreground opens the entry in DiaryDetailActivity, and tapping the background revealed by a
 * swipe asks for confirmation before deleting it. DiaryListPresenter supplies the cursor and
 * DiaryDeletePresenter performs deletes, with this fragment acting as the view for both. After a
 * delete, the list reloads and a toast confirms it.
 */
package com.dallelio.diary.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.diary.Diary;
import com.dallelio.diary.DiaryDetailActivity;
import com.dallelio.diary.R;
import com.dallelio.diary.presenter.DiaryDeletePresenter;
import com.dallelio.diary.presenter.DiaryListPresenter;
import com.dallelio.easy.core.db.EntityUtils;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.CursorListAdapter;
import com.dallelio.easy.core.view.ListAdapterSupport;
import com.dallelio.easy.core.widget.DividerItemDecoration;
import com.dallelio.easy.core.widget.EasyRecyclerView;
import com.dallelio.easy.core.widget.SwipeLayout;
import com.dallelio.easy.core.widget.SwipeListHelper;

public class DiaryListFragment extends
        ListFragmentSupport<Cursor, Cursor, DiaryListFragment.DiaryListViewHolder>
        implements DiaryDeletePresenter.DiaryDeleteView {
    /**
     * Created in onCreate and used by every row's delete confirmation.
     */
    private DiaryDeletePresenter diaryDeletePresenter;
    /**
     * Created in onViewCreated from the list's recycler view. Each holder binds its swipe layout
     * to this helper in its constructor, so holders must not be created before the view exists, or
     * this field is still null.
     */
    private SwipeListHelper swipeListHelper;

    @Override
    protected ListPresenterSupport<Cursor, Cursor> createListPresenter() {
        return new DiaryListPresenter(getActivity(), this);
    }

    @Override
    protected ListAdapterSupport<Cursor, Cursor, DiaryListViewHolder> createAdapter() {
        return new DiaryListAdapter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        diaryDeletePresenter = new DiaryDeletePresenter(getContext(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeListHelper = new SwipeListHelper(recyclerView);
    }

    @Override
    protected void addItemDecoration(EasyRecyclerView recyclerView) {
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    protected String getEmptyText() {
        // Empty-state message telling the user they have no notes yet and pointing them to the "+"
        // button.
        return "亲，您还没有录入任何健康笔记，点击“+”录入";
    }

    @Override
    public void showItemDetail(int position, Cursor item) {
    }

    @Override
    public void showDeleteSuccess() {
        // Refreshing reruns the query, which filters on deleted = 0, so the row just flagged as
        // deleted drops out of the list.
        onRefresh();
        showToast("删除笔记成功！");
    }

    /**
     * The inherited inflater comes from CursorListAdapter.
     */
    class DiaryListAdapter extends CursorListAdapter<DiaryListViewHolder> {

        DiaryListAdapter(Context context) {
            super(context);
        }

        @Override
        public DiaryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.fragment_diary_list_item, parent, false);
            return new DiaryListViewHolder(view);
        }
    }

    /**
     * An inner class, so it can reach swipeListHelper, diaryDeletePresenter and the fragment's
     * startActivity and getActivity.
     */
    public class DiaryListViewHolder extends BindableViewHolder<Cursor> {

        DiaryListViewHolder(View itemView) {
            super(itemView);
            // The swipe layout is registered with the helper once per holder, at creation. Later
            // binds reuse that registration.
            SwipeLayout swipeLayout = (SwipeLayout)
                    itemView.findViewById(R.id.swipe_layout);
                    swipeListHelper.bind(swipeLayout);
        }

        @Override
        public void bindView(int position, Cursor item) {
            // Unlike TopicViewHolder, these views are looked up again on every bind.
            TextView titleView = (TextView) itemView.findViewById(R.id.title);
            TextView createDateView = (TextView) itemView.findViewById(R.id.createDate);

            // Converts the cursor's current row into an entity. The final local lets both
            // listeners capture this row's diary. Both listeners are replaced on every bind, so a
            // recycled row never opens or deletes a diary it showed earlier.
            final Diary diary = EntityUtils.toEntity(item, Diary.class);
            titleView.setText(diary.getTitle());
            createDateView.setText(diary.getCreateDateStr());

            itemView.findViewById(R.id.foreground)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getBaseContext(), DiaryDetailActivity.class);
                            // The whole entity is passed under the key "diary", which requires
                            // Diary to be Serializable or Parcelable.
                            intent.putExtra("diary", diary);
                            startActivity(intent);
                        }
                    });

            itemView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the positive button deletes; choosing the negative button just
                    // dismisses the dialog and leaves the row unchanged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("确认删除吗？").
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete runs synchronously on the UI thread. Its success
                                    // callback then refreshes the list.
                                    diaryDeletePresenter.delete(diary);
                                }
                            }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
    }
}
