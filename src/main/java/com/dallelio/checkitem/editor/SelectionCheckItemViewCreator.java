/*
 * Builds a Spinner that lists a selection item's options and wraps it. Reading it returns the
 * chosen option's value string, and writing a stored value string selects the matching option.
 */
package com.dallelio.checkitem.editor;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dallelio.checkitem.SelectionCheckItem;

public class SelectionCheckItemViewCreator implements CheckItemViewCreator<SelectionCheckItem> {

    @Override
    public ViewWrapper create(Context context, final SelectionCheckItem checkItem) {
        Spinner spinner = new Spinner(context);
        // ArrayAdapter with simple_spinner_item shows each Option through its toString, one row
        // per entry of the item's option list.
        ArrayAdapter<SelectionCheckItem.Option> adapter = new ArrayAdapter<SelectionCheckItem.Option>(context, android.R.layout.simple_spinner_item, checkItem.getOptions());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        return new ViewWrapper<Spinner>(spinner) {
            @Override
            public String getValue() {
                return ((SelectionCheckItem.Option) getView().getSelectedItem()).getValue();
            }

            @Override
            public void setValue(String value) {
                // The index comes from the item's own option list, which is the same list the
                // adapter shows, so positions line up one to one.
                int index = checkItem.findOptionIndexByValue(value);
                getView().setSelection(index);
            }
        };
    }

}
