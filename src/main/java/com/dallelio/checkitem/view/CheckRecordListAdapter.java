/*
 * Binds one check record row from a cursor into a list item. The row becomes a CheckRecord, its
 * category label is shown after the check date, and up to six item values fill fixed label, value
 * and colon slots. Values whose check item needs an alarm are sorted first and shown in red.
 * Leftover slots are blanked, and the fill pass sets views visible again because the same item
 * view can be bound more than once and an earlier bind may have hidden them.
 */
package com.dallelio.checkitem.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checkitem.R;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.db.EntityUtils;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.CursorListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CheckRecordListAdapter extends
		CursorListAdapter<CheckRecordListAdapter.CheckRecordViewHolder> {
	/**
	 * The three id arrays are parallel: index i names the label, value and colon views of slot i,
	 * so all three must keep the same length, which caps the shown values at six.
	 */
	private static final int[] label_id_list = new int[] { R.id.checkItemLabel1, R.id.checkItemLabel2,
			R.id.checkItemLabel3, R.id.checkItemLabel4, R.id.checkItemLabel5,
			R.id.checkItemLabel6, };
	private static final int[] value_id_list = new int[] { R.id.checkItemValue1, R.id.checkItemValue2,
			R.id.checkItemValue3, R.id.checkItemValue4, R.id.checkItemValue5,
			R.id.checkItemValue6, };
	private static final int[] colon_id_list = new int[] { R.id.colon1, R.id.colon2,
			R.id.colon3, R.id.colon4, R.id.colon5, R.id.colon6, };
	/**
	 * Minute-precision format for the date prefix of the category label; one instance is shared by
	 * every holder.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public CheckRecordListAdapter(Context context) {
		super(context);
	}

	@Override
	public CheckRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.check_record_item, parent, false);
		return new CheckRecordViewHolder(context, view);
	}

	public static class CheckRecordViewHolder extends BindableViewHolder<Cursor> {
		private final Context context;

		public CheckRecordViewHolder(Context context, View itemView) {
			super(itemView);
			this.context = context;
		}

		@Override
		public void bindView(int position, Cursor data) {
			// Each cursor row is mapped to a CheckRecord, and its category id decides which
			// CheckItem definitions label and judge the values.
			CheckRecord record = EntityUtils.toEntity(data,
					CheckRecord.class);

			final TextView categoryLabel = (TextView) itemView
					.findViewById(R.id.categoryLabel);
			int categoryId = record.getCategoryId();
			final CheckItemCategory category = CheckItemsManagerUtils.getCategory(categoryId);
			if (category != null) {
				categoryLabel.setText(dateFormat.format(record.getCheckDate())
						+ "-" + category.getLabel());
			} else {
				// Without a category no item can be resolved, so binding stops here and leaves the
				// category label and value slots as they were.
				Log.e(CheckRecordListAdapter.class.getSimpleName(),categoryId+" is not exists");
				return;
			}

			final Map<Integer, String> itemRecords = record.getItemValueMap();
			List<Integer> itemIdList = new ArrayList<Integer>(
					itemRecords.keySet());
			// items needing an alarm come first, the rest by id
			Collections.sort(itemIdList, new Comparator<Integer>() {
				@Override
				public int compare(Integer id1, Integer id2) {
					String value1 = itemRecords.get(id1);
					String value2 = itemRecords.get(id2);
					CheckItem checkItem1 = category.getCheckItemById(id1);
					CheckItem checkItem2 = category.getCheckItemById(id2);
					// Alarm state decides first, and the ids are compared only when both sides
					// agree; for example, ids 5, 1 and 3 with only 3 needing an alarm sort to 3,
					// 1, 5.
					if (!checkItem1.isNeedAlarm(value1)){
						if (checkItem2.isNeedAlarm(value2)){
							return 1;
						}else if (id1 < id2) {
							return -1;
						} else if (id1 > id2) {
							return 1;
						} else {
							// if id1==id2
							return 0;
						}
					}else if (!checkItem2.isNeedAlarm(value2)) {
						return -1;
					} else {
						return id1.compareTo(id2);
					}
				}
			});

			int loop_index = 0;
			for (int checkItemId : itemIdList) {
				// Stops once all six slots are used, so any further values are not shown.
				if (loop_index >= label_id_list.length) {
					break;
				}

				String value = itemRecords.get(checkItemId);
				// A null value is skipped without using a slot, so slot indexes count only shown
				// values.
				if (value != null) {
					TextView labelView = (TextView) itemView
							.findViewById(label_id_list[loop_index]);
					TextView valueView = (TextView) itemView
							.findViewById(value_id_list[loop_index]);
					TextView colon = (TextView) itemView
							.findViewById(colon_id_list[loop_index]);
					colon.setVisibility(View.VISIBLE);
					CheckItem checkItem = category.getCheckItemById(checkItemId);
					labelView.setText(checkItem.getLabel());
					String valueLabel = checkItem.findLabelByValue(value);
					// The shown text is the value's label from the check item followed by its
					// unit.
					valueView.setText(valueLabel + checkItem.getUnit());
					if (checkItem.isNeedAlarm(value)){
						valueView.setTextColor(Color.RED);
					}else {
						valueView.setTextColor(context.getResources().getColor(
								R.color.level_2_text));
					}
					((View) labelView.getParent()).setVisibility(View.VISIBLE);
					loop_index++;
				}
			}

			// Clears every unused slot; only even slot indexes hide their parent container, while
			// odd ones just lose their text and colon. With three values shown, slots 3, 4 and 5
			// are cleared and only slot 4's parent is set GONE.
			while (loop_index < label_id_list.length) {
				TextView labelView = (TextView) itemView.findViewById(label_id_list[loop_index]);
				TextView valueView = (TextView) itemView.findViewById(value_id_list[loop_index]);
				TextView colonView = (TextView) itemView.findViewById(colon_id_list[loop_index]);
				labelView.setText("");
				valueView.setText("");
				colonView.setVisibility(View.GONE);
				if (loop_index % 2 == 0) {
					View hiddenView = (View) labelView.getParent();
					hiddenView.setVisibility(View.GONE);
				}
				loop_index++;
			}
		}

	}
}
