/*
 * Lists diary entries from the local database and lets the user open, add or delete them. On each
 * resume, fillDiaryList queries the diary rows, swaps the container between the list fragment and
 * a no-data text fragment, and binds the rows to the list. Tapping a row or the add action opens
 * DiaryDetailActivity with a diaryId extra. Deleting an entry sends a cloud delete, removes the
 * local row and refreshes the list. The database adapter opened in onCreate is shared by all of
 * these and closed in onDestroy.
 */
package com.brirotor.health.diary;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.DateUtil;
import com.brirotor.health.common.HealthDbAdapter;
import com.brirotor.health.common.HealthDbConstants;
import com.brirotor.health.common.TextFragment;
import com.brirotor.health.data.HealthRecord;
import com.brirotor.health.data.RecordSyncHelper;

import java.util.Calendar;

public class DiaryActivity extends BaseActivity {

	private HealthDbAdapter mDbHelper;
	private TextFragment noDataFragment = new TextFragment();
	private DiaryListFragment listFragment = new DiaryListFragment();
	/**
	 * Tracks which fragment is in the container so that fillDiaryList replaces it only when data
	 * presence changes; it starts true because onCreate adds the list fragment.
	 */
	private boolean isListFragment = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		noDataFragment.setRetainInstance(false);
		noDataFragment.setTextToShow(getBaseContext().getString(R.string.diary_no_data_text));

		mDbHelper = new HealthDbAdapter(this);
		mDbHelper.open();
		
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, listFragment).commit();
		}
	}

	@Override
	protected String getTrackPageName() {
		return "diary list view";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.diary, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		if (item.getItemId() == R.id.action_add_diary) {
			Intent intent = new Intent(this, DiaryDetailActivity.class);
			// DiaryDetailActivity parses this extra as a long and treats -1 as a new entry, which
			// it creates on save.
			intent.putExtra("diaryId", "-1");
			startActivity(intent);
			isHandled = true;
		} else {
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Id 0 is the delete item added in setListCreateContextMenuListener.
        case 0:
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Reads the row's values back from its views, relying on the first four children of
            // the row layout holding the content, date, id and hash in that order.
            String diaryContent = String.valueOf(((TextView)((LinearLayout)info.targetView).getChildAt(0)).getText());
            String diaryTimestamp = String.valueOf(((TextView)((LinearLayout)info.targetView).getChildAt(1)).getText());
    		String diaryId = String.valueOf(((TextView)((LinearLayout)info.targetView).getChildAt(2)).getText());
    		String diaryHash = String.valueOf(((TextView)((LinearLayout)info.targetView).getChildAt(3)).getText());
    		
    		// Delete this object from the cloud.
    		HealthRecord record = new HealthRecord();
    		record.setHash(Integer.valueOf(diaryHash));
    		record.setCreateTime(Long.getLong(diaryTimestamp));
    		record.setContent(diaryContent);
    		record.setCategoryId(HealthDbConstants.DIARY_TYPE_DIARY);
    		// The delete request uses only the hash; with a null callback no status comes back,
    		// and the local row is removed without waiting for the request.
    		RecordSyncHelper recordSyncHelper = new RecordSyncHelper(this, null, mDbHelper, RecordSyncHelper.ActionType.RECORD_ACTION_TYPE_DELETE);
    		recordSyncHelper.recordUtilAction(record);
    		
    		// Delete from the local db.
    		mDbHelper.deleteRecord(Long.valueOf(diaryId));
            
            // Refresh the list.
            fillDiaryList();
            break;
            default:
            	break;
        }
        return super.onContextItemSelected(item);
    }
	
	/**
	 * Called on each resume and after a delete, so the list reflects the current database rows.
	 */
	public void fillDiaryList() {
    	Cursor diaryCursor = mDbHelper.fetchRecordsForType(HealthDbConstants.DIARY_TYPE_DIARY);
		startManagingCursor(diaryCursor);
		boolean hasData = (diaryCursor.getCount() > 0) ? true : false;

		// Decide if we can show the list or not.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replaces the fragment only on a change: data appears while the no-data text shows, or
		// the last entry disappears while the list shows; otherwise the empty transaction commits
		// with no effect.
		if (hasData && !isListFragment) {
			ft.replace(R.id.container, listFragment);
			isListFragment = true;
		} else if(!hasData && isListFragment) {
			ft.replace(R.id.container, noDataFragment);
			isListFragment = false;
		}
		ft.commit();
		// Runs the replacement now, so the list view looked up below belongs to the fragment just
		// attached.
		getSupportFragmentManager().executePendingTransactions();

		// There is data, inflate the list view.
		if (hasData) {
			ListView list = (ListView) findViewById(R.id.diaryList);
			// Columns and view ids pair by position: content to title, date to date, _id to id and
			// hash to hash.
			String[] from = new String[] { "content", "date", "_id", "hash" };
			int[] to = new int[] { R.id.DiaryRowTitle, R.id.DiaryRowDate, R.id.DiaryRowId, R.id.DiaryRowHash };

			SimpleCursorAdapter diaryListAdapter = new SimpleCursorAdapter(this, R.layout.row_diary, diaryCursor, from, to);
			diaryListAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					boolean isView = false;
					// Only the date column gets custom binding; returning false for the other
					// columns lets the adapter set their text itself.
					if (columnIndex == cursor.getColumnIndex("date")) {
						// Dates are stored in seconds, so they are scaled to milliseconds for
						// Calendar; a stored 1000 becomes 1000000 ms.
						Long timestamp = cursor.getLong(columnIndex) * 1000;
						TextView textView = (TextView) view;

						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(timestamp);
						String date = DateUtil.getFormattedDate("MMMdd日",cal);

						textView.setText(date);
						isView = true;
					}
					return isView;
				}
			});

			list.setAdapter(diaryListAdapter);
			setListItemClickListener(list);
			setListCreateContextMenuListener(list);
		}
    }
	
	/**
	 * Attaches a click listener to the list items so items are clickable.
	 * 
	 * @param list
	 */
	public void setListItemClickListener(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(parent.getContext(), DiaryDetailActivity.class);

				// Child 2 of the row holds the _id bound by fillDiaryList, which is passed on as a
				// string extra.
				String diaryId = String.valueOf(((TextView) ((LinearLayout) view).getChildAt(2)).getText());
				intent.putExtra("diaryId", diaryId);

				startActivity(intent);
			}
		});
	}
    
    public void setListCreateContextMenuListener(ListView list) {
    	list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 0, 0, R.string.delete_diary);
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
		fillDiaryList();
	}
	
	@Override 
	protected void onDestroy() {
	    // Closes the adapter opened in onCreate; the activity handles the list cursor through
	    // startManagingCursor.
	    mDbHelper.close();
	    super.onDestroy();
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class DiaryListFragment extends Fragment {

		public DiaryListFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Only inflates the layout; the activity finds the list inside it and fills it in
			// fillDiaryList.
			View rootView = inflater.inflate(R.layout.fragment_diary,
					container, false);
			return rootView;
		}
	}
}
