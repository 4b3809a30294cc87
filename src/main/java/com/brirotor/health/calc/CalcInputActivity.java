/*
 * Collects age, weight, gender, a serum value and its unit, and computes an estimate in the form
 * of the Cockcroft-Gault creatinine clearance formula. The result is formatted to two decimals and
 * passed by intent to CalcResultActivity. BaseActivity uses getTrackPageName to label analytics
 * events for this screen.
 */
package com.brirotor.health.calc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.brirotor.health.R;
import com.brirotor.health.common.BaseActivity;

public class CalcInputActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calc);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// On recreation the fragment manager restores the existing fragment, so adding another one
		// here would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	protected String getTrackPageName() {
		return "calculator view";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * The framework re-creates fragments through a public no-argument constructor.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_calc, container,
					false);
			final Spinner genderSpinner = (Spinner) rootView
					.findViewById(R.id.gender_spinner);
			final EditText ageText = (EditText) rootView
					.findViewById(R.id.age_text);
			final EditText weightText = (EditText) rootView
					.findViewById(R.id.weight_text);
			final Spinner unitSpinner = (Spinner) rootView
					.findViewById(R.id.unit);
			final EditText ccrText = (EditText) rootView
					.findViewById(R.id.CCr_text);
			Button calculateButton = (Button) rootView
					.findViewById(R.id.calculate);

			calculateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					float age = 0;
					float weight = 0;
					String gender = genderSpinner.getSelectedItem().toString();
					String unit = unitSpinner.getSelectedItem().toString();
					float ccr = 0;
					// If any of the three fields fails to parse, for example when it is empty, the
					// flag goes false and the click does nothing: no result screen and no message.
					boolean isValidateInput = true;
					try {
						age = Float.parseFloat(ageText.getText().toString());
					} catch (Exception e) {
						isValidateInput = false;
					}
					try {
						weight = Float.parseFloat(weightText.getText()
								.toString());
					} catch (Exception e) {
						isValidateInput = false;
					}
					try {
						ccr = Float.parseFloat(ccrText.getText().toString());
					} catch (Exception e) {
						isValidateInput = false;
					}
					if (isValidateInput) {
						float result;
						// Example: age 60, weight 70, value 1.0 with the other unit gives
						// (80*70)/(72*1) = 77.78. With umol_L and a value of 88 it gives
						// 5600/(0.818*88) = 77.79. A value of 0 yields infinity, since this is
						// float division, and that text is what gets passed on.
						if (getString(R.string.umol_L).equals(unit)) {
							result = ((140 - age) * weight) / (0.818f * ccr);
						} else {
							result = ((140 - age) * weight) / (72 * ccr);
						}
						// The female factor applies after the unit branch, so 77.78 becomes 66.11.
						if (gender.equals(getString(R.string.Female))) {
							result *= 0.85f;
						}
						Intent intent = new Intent(v.getContext(),
								CalcResultActivity.class);
						intent.putExtra(CalcResultActivity.ccr_result,
								String.format("%.2f", result));
						startActivity(intent);
					}
				}
			});
			return rootView;
		}
	}

}
