package com.brirotor.health.record.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirotor.health.meta.SelectionCheckItem;

public class YNCheckItemViewCreator extends SelectionCheckItemViewCreator {

    @Override
    public CheckItemViewCreator.ViewWrapper create(Context context, SelectionCheckItem checkItem) {
        // Reuses the selection spinner and adds only colouring, so reading and writing values work
        // as in the parent.
        CheckItemViewCreator.ViewWrapper<Spinner> viewWrapper = super.create(context, checkItem);
        final Spinner spinner = viewWrapper.getView();
        // This replaces any listener already on the spinner. Spinner also reports its initial
        // selection, so the first colour is set without user input.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first option is shown in black, any other one in red
                TextView textView = (TextView) spinner.findViewById(android.R.id.text1);
                // A selection set before the spinner has laid out its row has no text to colour
                // yet; the layout reports the selection again.
                if (textView == null) {
                    return;
                }
                if (position == 0) {
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setTextColor(Color.RED);
                }
            }

            // Nothing to recolour when the selection is cleared.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return viewWrapper;
    }
}
