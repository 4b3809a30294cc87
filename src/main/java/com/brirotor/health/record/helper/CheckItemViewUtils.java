/*
 * Picks a view creator from the runtime type of a check item, then uses it to build the wrapped
 * input view in a single call.
 */
package com.brirotor.health.record.helper;

import android.content.Context;

import com.brirotor.health.meta.CheckItem;
import com.brirotor.health.meta.SelectionCheckItem;
import com.brirotor.health.meta.StringCheckItem;
import com.brirotor.health.meta.YNCheckItem;

public class CheckItemViewUtils {

    public static <T extends CheckItem> CheckItemViewCreator<T> getCreator(T checkItem) {
        CheckItemViewCreator creator;
        // The first matching instanceof wins, and anything matching none of the three types, null
        // included, gets the numerical creator.
        if (checkItem instanceof StringCheckItem) {
            creator = new StringCheckItemViewCreator();
        } else if (checkItem instanceof YNCheckItem) {
            creator = new YNCheckItemViewCreator();
        } else if (checkItem instanceof SelectionCheckItem) {
            creator = new SelectionCheckItemViewCreator();
        } else {
            creator = new NumericalCheckItemViewCreator();
        }
        // The cast goes through the raw type so the result fits the caller's generic parameter.
        return (CheckItemViewCreator<T>) creator;
    }

    public static CheckItemViewCreator.ViewWrapper create(Context context, CheckItem checkItem) {
        return getCreator(checkItem).create(context, checkItem);
    }

}
