/*
 * Lists one line chart per group of check items in a category and opens a full chart for the
 * tapped group. create() stores the category id in the arguments, and onCreate resolves it into a
 * category, so onCreate must run before the presenter asks for getCategory. The presenter builds
 * the chart data in the same order as the groups that have data, and hands that group list back
 * through setHasDataGroupedCheckItems. Because the two lists share indexes, a tapped list position
 * also indexes the group list.
 */
package com.dallelio.checkitem.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.LineData;
import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checkitem.LineChartUtils;
import com.dallelio.checkitem.R;
import com.dallelio.checkitem.activity.LineChartActivity;
import com.dallelio.checkitem.presenter.LineChartListPresenter;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BaseListAdapter;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.ListAdapterSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineChartListFragment extends ListFragmentSupport<List<LineData>, LineData, LineChartListFragment.LineChartListViewHolder> implements LineChartListPresenter.LineChartView {
    private CheckItemCategory category;
    /**
     * Parallel to the chart list shown: entry i holds the check items behind chart i. It starts
     * empty and is replaced on each presenter refresh.
     */
    private List<List<CheckItem>> hasDataGroupedCheckItems = new ArrayList<List<CheckItem>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as create() does; otherwise getArguments() is null and this line
        // throws.
        int categoryId = getArguments().getInt("categoryId");
        category = CheckItemsManagerUtils.getCategory(categoryId);
    }

    @Override
    protected String getEmptyText() {
        return "亲，您还没有录入任何检查记录，点击“+”录入";
    }

    @Override
    protected ListPresenterSupport<List<LineData>, LineData> createListPresenter() {
        return new LineChartListPresenter(getActivity(), this, this);
    }

    @Override
    protected ListAdapterSupport<List<LineData>, LineData, LineChartListViewHolder> createAdapter() {
        return new MyLineChartListAdapter(getActivity());
    }

    @Override
    public void showItemDetail(int position, LineData item) {
        Intent intent = new Intent(getActivity(), LineChartActivity.class);
        // Relies on the presenter having set this list in step with the chart data; for example,
        // with groups A, B and C where only A and C have records, position 1 maps to C.
        List<CheckItem> checkItemList = hasDataGroupedCheckItems.get(position);
        // The cast only compiles the extra as Serializable; the list object itself must be
        // serializable when the intent is sent.
        intent.putExtra("checkItems", (Serializable) checkItemList);
        startActivity(intent);
    }

    public int getCategoryId() {
        // Valid only after onCreate has resolved category.
        return category.getId();
    }

    @Override
    public CheckItemCategory getCategory() {
        return this.category;
    }

    @Override
    public void setHasDataGroupedCheckItems(List<List<CheckItem>> hasDataGroupedCheckItems) {
        this.hasDataGroupedCheckItems = hasDataGroupedCheckItems;
    }

    /**
     * Factory that puts the category id into the arguments read back in onCreate.
     */
    public static LineChartListFragment create(int categoryId) {
        LineChartListFragment lineChartListFragment = new LineChartListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        lineChartListFragment.setArguments(bundle);
        return lineChartListFragment;
    }

    public static class LineChartListViewHolder extends BindableViewHolder<LineData> {
        public LineChartListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int i, LineData lineData) {
            // A failure while binding one chart is logged and the row is left as it is, so one bad
            // data set does not stop the list from binding.
            try {
                LineChartUtils.bind(itemView, lineData);
            } catch (Exception e) {
                Log.e("test", e.getMessage(), e);
            }
        }
    }

    class MyLineChartListAdapter extends BaseListAdapter<LineData, LineChartListViewHolder> {
        public MyLineChartListAdapter(Context context) {
            super(context);
        }

        @Override
        public LineChartListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.line_chart_list_item, viewGroup, false);
            return new LineChartListViewHolder(view);
        }
    }
}
