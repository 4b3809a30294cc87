/*
 * Shows one float result with two decimals followed by a unit. The value travels in the fragment
 * arguments under "result", so it survives re-creation. Subclasses reuse withResult and the view
 * code and change only the unit.
 */
package com.brirotor.health.tools;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.easy.core.fragment.BaseFragment;

/**
 * Shows the clearance the calculator passes as "result".
 */
public class CcrCalculatorResultFragment extends BaseFragment {

    public static Fragment createFragment(float result) {
        return withResult(new CcrCalculatorResultFragment(), result);
    }

    /**
     * Shared with subclasses so that every factory writes the same key that onViewCreated reads.
     */
    static Fragment withResult(Fragment fragment, float result) {
        Bundle args = new Bundle();
        args.putFloat("result", result);
        fragment.setArguments(args);
        return fragment;
    }

    protected String getUnit() {
        return " ml/min";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calculator_result, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView resultText = findView(R.id.result_text);
        // Example: 85.456 shows as "85.46 ml/min". %.2f uses the default locale, so the decimal
        // mark may be a comma.
        resultText.setText(String.format("%.2f", getArguments().getFloat("result")) + getUnit());
    }
}
