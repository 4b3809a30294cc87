package com.brirotor.health.common;

import android.content.Context;
import android.os.AsyncTask;

import com.brirotor.health.data.HealthRecord;

import java.util.List;
import java.util.Map;

/**
 * This class is to do all the heavy work in the background in a variety of
 * scenarios. These background work are kept in an async task.
 * 
 * This class can be extended to support different types of tasks.
 * 
 */
public class TaskUtil extends AsyncTask<String, String, String> {
	public enum TaskType {
		TASK_TYPE_ADD_RECORDS_TO_CLOUD, TASK_TYPE_GET_RECORDS_FROM_CLOUD
	}

	public interface Callback {
		/**
		 * Callback function when the task is done.
		 * 
		 * If we need to use the result from the task, then we shall
		 * implement this function.
		 * 
		 * @param url
		 *            The request URL the task belongs to
		 * @param callbackString
		 *            The result of the task
		 */
		public void taskCallback(String url, String callbackString);
	}

	/**
	 * The context that this class is created in.
	 */
	private Context context;

	/**
	 * The callback to call when the task is done.
	 */
	private Callback callback;

	/**
	 * The tasks this object is responsible for. This helps do a switch-case on
	 * the type of task.
	 */
	public TaskType taskType;

	/**
	 * The list of health records coming in.
	 */
	public List<HealthRecord> listPara;

	/**
	 * The hash map of different parameters of the task.
	 */
	public Map<String, String> hashPara;

	/**
	 * The only public constructor of this class. We set the callback when
	 * constructing the object.
	 * 
	 * @param callback
	 *            The callback to call when the task is done.
	 * @param ctx
	 *            The context this task is created in.
	 */
	public TaskUtil(Callback callback, Context ctx) {
		this.callback = callback;
		this.context = ctx;
	}

	/**
	 * Set the list parameter of the task.
	 * 
	 * @param listPara
	 *            The value to set.
	 */
	public void setListPara(List<HealthRecord> listPara) {
		this.listPara = listPara;
	}

	/**
	 * Set the task type of the task.
	 * 
	 * @param taskType
	 *            The value to set.
	 */
	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	/**
	 * Set the hash map parameter of the task.
	 * 
	 * @param hashPara
	 *            The value to set.
	 */
	public void setHashPara(Map<String, String> hashPara) {
		this.hashPara = hashPara;
	}

	/***** Private functions for individual sub tasks. *****/
	// Currently does nothing.
	private void addRecordsToCloud() {
	}

	/**
	 * Runs the sub task matching the task type.
	 */
	@Override
	protected String doInBackground(String... params) {
		switch (taskType) {
		case TASK_TYPE_ADD_RECORDS_TO_CLOUD:
			addRecordsToCloud();
			break;
		default:
			break;
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			return;
		}

		switch (taskType) {
		case TASK_TYPE_ADD_RECORDS_TO_CLOUD:
			
			if (callback != null) {
				callback.taskCallback("http://api.health-sync.example/records/add_record", result);
			}
			
			break;
		default:
			break;
		}
		super.onPostExecute(result);
	}
}
