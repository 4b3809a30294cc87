/*
 * Edits one diary entry, either a new one or an existing database row chosen by the diaryId extra,
 * where -1 means new. onCreate fills the shared diaryHash map, which PlaceholderFragment reads to
 * seed the editor; text changes in the editor enable the Save menu item. Saving writes the editor
 * text and a fresh timestamp in seconds to the local database, by insert or update, then sends the
 * record to the cloud through RecordSyncHelper and navigates up. Pressing back while Save is
 * enabled runs the same save first.
 */
package com.brirotor.health.diary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;
import com.brirotor.health.common.HealthDbAdapter;
import com.brirotor.health.common.HealthDbConstants;
import com.brirotor.health.common.LinedEditText;
import com.brirotor.health.data.HealthRecord;
import com.brirotor.health.data.RecordSyncHelper;

import java.util.Date;
import java.util.HashMap;

public class DiaryDetailActivity extends BaseActivity {

	public Menu diaryMenu;
	/**
	 * Holds the entry's fields by column name; an existing row stores _id, date and type as
	 * strings and hash as an Integer, while a new entry stores only hash, date and type, with no
	 * content or _id.
	 */
	public HashMap<String, Object> diaryHash;
	/**
	 * Is -1 for an entry not yet in the database, and is set to the value createRecord returns
	 * once the entry is saved.
	 */
	public Long diaryId;
	public HealthDbAdapter mDbHelper;
	
	/**
	 * True for a new entry; it decides the Save and Cancel menu state in onPrepareOptionsMenu.
	 */
	private boolean isCreate;
	
	public DiaryDetailActivity() {
		diaryHash = new HashMap<String, Object>();
		isCreate = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		
		mDbHelper = new HealthDbAdapter(this);
		mDbHelper.open();

		/* Cursor based on the diary id. */
		String strDiaryId = getIntent().getStringExtra("diaryId");
		// Long.parseLong throws NumberFormatException if the extra is missing or not a number;
		// DiaryActivity passes either "-1" or a row id.
		diaryId = Long.parseLong(strDiaryId);
		isCreate = (diaryId == -1) ? true : false;
		if(diaryId == -1) {
			// Create an entry.
			Date currentDate = new Date();

			// Store it in the hash map.
			Long timestamp = System.currentTimeMillis() / 1000;
			// Date.hashCode folds the millisecond time into an int by XOR of its high and low
			// halves; this value is the hash sent with the record and is kept across later edits.
			Integer hash = currentDate.hashCode();
			diaryHash.put("hash", hash);
			diaryHash.put("date", timestamp);
			diaryHash.put("type", HealthDbConstants.DIARY_TYPE_DIARY);
			
			// Diary id stays -1, so when we save, we know a new record
			// needs to be created.
		} else {
			Cursor diaryCursor = mDbHelper.fetchSingleRecordById(diaryId);
			if(diaryCursor.moveToFirst()) {
				Integer rowID = diaryCursor.getInt(diaryCursor.getColumnIndex("_id"));
				Long timestamp = diaryCursor.getLong(diaryCursor.getColumnIndex("date"));
				Integer hash = diaryCursor.getInt(diaryCursor.getColumnIndex("hash"));
				Integer type = diaryCursor.getInt(diaryCursor.getColumnIndex("type"));
				String content = diaryCursor.getString(diaryCursor.getColumnIndex("content"));
				
				// Stored as strings, so the save path casts _id back to String and parses it.
				diaryHash.put("_id", Integer.toString(rowID));
				diaryHash.put("date", Long.toString(timestamp));
				diaryHash.put("hash", hash);
				diaryHash.put("type", Integer.toString(type));
				diaryHash.put("content", content);				
			}
			diaryCursor.close();
		}
	}
	
	@Override
	protected String getTrackPageName() {
	    return "diary detail view";
	}

