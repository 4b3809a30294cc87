/*
 * Builds a form for creating or editing one check record, with one row per item of the category;
 * each row holds an info icon, the item label and an input widget. A passed record supplies the
 * category and the existing values; otherwise the category argument is used and a new record is
 * made on save. Input wrappers are gathered in inputViewsMap while the rows are built, and save
 * reads them back into the record together with the chosen date and time.
 */
package com.dallelio.checkitem.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallelio.checkitem.BaikeUtils;
import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.CheckItemViewUtils;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checkitem.R;
import com.dallelio.checkitem.editor.CheckItemViewCreator;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.checkitem.service.DefaultCheckRecordService;
import com.dallelio.easy.core.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CheckRecodeEditFragment extends BaseFragment {

    private TableLayout tableLayout;
    /**
     * Shared layout params: the name and value columns both use width 0 with weight 1, so after
     * the icon they split the row's spare width evenly.
     */
    private TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    private TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    private TableRow.LayoutParams layoutParamName = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
    private TableRow.LayoutParams layoutParamValue = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
    /**
     * One input wrapper per item, keyed by the CheckItem object; createRow fills it and
     * getCheckCategoryRecord reads it.
     */
    private Map<CheckItem, CheckItemViewCreator.ViewWrapper> inputViewsMap = new HashMap<>();
    /**
     * The check time shown in createDateView; it starts from the record's date or from now, and
     * the pickers change it in place.
     */
    private Calendar createDate;
    private TextView createDateView;
    private CheckRecord record;
    private CheckItemCategory category;
    /**
     * Minute precision: seconds are neither shown nor picked, though any seconds from the starting
     * time are kept.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * The arguments sit in a bundle so they survive fragment re-creation; pass a record to edit
     * it, or null and a category to create a new one.
     */
    public static CheckRecodeEditFragment createInstance(CheckRecord record, CheckItemCategory category) {
        CheckRecodeEditFragment fragment = new CheckRecodeEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", record);
        bundle.putSerializable("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_item_edit_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A present record wins over the category argument, and its category is looked up by id.
        record = (CheckRecord) getSerializableArgument("record");
        if (record == null) {
            category = (CheckItemCategory) getSerializableArgument("category");
        } else {
            category = CheckItemsManagerUtils.getCategory(record.getCategoryId());
        }

        tableLayout = findView(R.id.recordEditTableLayout);
        createDateView = findView(R.id.createDate);
        // An existing record without a date also falls back to the current time.
        if (record == null || record.getCheckDate() == null) {
            createDate = Calendar.getInstance();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(record.getCheckDate());
            createDate = cal;
        }
        createDateView.setText(dateFormat.format(createDate.getTime()));
        View changeCreateDate = findView(R.id.changeCreateDate);
        changeCreateDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTime();
            }
        });

        // Cleared before the rows are built, so a re-created view does not keep wrappers for views
        // that are no longer shown.
        inputViewsMap.clear();
        for (final CheckItem checkItem : category.getCheck_items()) {
            TableRow tr = createRow(getActivity().getBaseContext(), checkItem);
            tableLayout.addView(tr, tableParams);
        }
    }


    private TableRow createRow(Context context, final CheckItem checkItem) {
        TextView measureTitleView = new TextView(context);
        measureTitleView.setLayoutParams(layoutParamName);
        measureTitleView.setText(checkItem.getLabel());
        measureTitleView.setTextColor(getResources().getColor(R.color.text));
        measureTitleView.setTextSize(18);

        // Whatever widget the helper picks, the form only talks to it through the wrapper's
        // getValue and setValue.
        CheckItemViewCreator.ViewWrapper valueWrapper = CheckItemViewUtils.create(getActivity(), checkItem);
        // Only an edited record fills in stored values; a new form keeps each widget's default.
        if (record != null) {
            valueWrapper.setValue(record.getItemValue(checkItem.getId()));
        }
        valueWrapper.getView().setLayoutParams(layoutParamValue);
        // Registered here so that save can later read every row's current input.
        inputViewsMap.put(checkItem, valueWrapper);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_action_check_item_info);
        imageView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaikeUtils.showBaike(getActivity(), checkItem.getBaike());
            }
        });

        TableRow tr = new TableRow(context);
        tr.setGravity(Gravity.CENTER_VERTICAL);
        tr.setLayoutParams(rowParams);
        tr.addView(imageView);
        tr.addView(measureTitleView);
        tr.addView(valueWrapper.getView());
        return tr;
    }

    /**
     * Writes the record built from the current inputs through the record service; the caller
     * finishes the activity afterwards.
     */
    public void save() {
        DefaultCheckRecordService service = new DefaultCheckRecordService();
        service.save(getActivity().getBaseContext(), getCheckCategoryRecord());
    }

    private CheckRecord getCheckCategoryRecord() {
        // A new record gets id 0 and the category's id. An edited record is updated in place, so
        // saving twice reuses the one object.
        if (record == null) {
            record = new CheckRecord(0, category.getId(), createDate.getTime());
        }
        // Each item's current input is added under that item's id.
        for (Map.Entry<CheckItem, CheckItemViewCreator.ViewWrapper> entry : inputViewsMap.entrySet()) {
            CheckItem checkItem = entry.getKey();
            String value = entry.getValue().getValue();
            record.addRecord(checkItem.getId(), value);
        }
        // Set after the loop on both paths, so a changed picker time also reaches an existing
        // record.
        record.setCheckDate(createDate.getTime());
        return record;
    }

    /**
     * Picks the date first; confirming it updates the display and then opens the 24-hour time
     * dialog, so both parts can change in one pass. Cancelling the date dialog leaves the time
     * untouched.
     */
    private void chooseTime() {
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                createDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                createDate.set(Calendar.MINUTE, minute);
                createDateView.setText(dateFormat.format(createDate.getTime()));
            }
        }, createDate.get(Calendar.HOUR_OF_DAY), createDate.get(Calendar.MINUTE), true);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                createDate.set(Calendar.YEAR, year);
                createDate.set(Calendar.MONTH, monthOfYear);
                createDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                createDateView.setText(dateFormat.format(createDate.getTime()));
                timePickerDialog.show();
            }
        }, createDate.get(Calendar.YEAR), createDate.get(Calendar.MONTH), createDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_check_item_edit_form, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // On save the form is written, confirmed with a toast and closed; any other menu item
        // falls through to the base class.
        if (item.getItemId() == R.id.save) {
            save();
            showToast("保存成功！");
            getActivity().finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
