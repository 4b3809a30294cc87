/*
 * Shows the list of calculator titles and, on a tap, starts the calculator activity at the same
 * position. TITLES and CALCULATORS are paired by index, so a new calculator has to be added to
 * both arrays in the same order.
 */
package com.brirotor.health.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallelio.easy.core.activity.ToolbarActivity;

/**
 * The home grid's "计算器": lists the calculators and opens the one tapped.
 */
public class CalculatorListActivity extends ToolbarActivity {

    private static final String[] TITLES = {"肌酐清除率", "肾小球滤过率"};
    private static final Class<?>[] CALCULATORS = {CcrCalculatorActivity.class, GfrCalculatorActivity.class};

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_calculator_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = findView(R.id.calculator_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, TITLES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes CALCULATORS directly. A title without a class at the same index
                // would throw ArrayIndexOutOfBoundsException.
                startActivity(new Intent(getBaseContext(), CALCULATORS[position]));
            }
        });
    }
}
