/*
 * Lists the stored records of one check-item category as rows showing each record's formatted
 * creation date. The list is reread from the database each time the screen resumes. The database
 * adapter is opened in onCreate and closed in onDestroy, so it lives exactly as long as the
 * screen. A tapped row opens RecordEditActivity with the category and that record, and the add
 * action opens it with a null record. Subclasses override fillRecordList to show more beside the
 * same rows.
 */
package com.brirotor.health.record;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.DateUtil;
import com.brirotor.health.common.HealthDbAdapter;
import com.brirotor.health.meta.CheckItemCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of one category (extras "catName", "recordCat"), newest first; a tap edits one, the
 * add action makes a new one.
 */
public class RecordListActivity extends BaseActivity {

    /**
     * Protected so that subclasses can read the category, for example to pick its chartable items.
     */
    protected CheckItemCategory category;
    private HealthDbAdapter mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(CheckItemRecordUtils.RECORD_CAT_KEY_NAME));
        // The intent must carry this extra, because onResume reads its id.
        category = (CheckItemCategory) getIntent().getSerializableExtra(CheckItemRecordUtils.RECORD_CATEGORY);

        mDbHelper = new HealthDbAdapter(this);
        mDbHelper.open();

        ListView list = (ListView) findViewById(R.id.recordList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is the map built in fillRecordList, so the record object sits under
                // RECORD_ITEM_OBJECT.
                Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
                openEdit((CheckItemCategoryRecord) row.get(CheckItemRecordUtils.RECORD_ITEM_OBJECT));
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate makes records added or changed in
        // RecordEditActivity show up on return.
        super.onResume();
        List<CheckItemCategoryRecord> records = new ArrayList<CheckItemCategoryRecord>();
        Cursor cursor = mDbHelper.fetchRecordsForType(category.getId());
        // A new cursor starts before its first row, so moveToNext visits each row exactly once.
        while (cursor.moveToNext()) {
            records.add(CheckItemRecordUtils.toCheckItemCategoryRecord(cursor));
        }
        // Closed as soon as every row has been turned into a record object.
        cursor.close();
        fillRecordList(records);
    }

    protected void fillRecordList(List<CheckItemCategoryRecord> records) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (CheckItemCategoryRecord record : records) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put(CheckItemRecordUtils.RECORD_ITEM_DATE_DISPLAY,
                    DateUtil.getFormattedDate(DateUtil.DATE_FORMAT_FULL, new Date(record.getCreateTime() * 1000)));
            // The record rides in the row map beside its date text so the click handler can get it
            // back. SimpleAdapter binds only the date key to text1.
            row.put(CheckItemRecordUtils.RECORD_ITEM_OBJECT, record);
            rows.add(row);
        }
        ((ListView) findViewById(R.id.recordList)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_1, new String[]{CheckItemRecordUtils.RECORD_ITEM_DATE_DISPLAY},
                new int[]{android.R.id.text1}));
    }

    private void openEdit(CheckItemCategoryRecord record) {
        Intent intent = new Intent(this, RecordEditActivity.class);
        intent.putExtra(CheckItemRecordUtils.RECORD_CATEGORY, category);
        intent.putExtra(CheckItemRecordUtils.RECORD_ITEM_OBJECT, record);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.record_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_record) {
            // A null record makes the edit screen start a new record.
            openEdit(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with open() in onCreate.
        mDbHelper.close();
        super.onDestroy();
    }
}
