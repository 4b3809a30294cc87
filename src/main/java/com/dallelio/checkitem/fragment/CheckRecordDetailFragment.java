/*
 * Shows one saved check record, read-only, as one position in a sequence held by
 * CheckRecordDetailActivity: its date, its category and one row per item with label, display value
 * and unit. The host passes the record's unique id, the position and the total count as arguments,
 * and the left and right arrows ask it to move one position. The options menu opens the editor for
 * this record or deletes it after a confirmation.
 */
package com.dallelio.checkitem.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallelio.checkitem.BaikeUtils;
import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checkitem.R;
import com.dallelio.checkitem.activity.CheckRecordDetailActivity;
import com.dallelio.checkitem.activity.CheckRecordEditActivity;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.checkitem.service.DefaultCheckRecordDataAccessService;
import com.dallelio.checkitem.service.DefaultCheckRecordService;
import com.dallelio.easy.core.Reloadable;
import com.dallelio.easy.core.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Map;

public class CheckRecordDetailFragment extends BaseFragment {

    private TableLayout containerView;
    private TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    private TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    private TableRow.LayoutParams layoutParamName = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
    private TableRow.LayoutParams layoutParamValue = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
    private CheckRecord record;
    private TextView createDateView;
    private TextView checkItemCategoryView;
    private View toLeftButton;
    private View toRightButton;
    /**
     * Position of this record among totalCount records; it is read from the arguments on each
     * resume and used by the arrows.
     */
    private int position;

    /**
     * Only the value column gets a 10-pixel left margin, which separates it from the label.
     */
    public CheckRecordDetailFragment() {
        layoutParamValue.setMargins(10, 0, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_record_show_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerView = findView(R.id.container);
        createDateView = findView(R.id.createDate);
        checkItemCategoryView = findView(R.id.checkItemCategory);

        toLeftButton = findView(R.id.toLeft);
        toRightButton = findView(R.id.toRight);
        toLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLeft();
            }
        });
        toRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toRight();
            }
        });
    }

    /**
     * Assumes the host is CheckRecordDetailActivity, and the cast fails in any other activity. The
     * arrows are hidden at the ends, so position + 1 and position - 1 stay in range.
     */
    private void toRight() {
        ((CheckRecordDetailActivity) getActivity()).toPosition(position + 1);
    }

    private void toLeft() {
        ((CheckRecordDetailActivity) getActivity()).toPosition(position - 1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The whole table is rebuilt on each resume, so edits made in the editor show up on
        // return; removing the old rows first avoids duplicates.
        containerView.removeAllViews();
        // A missing id becomes the empty string rather than null.
        String checkRecordUniqueId = getArguments().getString("checkRecordUniqueId", "");
        int totalCount = getArguments().getInt("totalCount");
        position = getArguments().getInt("position");
        // Example: with totalCount 3, position 0 hides the left arrow, position 2 hides the right
        // one and position 1 shows both; with totalCount 1 both are hidden.
        if (position == 0) {
            toLeftButton.setVisibility(View.GONE);
        } else {
            toLeftButton.setVisibility(View.VISIBLE);
        }
        if (totalCount - 1 == position) {
            toRightButton.setVisibility(View.GONE);
        } else {
            toRightButton.setVisibility(View.VISIBLE);
        }
        // The record and its category are looked up fresh each time, and the record is also kept
        // for the edit and delete actions.
        record = new DefaultCheckRecordDataAccessService().findByUniqueId(getBaseContext(), checkRecordUniqueId);
        int categoryId = record.getCategoryId();
        createDateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(record.getCheckDate()));


        CheckItemCategory category = CheckItemsManagerUtils.getCategory(categoryId);
        // An unknown category id only logs an error: the date is still shown and the table stays
        // empty.
        if (category == null) {
            Log.e(CheckRecordDetailFragment.class.getSimpleName(), categoryId + " is not exists");
        } else {
            checkItemCategoryView.setText(category.getLabel());
            Map<Integer, String> itemValueMap = record.getItemValueMap();
            for (final CheckItem checkItem : category.getCheck_items()) {
                // Rows follow the category's item order; items absent from the record get null,
                // which createRow turns into an empty value.
                TableRow tr = createRow(getActivity().getBaseContext(), checkItem, itemValueMap.get(checkItem.getId()));
                containerView.addView(tr, tableParams);
            }
        }
    }

    private TableRow createRow(Context context, final CheckItem checkItem, String value) {
        // Null becomes empty, so the label lookup and the alarm check always get a string.
        value = value == null ? "" : value;
        TextView measureTitleView = new TextView(context);
        measureTitleView.setLayoutParams(layoutParamName);
        measureTitleView.setText(checkItem.getLabel());
        measureTitleView.setTextSize(18);
        measureTitleView.setTextColor(getResources().getColor(R.color.text));

        TextView valueTextView = new TextView(context);
        valueTextView.setLayoutParams(layoutParamValue);
        valueTextView.setSingleLine(true);
        // The stored value is shown through the item's label for it, followed by a space and the
        // unit.
        valueTextView.setText(checkItem.findLabelByValue(value) + " " + checkItem.getUnit());
        valueTextView.setTextSize(18);
        // Values the item flags for alarm are shown in red; all others use the level_2_text
        // colour.
        if (checkItem.isNeedAlarm(value)) {
            valueTextView.setTextColor(Color.RED);
        } else {
            valueTextView.setTextColor(getResources().getColor(R.color.level_2_text));
        }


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
        // A 10-pixel top and bottom padding spaces out the read-only rows, unlike the edit form.
        tr.setPadding(0, 10, 0, 10);
        tr.setLayoutParams(rowParams);
        tr.addView(imageView);
        tr.addView(measureTitleView);
        tr.addView(valueTextView);
        return tr;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled, so both menu actions return true; only unknown items defer to the
        // base class.
        boolean handled = true;
        if (item.getItemId() == R.id.editCheckRecord) {
            // The editor gets the full record and rebuilds its form from it; this page refreshes
            // itself on resume.
            Intent intent = new Intent(getBaseContext(), CheckRecordEditActivity.class);
            intent.putExtra("record", record);
            startActivity(intent);
        } else if (item.getItemId() == R.id.removeCheckRecord) {
            removeCheckRecord();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void removeCheckRecord() {
        new AlertDialog.Builder(getActivity())
                .setTitle("确认删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by unique id through the service, then asks the host to reload
                        // if it implements Reloadable; otherwise nothing on screen changes here.
                        new DefaultCheckRecordService().deleteByUniqueId(getBaseContext(), record.getUniqueId());
                        showToast("删除检查记录成功！");
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof Reloadable) {
                            ((Reloadable) activity).reload();
                        }
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    // Cancelling only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_check_record_show, menu);
    }

}
