/*
 * Shows the calculated value it receives as an intent extra, with " ml/min" appended.
 */
package com.brirotor.health.calc;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;

public class CalcResultActivity extends BaseActivity {
	/**
	 * Key for the extra. CalcInputActivity writes it and this activity reads it through this same
	 * static field.
	 */
	public static String ccr_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calc_result);
		// Searches inside the window's content frame for the result TextView.
		TextView ccrResult = (TextView) getWindow().getDecorView()
				.findViewById(android.R.id.content).findViewById(R.id.CCR_result);
		ccrResult.setText(getIntent().getStringExtra(ccr_result) + " ml/min");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
