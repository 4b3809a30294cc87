/*
 * Lets the user create or edit one category record by entering a value for each check item and
 * picking a date, then saves it to the local database and passes it to RecordSyncHelper. onCreate
 * reads the category and an optional existing record from the intent, and an absent record means
 * create mode. The nested fragment reads that state back from the activity, builds one table row
 * per check item and fills the shared measureViewMap, which doSave walks later to collect the
 * values. The edit timestamp, in seconds, lives on the activity and is changed by the date picker
 * callback, which also updates the fragment's header.
 */
package com.brirotor.health.record;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.CollectionUtils;
import com.brirotor.health.common.DatePickerFragment;
import com.brirotor.health.common.DateUtil;
import com.brirotor.health.common.HealthDbAdapter;
import com.brirotor.health.common.StringUtil;
import com.brirotor.health.data.RecordSyncHelper;
import com.brirotor.health.meta.CheckItem;
import com.brirotor.health.meta.CheckItemCategory;
import com.brirotor.health.record.helper.CheckItemViewCreator;
import com.brirotor.health.record.helper.CheckItemViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordEditActivity extends BaseActivity implements DatePickerFragment.ICallback {
    /**
     * Opened in onCreate and closed in onDestroy; doSave writes through it.
     */
    public HealthDbAdapter mDbHelper;
    private RecordEditActivity.RecordEditFragment recordEditFragment;

    /**
     * The fragment fills this with one input wrapper per check item, and doSave reads the entered
     * values from it.
     */
    private Map<CheckItem, CheckItemViewCreator.ViewWrapper> measureViewMap = new HashMap<CheckItem, CheckItemViewCreator.ViewWrapper>();
    private boolean isCreate = true;
    private CheckItemCategoryRecord recordIn;
    private CheckItemCategory category;
    private Long timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        this.recordEditFragment = new RecordEditFragment();

        mDbHelper = new HealthDbAdapter(this);
        mDbHelper.open();

        // get passed category
        category = (CheckItemCategory) getIntent().getSerializableExtra(CheckItemRecordUtils.RECORD_CATEGORY);
        recordIn = (CheckItemCategoryRecord) getIntent().getSerializableExtra(CheckItemRecordUtils.RECORD_ITEM_OBJECT);
        isCreate = (recordIn == null);
        // Seconds since the epoch: a new record starts at now, so 1400000000123 ms becomes
        // 1400000000, and an edited record keeps its stored time.
        timestamp = isCreate ? System.currentTimeMillis() / 1000 :
                recordIn.getCreateTime();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, recordEditFragment).commit();
        } else {
            // On restore the fragment manager has recreated the fragment, so the field is pointed
            // at that instance instead of the one built above, which is never added.
            recordEditFragment = (RecordEditFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected String getTrackPageName() {
        return "record edit view";
    }

    @Override
    protected void onDestroy() {
        mDbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.record_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isConsumed;
        if (id == R.id.action_save_record) {
            isConsumed = doSave();
        } else if (id == R.id.action_cancel_record) {
            finish();
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    /**
     * Returns false and shows a long centered toast when no check item has a non-empty value.
     * Otherwise it writes the record, hands it to sync and closes the screen, then returns true so
     * the menu item counts as handled.
     */
    private boolean doSave() {
        boolean isReturn = true;
        CheckItemCategoryRecord recordToSave = new CheckItemCategoryRecord();
        if (isCreate) {
            recordToSave.setCategoryId(category.getId());
            recordToSave.setHash(new Date().hashCode());
        } else {
            // Editing works on a clone so that the id, category and hash carry over, letting
            // updateRecord target the existing row; create mode instead derives a new hash from
            // the current Date.
            recordToSave = recordIn.clone();
        }
        // Both modes take the activity timestamp, so a date picked while editing moves the record.
        recordToSave.setCreateTime(timestamp);

        List<CheckItemRecord> checkItemRecords = new ArrayList<>();
        Iterator iterator = measureViewMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry me = (Map.Entry) iterator.next();
            CheckItemViewCreator.ViewWrapper wrapper = (CheckItemViewCreator.ViewWrapper) me.getValue();
            String value = wrapper.getValue();
            CheckItem checkItem = (CheckItem) me.getKey();
            // Items left empty are dropped, so they disappear from the JSON content rather than
            // being stored as empty values.
            if (StringUtil.isNotEmpty(value)) {
                CheckItemRecord checkItemRecord = new CheckItemRecord(checkItem.getId(), value);
                checkItemRecords.add(checkItemRecord);
            }
        }

        // setRecords swaps in the new list, so the list still shared with recordIn through the
        // clone is not modified.
        if (!CollectionUtils.isEmpty(checkItemRecords)) {
            recordToSave.setRecords(checkItemRecords);
        } else {
            isReturn = false;
        }

        if (!isReturn) {
            String toast_text = getBaseContext().getString(R.string.record_error_empty_value);
            Toast toast = Toast.makeText(getBaseContext(), toast_text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else {
            if (isCreate) {
                mDbHelper.createRecord(recordToSave);
            } else {
                mDbHelper.updateRecord(recordToSave);
            }

            // The sync helper is built with the add action type for both a new and an edited
            // record.
            RecordSyncHelper recordSyncHelper = new RecordSyncHelper(this, null,
                    mDbHelper,
                    RecordSyncHelper.ActionType.RECORD_ACTION_TYPE_ADD);
            recordSyncHelper.recordUtilAction(recordToSave);
            finish();
        }

        return isReturn;
    }

    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setiCallback(this);

        // The timestamp is in seconds, so it is multiplied by 1000 to give the Date the
        // milliseconds it expects.
        Date tmpDate = new Date(timestamp * 1000);

        Calendar cldr = Calendar.getInstance();
        cldr.setTime(tmpDate);
        newFragment.setCurrentCalendar(cldr);

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(Date date) {
        // Stored in seconds to match createTime and the conversion used in doSave.
        timestamp = date.getTime() / 1000;
        recordEditFragment.resetHeaderDate(date);
    }

    public CheckItemCategory getCategory() {
        return this.category;
    }

    public Map<CheckItem, CheckItemViewCreator.ViewWrapper> getMeasureViewMap() {
        return this.measureViewMap;
    }

    public CheckItemCategoryRecord getRecordIn() {
        return this.recordIn;
    }

    public Long getEditTimestamp() {
        return this.timestamp;
    }

    /**
     * Fragment showing the editable table of check items.
     */
    public static class RecordEditFragment extends Fragment {

        private TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        private TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        /**
         * Zero base width with weights splits each row by ratio: the name takes 1.0 and the value
         * 1.8 of 2.8 parts, so the name gets about 36% of the width.
         */
        private TableRow.LayoutParams layoutParamName = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        private TableRow.LayoutParams layoutParamValue = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.8f);
        private TableRow.LayoutParams layoutParamReference = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.5f);

        private CheckItemCategoryRecord record;
        private CheckItemCategory category;
        private Long timestamp;
        private Map<CheckItem, CheckItemViewCreator.ViewWrapper> measureViewMap;

        public RecordEditFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_record_edit, container, false);

            Context context = rootView.getContext();
            // The fragment takes its state from the host activity, so it requires
            // RecordEditActivity; measureViewMap is the same map object that the activity's doSave
            // reads.
            category = ((RecordEditActivity) getActivity()).getCategory();
            record = ((RecordEditActivity) getActivity()).getRecordIn();
            timestamp = ((RecordEditActivity) getActivity()).getEditTimestamp();

            measureViewMap = ((RecordEditActivity) getActivity()).getMeasureViewMap();

            if (category != null) {
                // Init header view
                Button dateBtn = (Button) rootView.findViewById(R.id.recordEditChangeDateBtn);
                setHeaderDate(dateBtn);

                // One row per check item, prefilled when editing
                View tableLayout = rootView.findViewById(R.id.recordEditTableLayout);
                if (tableLayout != null && (tableLayout instanceof TableLayout)) {
                    // Cleared first so that a recreated view replaces the wrappers from an earlier
                    // view instead of adding to them.
                    measureViewMap.clear();
                    for (CheckItem checkItem : category.getCheck_items()) {
                        TableRow tr = createRow(context, checkItem);
                        ((TableLayout) tableLayout).addView(tr, tableParams);
                    }

                }
            }
            return rootView;
        }

        private void setHeaderDate(Button dateBtn) {
            // Create mode shows the activity timestamp and edit mode shows the record's stored
            // createTime, each converted from seconds to milliseconds.
            dateBtn.setText(record == null ? DateUtil.getFormattedDate("yyyy\u5e74MMMdd\u65e5",
                    new Date(timestamp * 1000)) :
                    DateUtil.getFormattedDate("yyyy\u5e74MMMdd\u65e5",
                            new Date(record.getCreateTime() * 1000)));
            dateBtn.setTextColor(Color.GRAY);
            dateBtn.setGravity(Gravity.RIGHT);
        }

        public void resetHeaderDate(Date date) {
            // Looks the button up through getView, so it needs the fragment's view to exist; it is
            // called from the activity's date callback.
            Button dateBtn = (Button) getView().findViewById(R.id.recordEditChangeDateBtn);
            String dateStr = DateUtil.getFormattedDate("yyyy\u5e74MMMdd\u65e5", date);
            dateBtn.setText(dateStr);
        }

        private TableRow createRow(Context context, CheckItem checkItem) {
            TextView measureTitleView = new TextView(context);
            measureTitleView.setLayoutParams(layoutParamName);
            measureTitleView.setText(checkItem.getLabel());

            // The wrapper is registered in the shared map under its check item. In edit mode it is
            // prefilled from the record, which gives an empty string when the item has no stored
            // value.
            CheckItemViewCreator.ViewWrapper valueWrapper = CheckItemViewUtils.create(getActivity(), checkItem);
            valueWrapper.getView().setLayoutParams(layoutParamValue);
            measureViewMap.put(checkItem, valueWrapper);
            if (record != null) {
                valueWrapper.setValue(record.getCheckItemValue(checkItem.getId()));
            }

            TableRow tr = new TableRow(context);
            tr.setLayoutParams(rowParams);
            tr.addView(measureTitleView);
            tr.addView(valueWrapper.getView());

            return tr;
        }
    }
}
