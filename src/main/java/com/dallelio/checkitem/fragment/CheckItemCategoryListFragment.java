/*
 * Lists every category label and, on a tap, starts an activity that carries the tapped category.
 * The labels are built in the same order as the stored categories list, so a list position indexes
 * straight back into it.
 */
package com.dallelio.checkitem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checkitem.R;
import com.dallelio.checkitem.activity.CheckRecordEditActivity;

import java.util.List;

public class CheckItemCategoryListFragment extends ListFragment {

    /**
     * Kept so that click handlers, including those of subclasses, can map a position back to its
     * category.
     */
    protected List<CheckItemCategory> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = CheckItemsManagerUtils.getCategories();
        String[] categoryNames = new String[categories.size()];
        int i = 0;
        for (CheckItemCategory category : categories) {
            categoryNames[i] = category.getLabel();
            i++;
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1, categoryNames));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The launching activity may name the next screen in a nextActivity extra; without one,
        // the record editor opens.
        Class<?>nextActivity = (Class<?>) getActivity().getIntent().getSerializableExtra("nextActivity");
        if (nextActivity == null) {
            nextActivity = CheckRecordEditActivity.class;
        }
        CheckItemCategory checkItemCategory = categories.get(position);
        Intent intent = new Intent(getActivity().getBaseContext(), nextActivity);
        intent.putExtra("category", checkItemCategory);
        startActivity(intent);
    }
}
