/*
 * Shows the saved reminds as a cursor-backed list and opens one for editing when a row is chosen.
 * RemindListPresenter supplies a Cursor of rows, and RemindListAdapter inflates one
 * RemindListViewHolder per row. Each holder converts its row into a Remind to draw the name and an
 * on/off icon. The base ListFragmentSupport calls the two create methods, and showItemDetail
 * receives the chosen row.
 */
package com.dallelio.remind;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelio.easy.core.db.EntityUtils;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.CursorListAdapter;
import com.dallelio.easy.core.view.ListAdapterSupport;
import com.dallelio.remind.presenter.RemindListPresenter;

public class RemindListFragment extends
        ListFragmentSupport<Cursor, Cursor, RemindListFragment.RemindListViewHolder> {

    @Override
    protected ListPresenterSupport<Cursor, Cursor> createListPresenter() {
        // The presenter gets the hosting activity as its database context and this fragment as the
        // list view it reports results to.
        return new RemindListPresenter(getActivity(), this);
    }

    @Override
    protected ListAdapterSupport<Cursor, Cursor, RemindListViewHolder> createAdapter() {
        return new RemindListAdapter(getActivity());
    }

    @Override
    public void showItemDetail(int position, Cursor item) {
        Intent intent = new Intent(getActivity().getBaseContext(), RemindEditActivity.class);
        // The Remind is built from the cursor's current row and passed to RemindEditActivity under
        // the "remind" extra.
        Remind remind = EntityUtils.toEntity(item, Remind.class);
        intent.putExtra("remind", remind);
        startActivity(intent);
    }

    @Override
    protected String getEmptyText() {
        return "亲，您还没有录入任何提醒，点击“+”录入";
    }



    /**
     * Keeps no view references, so both views are looked up again on every bind.
     */
    public static class RemindListViewHolder extends BindableViewHolder<Cursor> {


        public RemindListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position, Cursor item) {
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            Remind remind = EntityUtils.toEntity(item, Remind.class);
            nameView.setText(remind.getName());
            ImageView isRemindView = (ImageView) itemView.findViewById(R.id.isRemind);
            // The platform presence_online drawable marks a remind that is switched on;
            // presence_invisible marks one that is off.
            if (remind.isRemind()) {
                isRemindView.setImageResource(android.R.drawable.presence_online);
            } else {
                isRemindView.setImageResource(android.R.drawable.presence_invisible);
            }
        }
    }

    public class RemindListAdapter extends CursorListAdapter<RemindListViewHolder> {

        public RemindListAdapter(Context context) {
            super(context);
        }

        @Override
        public RemindListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without attaching it, leaving attachment to the list.
            View view = inflater.inflate(R.layout.fragment_remind_list_item, parent, false);
            return new RemindListViewHolder(view);
        }
    }
}
