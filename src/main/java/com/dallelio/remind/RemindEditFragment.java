/*
 * Screen for creating or editing one Remind: its name, an on/off switch and a list of times. The
 * reminder comes from the activity's "remind" extra, or a new one is created. The time picker adds
 * times and each row's delete button removes one, and both act on the reminder's own list. Saving
 * writes the reminder through DefaultRemindListService, closes the screen and passes the reminder
 * to RemindUtils.update. Deleting is offered only for stored reminders and asks for confirmation
 * first.
 */
package com.dallelio.remind;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.fragment.BaseFragment;

import java.util.Calendar;
import java.util.List;

public class RemindEditFragment extends BaseFragment {

    private ListView remindTimesListView;
    private EditText nameEditText;
    private Switch isRemindSwitch;
    private DefaultRemindListService remindListService = new DefaultRemindListService();
    /**
     * Placeholder until onViewCreated replaces it with the intent's reminder or a new one.
     */
    private Remind remind = new Remind();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, which adds the save and delete actions.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remind_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        remindTimesListView = findView(R.id.remindTimes);
        nameEditText = findView(R.id.name);
        isRemindSwitch = findView(R.id.isRemind);
        remind = (Remind)getActivity().getIntent().getSerializableExtra("remind");
        // Without an extra, the screen edits a new Remind with id 0. Saving then inserts it, and
        // the delete action stays hidden.
        if (remind == null) {
            remind = new Remind();
        }
        // The adapter wraps the reminder's own sorted list, so changes made through addTime or a
        // row's delete button show up after notifyDataSetChanged.
        final TimeAdapter adapter = new TimeAdapter(getBaseContext(), remind.getRemindTimeList());
        remindTimesListView.setAdapter(adapter);
        Calendar now = Calendar.getInstance();
        // Built once and reused on every tap of the add button. It opens at the time of day when
        // the view was created, in 24-hour mode.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Adds a time only while the picker is on screen. A time equal to one already
                // listed is still added.
                if (timePicker.isShown()) {
                    remind.addTime(new Remind.RemindTime(hourOfDay, minute));
                    adapter.notifyDataSetChanged();
                }

            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        findView(R.id.addRemind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.show();
            }
        });

        nameEditText.setText(remind.getName());
        isRemindSwitch.setChecked(remind.isRemind());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void deleteRemind() {
        new AlertDialog.Builder(getActivity())
                .setTitle("确认删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the stored row by the reminder's id, then shows a toast and
                        // closes the screen.
                        remindListService.delete(getActivity().getBaseContext(), remind.getId());
                        showToast("删除提醒成功！");
                        getActivity().finish();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_remind, menu);
        MenuItem deleteMenu = menu.findItem(R.id.delete_remind);
        // Only a reminder with a positive id has a stored row to delete.
        if (remind.getId() <= 0) {
            deleteMenu.setVisible(false);
        } else {
            deleteMenu.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.save_remind) {
            String name = nameEditText.getText().toString();
            // A blank name shows an error on the field and keeps the screen open without saving
            // anything.
            if (StringUtils.isBlank(name)) {
                nameEditText.setError("请输入名称");
            } else {
                // The name and switch state are copied into the reminder before saving, since
                // neither view writes back to it on its own.
                remind.setName(name);
                remind.setIsRemind(isRemindSwitch.isChecked());
                remindListService.save(getActivity().getBaseContext(), remind);
                showToast("保存提醒成功！");
                getActivity().finish();
                // Runs after finish has been requested, using the reminder that was just saved.
                RemindUtils.update(getBaseContext(), remind);
            }
        } else {
            // Delete only opens the confirmation dialog, and the return value still comes from the
            // base class.
            if (item.getItemId() == R.id.delete_remind) {
                deleteRemind();
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public interface RemindEditService {
        void save(Context context, Remind remind);

        void delete(Context context, long id);
    }

    /**
     * Lists the reminder's times; each row shows the time as HH:mm and has a button that removes
     * it.
     */
    class TimeAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Remind.RemindTime> remindTimeList;

        public TimeAdapter(Context context, List<Remind.RemindTime> remindTimeList) {
            mInflater = LayoutInflater.from(context);
            this.remindTimeList = remindTimeList;
        }

        @Override
        public int getCount() {
            return remindTimeList.size();
        }

        @Override
        public Object getItem(int position) {
            return remindTimeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given and inflates a new row only otherwise.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_remind_edit_time_list_item, viewGroup, false);
            }
            bindView(convertView, position);
            return convertView;
        }

        private void bindView(View convertView, final int position) {
            TextView timeView = (TextView) convertView.findViewById(R.id.time);
            timeView.setText(remindTimeList.get(position).toString());
            // The listener is set again on every bind, so a recycled row removes the entry at the
            // position it was last bound to.
            convertView.findViewById(R.id.deleteTime).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remindTimeList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
