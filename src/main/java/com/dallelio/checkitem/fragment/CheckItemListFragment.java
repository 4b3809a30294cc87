/*
 * Shows the labels of one category's items, read from the category argument, and opens an item's
 * explanation when its row is tapped.
 */
package com.dallelio.checkitem.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallelio.checkitem.BaikeUtils;
import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.R;

import java.util.List;

public class CheckItemListFragment extends ListFragment {

    private CheckItemCategory category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once, so the adapter is rebuilt each time the fragment
        // returns; the arguments must hold a category or the next line throws.
        category = (CheckItemCategory) getArguments().getSerializable("category");
        List<CheckItem> check_items = category.getCheck_items();
        String[] checkItemNames = new String[check_items.size()];
        int i = 0;
        for (CheckItem checkItem : check_items) {
            checkItemNames[i] = checkItem.getLabel();
            i++;
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1, checkItemNames));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Names were built in check-item order, so the position indexes the same list.
        CheckItem checkItem = category.getCheck_items().get(position);
        BaikeUtils.showBaike(getActivity(), checkItem.getBaike());
    }
}
