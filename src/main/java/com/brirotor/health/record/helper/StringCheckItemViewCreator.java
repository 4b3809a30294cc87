/*
 * Builds a plain text field for a string check item and wraps it, so that values pass in and out
 * as strings.
 */
package com.brirotor.health.record.helper;

import android.content.Context;
import android.widget.EditText;

import com.brirotor.health.meta.StringCheckItem;

public class StringCheckItemViewCreator implements CheckItemViewCreator<StringCheckItem> {

    @Override
    public CheckItemViewCreator.ViewWrapper create(Context context, StringCheckItem checkItem) {
        return new EditTextWrapper(new EditText(context));
    }

    static class EditTextWrapper extends CheckItemViewCreator.ViewWrapper<EditText> {

        EditTextWrapper(EditText view) {
            super(view);
        }

        @Override
        public String getValue() {
            // Trimmed, so leading and trailing spaces are not kept: "  7 " reads back as "7".
            return getView().getText().toString().trim();
        }

        @Override
        public void setValue(String value) {
            getView().setText(value);
        }
    }
}
