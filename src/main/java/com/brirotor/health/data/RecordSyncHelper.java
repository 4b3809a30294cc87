package com.brirotor.health.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.brirotor.health.common.HTTPUtil;
import com.brirotor.health.common.HealthDbAdapter;
import com.brirotor.health.common.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSyncHelper implements HTTPUtil.HTTPCallback {

	public enum ActionStatus {
		RECORD_BACKUP_RESTORE_OKAY,
		RECORD_BACKUP_RESTORE_FAILED,
		RECORD_ADD_OKAY,
		RECORD_ADD_FAILED,
		RECORD_DELETE_OKAY,
		RECORD_DELETE_FAILED,
	};

	public enum ActionType {
		RECORD_ACTION_TYPE_ADD,
		RECORD_ACTION_TYPE_DELETE,
		RECORD_ACTION_TYPE_BACKUP,
		RECORD_ACTION_TYPE_GET_ALL,
	};
	
	public interface RecordUtilCallback {
		/**
		 * 
		 * @param status
		 *            Status of the current record action, defined in RecordSyncHelper.
		 */
		public void recordCallback(ActionStatus status);
	}

	RecordUtilCallback callback;

	private Context context;
	private Cursor recordCursor;
	private HealthDbAdapter mDbHelper;
	
	private ActionType type;
	
	public RecordSyncHelper(Context context, RecordUtilCallback cb, HealthDbAdapter mDbHelper, ActionType type) {
		this.context = context;
		this.callback = cb;
		this.mDbHelper = mDbHelper;
		this.type = type;
	}

	public void recordUtilAction(HealthRecord original) {
		HealthRecord record = null;
		
		if(original != null) {
			record = original.clone();
		}
				
		switch(this.type) {
		case RECORD_ACTION_TYPE_ADD:
			addRecordToCloud(record, null);
			break;
		case RECORD_ACTION_TYPE_DELETE:
			deleteRecordFromCloud(record);
			break;
		case RECORD_ACTION_TYPE_BACKUP:
			backupRestoreRecords();
			break;
		case RECORD_ACTION_TYPE_GET_ALL:
			break;
		}
	}
	
	/****************************************************************************************
	 *                     HEALTH RECORD SYNCING HELPER METHODS                               
	 ***************************************************************************************/
	/**
	 * Backup all records to the cloud, then restore them from it.
	 * 
	 */
	private void backupRestoreRecords() {
		backupRecordsToCloud();
	}

	/**
	 * Use this method to backup records from local sqlite
	 * database to cloud. Records are uploaded one at a time; the
	 * next one is sent when the previous request returns.
	 */
	private void backupRecordsToCloud() {
		if(mDbHelper != null) {
			recordCursor = mDbHelper.fetchAllRecords();
			if(recordCursor.getCount() <= 0) {
				recordCursor.close();
				restoreAllRecordsFromCloud(this);
			} else if(recordCursor.moveToFirst()) {
				HealthRecord record = HealthRecordUtils.toHealthRecord(recordCursor);
				addRecordToCloud(record, this);
			} else {
				//	Failed to backup and restore
				if(callback != null) {
					callback.recordCallback(ActionStatus.RECORD_BACKUP_RESTORE_FAILED);
				}
				recordCursor.close();
			}
		}
	}
	
	/****************************************************************************************
	 *                      HTTP REQUESTS                               
	 ***************************************************************************************/
	private void restoreAllRecordsFromCloud(HTTPUtil.HTTPCallback callback) {
		String getRecordsURL = "https://api.health-sync.example/records/get_records";
		HTTPUtil networkCall = new HTTPUtil(callback, context);
		networkCall.HTTPRequest(getRecordsURL);
	}
	
	/**
	 * 	The HTTP request to add a single record to the
	 * 	cloud. This method sends a single URL to the server.
	 * 
	 * @param record
	 * 			The record to be added to the cloud.
	 * @param callback
	 * 			The callback to be executed when this request returns
	 */
	private void addRecordToCloud(HealthRecord record, HTTPUtil.HTTPCallback callback) {
		if(record != null) {
			Integer recdType, recdHash;
			String recdContent;
			Long recdDate;
			
			recdType = record.getCategoryId();
			recdHash = record.getHash();
			recdContent = record.getContent();
			recdDate = record.getCreateTime();
			
			String contentEncode;
			try {
				contentEncode = URLEncoder.encode(recdContent, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				contentEncode = recdContent;
			}
			
			String addURL = "https://api.health-sync.example/records/add_record?type=" + 
					recdType.toString() + "&hash=" + recdHash.toString() + 
					"&date=" + recdDate.toString() + "&content=" + contentEncode + 
					"&uuid=" + getUUID();

			HTTPUtil networkCall = new HTTPUtil(callback, context);
			networkCall.HTTPRequest(addURL);
		}
	}
	
	private String getUUID() {
		SharedPreferences prefs = context.getSharedPreferences("com.brirotor.health", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (StringUtil.isBlank(uuid)) {
			uuid = UUID.randomUUID().toString();
			
			// save immediately
			 SharedPreferences.Editor editor = prefs.edit();
			 editor.putString("uuid", uuid);
			 editor.commit();
		}
		
		return uuid;
	}
	
	/**
	 * 	The HTTP request to delete a single record from the
	 * 	cloud. This method sends a single URL to the server.
	 * 
	 * @param record
	 * 			The record to be deleted from the cloud.
	 */
	private void deleteRecordFromCloud(HealthRecord record) {
		if(record != null) {
			Integer hash = record.getHash();
			
			String deleteURL = "https://api.health-sync.example/records/delete_record?hash=" + hash.toString();
			
			HTTPUtil networkCall = new HTTPUtil(this, context);
			networkCall.HTTPRequest(deleteURL);
		}
	}

	
	/****************************************************************************************
	 *                     RESPONSE HANDLERS                             
	 ***************************************************************************************/
	@Override
	public void onResponseJSONObject(String method, JSONObject response) {
		Boolean hasError = true;
		
		switch(this.type) {
		case RECORD_ACTION_TYPE_BACKUP: {
			if (response.length() >= 2) {
				try {
					Boolean result = response.getBoolean("result");
					if(result == true) {
						if(method.contains("https://api.health-sync.example/records/add_record")) {
							/*
							 * Add the next record that locally exists in sqlite
							 * database, or restore once all are sent.
							 */
							if(recordCursor.moveToNext()) { 
								HealthRecord record = HealthRecordUtils.toHealthRecord(recordCursor);
								addRecordToCloud(record, this);
							} else {
								recordCursor.close();
								restoreAllRecordsFromCloud(this);
							}
							hasError = false;
						} else if(method.contains("https://api.health-sync.example/records/get_records")) {
							if(response.length() >= 3) {
								JSONArray recordsArray = response.getJSONArray("records");
								
								/* Parse all the remote records first, then dump them into the local sqlite database. */
								List<HealthRecord> records = new ArrayList<HealthRecord>();
								for(int i = 0; i < recordsArray.length(); i++) {
									JSONObject json = recordsArray.getJSONObject(i);
									Integer hash = json.getInt("hash");
									Integer type = json.getInt("type");
									String content = json.getString("content");
									Long date = json.getLong("date");
									
									records.add(new HealthRecord(null, date, type, content, hash));
								}
								mDbHelper.deleteAllRecords();
								for(HealthRecord record : records) {
									mDbHelper.createRecord(record);
								}
								hasError = false;
							}
						}	
					}
				} catch(JSONException e) {
					/* A malformed response leaves hasError set. */
				}
			} 
			
			if(hasError == true || method.contains("https://api.health-sync.example/records/get_records")) {
				recordCursor.close();
				if(callback != null) {
					if(hasError == true) {
						callback.recordCallback(ActionStatus.RECORD_BACKUP_RESTORE_FAILED);
					} else {
						callback.recordCallback(ActionStatus.RECORD_BACKUP_RESTORE_OKAY);
					}
				}
			}
			
			break;
		}
		default:
			break;
		}
		
	}

	@Override
	public void onResponseError(String method, JSONObject error) {
		switch(type) {
		case RECORD_ACTION_TYPE_BACKUP: {
			recordCursor.close();
			if(callback != null) {
				callback.recordCallback(ActionStatus.RECORD_BACKUP_RESTORE_FAILED);
			} 
			break;
		}
		default:
			break;
		}
	}
}
