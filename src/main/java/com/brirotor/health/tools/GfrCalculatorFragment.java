/*
 * Follows the same form flow as the creatinine calculator with an added height field. It validates
 * the inputs, computes a figure, remembers gender, unit, age, weight and height, and opens
 * GfrCalculatorResultActivity with the figure. Stored values are read back into the form in
 * onViewCreated, which relies on onCreate having opened the store.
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

public class GfrCalculatorFragment extends BaseFragment {

    private ConfigManager remember;

    private Spinner genderSpinner;
    private EditText ageText;
    private EditText weightText;
    private EditText heightText;
    private EditText ccrText;
    private Spinner unitSpinner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The simple class name used here differs from the Ccr calculator's, so the two stores are
        // named differently.
        remember = new ConfigManager(getBaseContext(), "remember", getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gfr_calculator, parent, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        genderSpinner = findView(R.id.gender_spinner);
        ageText = findView(R.id.age_text);
        weightText = findView(R.id.weight_text);
        heightText = findView(R.id.height_text);
        ccrText = findView(R.id.CCr_text);
        unitSpinner = findView(R.id.unit);

        Button button = findView(R.id.calculate);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate(v);
            }
        });

        // -1 and 0 mark values that were never saved, and each such field keeps its layout
        // default.
        int genderPosition = remember.getInt("gender", -1);
        int unitPosition = remember.getInt("unit", -1);
        float age = remember.getFloat("age", 0.0f);
        float weight = remember.getFloat("weight", 0.0f);
        float height = remember.getFloat("height", 0.0f);

        if (genderPosition >= 0) {
            genderSpinner.setSelection(genderPosition);
        }


        if (unitPosition >= 0) {
            unitSpinner.setSelection(unitPosition);
        }

        if (age > 0.0f) {
            // Age is shown with no decimals (40.0 as 40), while weight and height below keep
            // theirs.
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("0");
            ageText.setText(decimalFormat.format(age));
        }

        if (weight > 0.0f) {
            weightText.setText(Float.toString(weight));
        }

        if (height > 0.0f) {
            heightText.setText(Float.toString(height));
        }
    }

    public void calculate(View button) {
        String gender = genderSpinner.getSelectedItem().toString();
        float age = ViewUtils.getValue(ageText, 0.0f);
        float weight = ViewUtils.getValue(weightText, 0.0f);
        float height = ViewUtils.getValue(heightText, 0.0f);
        float ccr = ViewUtils.getValue(ccrText, 0.0f);
        String unit = unitSpinner.getSelectedItem().toString();

        // Checks run age, weight, height, then creatinine value, and stop at the first that is
        // exactly 0, leaving the rest unchecked.
        if (age == 0.0f) {
            ageText.setError("请输入正确的年龄");
        } else if (weight == 0.0f) {
            weightText.setError("请输入正确的体重");
        } else if (height == 0.0f) {
            heightText.setError("请输入正确的身高");
        } else if (ccr == 0.0f) {
            ccrText.setError("请输入肌酐值");
        } else {
            float result = 0.0f;
            // The base figure is the same as in the Ccr calculator: with age 40, weight 70 and 88
            // in the umol_L unit it is 7000 / 71.984 ≈ 97.24.
            if (getString(R.string.umol_L).equals(unit)) {
                result = ((140 - age) * weight) / (0.818f * ccr);
            } else {
                result = ((140 - age) * weight) / (72 * ccr);
            }

            // The base is scaled by 0.84 and 1.73, then divided by a term from height and weight.
            // With height 170 the divisor is 1 + (170 + 70 − 160) / 100 = 1.8, so 97.24 × 0.84 ×
            // 1.73 / 1.8 ≈ 78.51.
            result = result * 0.84f;
            result = result * 1.73f;
            result = result / (1.0f + (height + weight - 160) / 100);

            // This is applied last, after the height and weight term; a Female selection turns
            // 78.51 into about 66.73.
            if (gender.equals(getString(R.string.Female))) {
                result = 0.85f * result;
            }

            // This is only reached with all four inputs non-zero, and the creatinine value is not
            // stored.
            save(genderSpinner.getSelectedItemPosition(), age, weight, height, unitSpinner.getSelectedItemPosition());

            Intent intent = new Intent(getActivity().getBaseContext(), GfrCalculatorResultActivity.class);
            // Must use the key result that GfrCalculatorResultActivity reads.
            intent.putExtra("result", result);
            startActivity(intent);
        }
    }

    /**
     * Writes the five keys that onViewCreated reads back, in one commit.
     */
    private void save(int gender, float age, float weight, float height, int unit) {
        remember.editor()
                .put("gender", gender)
                .put("age", age)
                .put("weight", weight)
                .put("height", height)
                .put("unit", unit)
                .commit();
    }
}
