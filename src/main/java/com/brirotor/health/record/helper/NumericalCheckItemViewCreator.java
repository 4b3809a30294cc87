/*
 * Builds a number-only text field for a check item and reuses the string creator's wrapper, so
 * values are read and written as trimmed text.
 */
package com.brirotor.health.record.helper;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.brirotor.health.meta.CheckItem;

public class NumericalCheckItemViewCreator implements CheckItemViewCreator<CheckItem> {

    @Override
    public CheckItemViewCreator.ViewWrapper create(Context context, CheckItem checkItem) {
        EditText editText = new EditText(context);
        // The decimal flag allows a fractional part such as 36.5 as well as whole numbers.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return new StringCheckItemViewCreator.EditTextWrapper(editText);
    }
}
