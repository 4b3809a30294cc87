/*
 * Reads gender, age, weight, a creatinine value and its unit from the form, computes a single
 * figure and opens CcrCalculatorResultActivity with it. Gender, unit, age and weight from the last
 * accepted calculation are stored in a ConfigManager and put back into the form whenever the view
 * is built. onCreate opens the store, so it must run first.
 */
package com.brirotor.health.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dallelio.easy.core.config.ConfigManager;
import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.easy.core.utils.ViewUtils;

import java.text.DecimalFormat;

public class CcrCalculatorFragment extends BaseFragment {

    private ConfigManager remember;

    private Spinner genderSpinner;
    private EditText ageText;
    private EditText weightText;
    private EditText ccrText;
    private Spinner unitSpinner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is named by the simple class name, which differs from the one
        // GfrCalculatorFragment passes.
        remember = new ConfigManager(getBaseContext(), "remember", getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccr_calculator, parent, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        genderSpinner = findView(R.id.gender_spinner);
        ageText = findView(R.id.age_text);
        weightText = findView(R.id.weight_text);
        ccrText = findView(R.id.CCr_text);
        unitSpinner = findView(R.id.unit);

        Button button = findView(R.id.calculate);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate(v);
            }
        });

        // A position of -1 or a value of 0 means nothing was saved yet, and that field keeps its
        // layout default.
        int genderPosition = remember.getInt("gender", -1);
        int unitPosition = remember.getInt("unit", -1);
        float age = remember.getFloat("age", 0.0f);
        float weight = remember.getFloat("weight", 0.0f);

        if (genderPosition >= 0) {
            genderSpinner.setSelection(genderPosition);
        }


        if (unitPosition >= 0) {
            unitSpinner.setSelection(unitPosition);
        }

        if (age > 0.0f) {
            DecimalFormat decimalFormat = new DecimalFormat();
            // Pattern 0 shows the age with no decimals, so a saved 40.0 appears as 40, while the
            // weight below keeps its decimal.
            decimalFormat.applyPattern("0");
            ageText.setText(decimalFormat.format(age));
        }

        if (weight > 0.0f) {
            weightText.setText(Float.toString(weight));
        }
    }

    public void calculate(View button) {
        String gender = genderSpinner.getSelectedItem().toString();
        float age = ViewUtils.getValue(ageText, 0.0f);
        float weight = ViewUtils.getValue(weightText, 0.0f);
        float ccr = ViewUtils.getValue(ccrText, 0.0f);
        String unit = unitSpinner.getSelectedItem().toString();

        // Validation stops at the first field whose value is exactly 0, so only one error marker
        // is set per tap and nothing is saved or opened.
        if (age == 0.0f) {
            ageText.setError("请输入正确的年龄");
        } else if (weight == 0.0f) {
            weightText.setError("请输入正确的体重");
        } else if (ccr == 0.0f) {
            ccrText.setError("请输入肌酐值");
        } else {
            float result = 0.0f;
            // The selected unit text is compared with the umol_L string resource, and any other
            // unit uses 72 in the divisor. Example: age 40, weight 70 and value 88 give 100 × 70 /
            // (0.818 × 88) ≈ 97.24, while value 1.0 in the other unit gives 7000 / 72 ≈ 97.22.
            if (getString(R.string.umol_L).equals(unit)) {
                result = ((140 - age) * weight) / (0.818f * ccr);
            } else {
                result = ((140 - age) * weight) / (72 * ccr);
            }

            // Gender is matched by its displayed text; a Female selection scales 97.24 to about
            // 82.66.
            if (gender.equals(getString(R.string.Female))) {
                result = 0.85f * result;
            }

            // Saving happens only after a valid calculation, and the creatinine value itself is
            // not remembered.
            save(genderSpinner.getSelectedItemPosition(), age, weight, unitSpinner.getSelectedItemPosition());

            Intent intent = new Intent(getActivity().getBaseContext(), CcrCalculatorResultActivity.class);
            // The key result must match the one CcrCalculatorResultActivity reads, or that screen
            // gets its 0.0f default.
            intent.putExtra("result", result);
            startActivity(intent);
        }
    }

    private void save(int gender, float age, float weight, int unit) {
        remember.editor()
                .put("gender", gender)
                .put("age", age)
                .put("weight", weight)
                .put("unit", unit)
                .commit();
    }
}
