/*
 * Builds a dropdown spinner that lists a selection item's options, and wraps it so the stored
 * value string maps to and from the chosen option.
 */
package com.brirotor.health.record.helper;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brirotor.health.meta.SelectionCheckItem;

public class SelectionCheckItemViewCreator implements CheckItemViewCreator<SelectionCheckItem> {

    @Override
    public CheckItemViewCreator.ViewWrapper create(Context context, final SelectionCheckItem checkItem) {
        final Spinner spinner = new Spinner(context);
        ArrayAdapter<SelectionCheckItem.Option> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, checkItem.getOptions());

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        return new CheckItemViewCreator.ViewWrapper<Spinner>(spinner) {

            @Override
            public String getValue() {
                // ArrayAdapter shows each Option through its toString, so the stored value is read
                // from the selected Option object itself.
                return ((SelectionCheckItem.Option) getView().getSelectedItem()).getValue();
            }

            @Override
            public void setValue(String value) {
                // Maps the stored value back to a position through the same checkItem whose
                // getOptions list fills the adapter.
                int index = checkItem.findOptionIndexByValue(value);
                getView().setSelection(index);
            }
        };
    }
}
