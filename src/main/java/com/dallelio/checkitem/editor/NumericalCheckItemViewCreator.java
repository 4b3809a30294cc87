/*
 * Makes the field for a numerical item: the same single-line field with the item's hint that
 * string items get, limited to decimal numbers and wrapped the same way.
 */
package com.dallelio.checkitem.editor;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.dallelio.checkitem.NumericalCheckItem;

public class NumericalCheckItemViewCreator implements CheckItemViewCreator<NumericalCheckItem> {

    @Override
    public ViewWrapper create(Context context, NumericalCheckItem checkItem) {
        EditText editText = StringCheckItemViewCreator.createEditText(context, checkItem);
        // Allows digits with an optional decimal part such as 120.5. There is no signed flag, so a
        // minus sign is not offered.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return new StringCheckItemViewCreator.EditTextWrapper(editText);
    }
}
