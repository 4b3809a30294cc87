/*
 * Estimates creatinine clearance from gender, age, weight and a serum creatinine value, and shows
 * the figure on CcrCalculatorResultActivity. calculate reads and checks the inputs, then applies
 * the formula from the class comment for the chosen unit. It saves the gender, age, weight and
 * unit choices through a ConfigManager so that onViewCreated can refill them next time; the ccr
 * input itself is not saved.
 */
package com.dallelio.health.tools;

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
import com.dallelio.health.R;

import java.text.DecimalFormat;

/**
 * 肌酐清除率计算器
 * <p/>
 * 男性 = (140 – 年龄)×体重（kg） ÷（0.818×血清肌酐值（umol/L））
 * 或：
 * 男性 = （140 – 年龄）×体重（kg） ÷（72×血清肌酐值（mg/dl））
 * <p/>
 * 女性 = 男性结果 × 0.85
 */
public class CcrCalculatorFragment extends BaseFragment {

    private Spinner genderSpinner;
    private EditText ageText;
    private EditText weightText;
    private EditText ccrText;
    private Spinner unitSpinner;
    /**
     * Created in onCreate, so it exists before onViewCreated restores values from it.
     */
    private ConfigManager remember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remember = new ConfigManager(getBaseContext(), "remember", getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccr_calculator, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        genderSpinner = findView(R.id.gender_spinner);
        ageText = findView(R.id.age_text);
        weightText = findView(R.id.weight_text);
        ccrText = findView(R.id.CCr_text);
        unitSpinner = findView(R.id.unit);
        Button calculate = findView(R.id.calculate);
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CcrCalculatorFragment.this.calculate(v);
            }
        });

        // restore the last entered values.
        int gender = remember.getInt("gender", -1);
        // -1 and 0 are the never-saved fallbacks, so a missing key leaves the spinner or field at
        // its layout default.
        int unit = remember.getInt("unit", -1);
        float age = remember.getFloat("age", 0f);
        float weight = remember.getFloat("weight", 0f);
        if (gender >= 0) {
            genderSpinner.setSelection(gender);
        }
        if (unit >= 0) {
            unitSpinner.setSelection(unit);
        }
        if (age > 0) {
            DecimalFormat decimalFormat = new DecimalFormat();
            // The pattern "0" shows the age as a whole number, so 45.0 appears as 45, while the
            // weight keeps its decimal, as in 70.5.
            decimalFormat.applyPattern("0");
            ageText.setText(decimalFormat.format(age));
        }
        if (weight > 0) {
            weightText.setText(Float.toString(weight));
        }

    }

    public void calculate(View view) {
        // Gender and unit are compared by their display text against string resources, so the
        // spinner entries must match those strings exactly.
        String gender = genderSpinner.getSelectedItem().toString();
        // age in years; weight in kg
        final float age = ViewUtils.getValue(ageText, 0f);
        final float weight = ViewUtils.getValue(weightText, 0f);
        final float ccr = ViewUtils.getValue(ccrText, 0f);
        String unit = unitSpinner.getSelectedItem().toString();

        // A 0 value, which is also the fallback, puts an error on that field and nothing is saved.
        if (age == 0) {
            ageText.setError("请输入正确的年龄");
            return;
        } else if (weight == 0) {
            weightText.setError("请输入正确的体重");
            return;
        } else if (ccr == 0) {
            ccrText.setError("请输入肌酐值");
            return;
        }

        float result;
        // Take age 40 and weight 70 kg. With 100 umol/L the result is (100 × 70) ÷ (0.818 × 100) =
        // 7000 ÷ 81.8 ≈ 85.6. With 1.0 mg/dl the other branch gives 7000 ÷ 72 ≈ 97.2. Any unit
        // text other than umol_L takes the mg/dl branch.
        if (getString(R.string.umol_L).equals(unit)) {
            result = ((140 - age) * weight) / (0.818f * ccr);
        } else {
            result = ((140 - age) * weight) / (72 * ccr);
        }

        if (gender.equals(getString(R.string.Female))) {
            // With the umol/L example, 85.6 becomes about 72.7.
            result = result * 0.85f;
        }

        // save default values
        save(genderSpinner.getSelectedItemPosition(), age, weight, unitSpinner.getSelectedItemPosition());

        // By this point only input that passed the checks has been saved. The result travels as a
        // float extra named "result", which CcrCalculatorResultActivity reads back.
        Intent intent = new Intent(getActivity().getBaseContext(), CcrCalculatorResultActivity.class);
        intent.putExtra("result", result);
        startActivity(intent);
    }

    private void save(int gender, float age, float weight, int unit) {
        // All four values go into one editor and are written together by commit.
        remember.editor()
                .put("gender", gender)
                .put("age", age)
                .put("weight", weight)
                .put("unit", unit)
                .commit();
    }
}
