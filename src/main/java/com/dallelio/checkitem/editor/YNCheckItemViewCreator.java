/*
 * Reuses the selection spinner and recolours its shown text on every selection: black for the
 * first option and red for any other, so a non-default answer stands out.
 */
package com.dallelio.checkitem.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallelio.checkitem.SelectionCheckItem;

public class YNCheckItemViewCreator extends SelectionCheckItemViewCreator {

    @Override
    public ViewWrapper create(Context context, final SelectionCheckItem checkItem) {
        // The parent already wires the adapter and the value mapping, and only a listener is added
        // here, so getValue and setValue work as for any selection item.
        ViewWrapper<Spinner> viewWrapper = super.create(context, checkItem);
        final Spinner spinner = viewWrapper.getView();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // text1 is the TextView inside simple_spinner_item, the layout the parent uses for
                // the closed spinner row.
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
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return viewWrapper;
    }
}
