/*
 * Reuses the category list, but instead of opening a screen it hands the tapped category back to
 * the caller as an OK result and closes the hosting activity.
 */
package com.dallelio.checkitem.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dallelio.checkitem.CheckItemCategory;

public class CheckItemCategorySelectFragment extends CheckItemCategoryListFragment {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        CheckItemCategory checkItemCategory = categories.get(position);
        Intent data = new Intent();
        data.putExtra("category", checkItemCategory);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
