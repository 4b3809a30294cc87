/*
 * Creates single-line text fields that show the item's hint, and wraps them so the editor reads
 * and writes values as text. The numeric creator reuses both the field factory and the wrapper.
 */
package com.dallelio.checkitem.editor;

import android.content.Context;
import android.widget.EditText;

import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.StringCheckItem;

public class StringCheckItemViewCreator implements CheckItemViewCreator<StringCheckItem> {

    @Override
    public ViewWrapper create(Context context, StringCheckItem checkItem) {
        return new EditTextWrapper(createEditText(context, checkItem));
    }

    /**
     * Takes any CheckItem so that other creators in this package can share it.
     */
    static EditText createEditText(Context context, CheckItem checkItem) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(checkItem.getHint());
        return editText;
    }

    static class EditTextWrapper extends ViewWrapper<EditText> {

        EditTextWrapper(EditText view) {
            super(view);
        }

        @Override
        public String getValue() {
            // Returned exactly as typed, without trimming, so surrounding spaces are kept.
            return getView().getText().toString();
        }

        @Override
        public void setValue(String value) {
            getView().setText(value);
        }
    }
}