	@Override 
	protected void onDestroy() {
	    mDbHelper.close();
	    super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.diary_detail, menu);
		diaryMenu = menu;
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Save button enable/disable logic
		MenuItem saveButton = menu.findItem(R.id.action_save_diary);
		// A new entry starts with Save disabled until the editor's text watcher enables it, while
		// an existing entry can be saved at once; Cancel appears only for a new entry.
		saveButton.setEnabled(!isCreate);
		
		// Cancel button visibility logic
		MenuItem cancelButton = menu.findItem(R.id.action_cancel_diary);
		cancelButton.setVisible(isCreate);
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isHandled = false;
        if (id == R.id.action_save_diary) {
        	// Retrieve the diary content from the editor.
        	LinedEditText textView = (LinedEditText) findViewById(R.id.diaryEditText);
        	
        	// Hide the soft keyboard.
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            }
        	
        	String diaryContent = textView.getText().toString();
    		diaryHash.put("content", diaryContent);

    		// Store it in the hash map.
    		Long timestamp = System.currentTimeMillis() / 1000;
    		// Every save stamps the entry with the current time in seconds, replacing the loaded
    		// date.
    		diaryHash.put("date", timestamp);
    		// Reuses the hash set in onCreate, so an edit keeps the hash the entry was created
    		// with.
    		Integer hash = (Integer) diaryHash.get("hash");

    		// A new entry is inserted; an existing one is updated by its _id with the new text and
    		// time.
    		if (diaryId == null || diaryId == -1) {
    			diaryId = mDbHelper.createRecord(timestamp, HealthDbConstants.DIARY_TYPE_DIARY, diaryContent, hash);
    		} else {
    			Integer rowID = Integer.parseInt((String) diaryHash.get("_id"));
    			mDbHelper.updateRecord(rowID, diaryContent, timestamp);
    		}
    		
    		HealthRecord record = new HealthRecord();
    		record.setCategoryId(HealthDbConstants.DIARY_TYPE_DIARY);
    		record.setContent(diaryContent);
    		record.setCreateTime(timestamp);
    		record.setHash(hash);
    		// An ADD action sends an add_record request with type, hash, date, URL-encoded content
    		// and a per-install uuid; the null callback means the outcome is not reported here.
    		RecordSyncHelper recordSyncHelper = new RecordSyncHelper(DiaryDetailActivity.this, null, mDbHelper, RecordSyncHelper.ActionType.RECORD_ACTION_TYPE_ADD);
    		recordSyncHelper.recordUtilAction(record);
    		
    		// Navigate back.
			NavUtils.navigateUpFromSameTask(this);
			isHandled = true;
        } else if (id == R.id.action_cancel_diary) {
			item.setVisible(false);
			NavUtils.navigateUpFromSameTask(this);
			isHandled = true;
        } else {
        	isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

	@Override
    public void onBackPressed() {
		// Unsaved changes are saved on back through the same Save handler, which also navigates
		// up.
		MenuItem saveButton = diaryMenu.findItem(R.id.action_save_diary);
		if(saveButton.isEnabled()) {
			onOptionsItemSelected(saveButton);
		}
		
        super.onBackPressed();
    }
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_diary_detail, container, false);

	        LinedEditText textView = (LinedEditText) rootView.findViewById(R.id.diaryEditText);
	        // A new entry has no stored content, so the editor starts empty.
	        final String content = (String) ((DiaryDetailActivity) getActivity()).diaryHash.get("content");
	        textView.setText(content);
	        
	        // This listener is to mark the content as dirty.
	        textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                	Menu diaryMenu = ((DiaryDetailActivity) getActivity()).diaryMenu;
                	// Null while the restored text is set again on recreation, before the menu is made.
                	if (diaryMenu != null) {
                		// Enabling Save here is what lets a new entry be saved and what makes a
                		// back press save it.
                		diaryMenu.findItem(R.id.action_save_diary).setEnabled(true);
                	}
                }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s) { }
            });

			return rootView;
		}
	}
	
}
