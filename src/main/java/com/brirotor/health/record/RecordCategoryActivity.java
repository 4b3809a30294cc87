/*
 * Shows the list of check item categories and opens a screen for the one the user taps. onCreate
 * adds PlaceholderFragment only on first creation. The fragment's onCreateView then calls back
 * into the activity to fill the list and attach the click listener, so the fragment only works
 * inside this activity. Each row is a map whose name and category entries, under the keys from
 * CheckItemRecordUtils, feed both the row's text views and the extras of the intent that is
 * launched.
 */
package com.brirotor.health.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.meta.CheckItemCategory;
import com.brirotor.health.meta.CheckItemUtils;

import java.util.HashMap;

public class RecordCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a restore the fragment manager brings the fragment back by itself, so adding
        // another here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    @Override
    protected String getTrackPageName() {
        return "record category view";
    }

    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_record_category, container, false);
            // The casts below assume the hosting activity is RecordCategoryActivity.
            ListView list = (ListView) rootView.findViewById(R.id.recordCategoryList);
            ((RecordCategoryActivity) getActivity()).fillCategoryList(list);
            ((RecordCategoryActivity) getActivity()).setListItemClickListener(list);
            return rootView;
        }
    }

    public void fillCategoryList(ListView list) {
        // The two map keys are bound in order to the title and category views of each row layout.
        String[] from = {CheckItemRecordUtils.RECORD_CAT_KEY_NAME, CheckItemRecordUtils.RECORD_CATEGORY};
        SimpleAdapter adapter = new SimpleAdapter(this, CheckItemUtils.getCheckItemCategoryMapList(getBaseContext()),
                R.layout.row_record_category, from,
                new int[]{R.id.CategoryRowTitle, R.id.CategoryRowCategory});
        list.setAdapter(adapter);
    }

    public void setListItemClickListener(ListView list) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was given a list of maps, so each clicked item is the row's map,
                // holding the display name and the CheckItemCategory object.
                HashMap<String, Object> categoryAttrMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String catName = categoryAttrMap.get(CheckItemRecordUtils.RECORD_CAT_KEY_NAME).toString();
                CheckItemCategory category = (CheckItemCategory) categoryAttrMap.get(CheckItemRecordUtils.RECORD_CATEGORY);
                // Both targets receive the same two extras, the category name and the category
                // itself, under the same keys.
                if (category.canShowChart()) {
                    // Chart-capable categories open the summary
                    Intent i = new Intent(parent.getContext(), RecordSummaryActivity.class);
                    i.putExtra(CheckItemRecordUtils.RECORD_CAT_KEY_NAME, catName);
                    i.putExtra(CheckItemRecordUtils.RECORD_CATEGORY, category);
                    startActivity(i);
                } else {
                    // Otherwise open the plain record list
                    Intent i = new Intent(parent.getContext(), RecordListActivity.class);
                    i.putExtra(CheckItemRecordUtils.RECORD_CAT_KEY_NAME, catName);
                    i.putExtra(CheckItemRecordUtils.RECORD_CATEGORY, category);
                    startActivity(i);
                }
            }
        });
    }
}
