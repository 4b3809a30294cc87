/*
 * Picks the view creator that matches a check item's concrete type and uses it to build that
 * item's view wrapper.
 */
package com.dallelio.checkitem;

import android.content.Context;

import com.dallelio.checkitem.editor.CheckItemViewCreator;
import com.dallelio.checkitem.editor.NumericalCheckItemViewCreator;
import com.dallelio.checkitem.editor.SelectionCheckItemViewCreator;
import com.dallelio.checkitem.editor.StringCheckItemViewCreator;
import com.dallelio.checkitem.editor.YNCheckItemViewCreator;

public class CheckItemViewUtils {

	/**
	 * YNCheckItem extends SelectionCheckItem, so it must be tested first, or YNCheckItem instances
	 * would get the selection creator. Any item that matches none of the three tests gets the
	 * numerical creator. The double cast through the raw type lets each concrete creator be
	 * returned as CheckItemViewCreator<T>.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CheckItem> CheckItemViewCreator<T> getCreator(T checkItem) {
		return checkItem instanceof StringCheckItem?(CheckItemViewCreator<T>)(CheckItemViewCreator)new StringCheckItemViewCreator():
				checkItem instanceof YNCheckItem?(CheckItemViewCreator<T>)(CheckItemViewCreator)new YNCheckItemViewCreator():
				checkItem instanceof SelectionCheckItem?(CheckItemViewCreator<T>)(CheckItemViewCreator)new SelectionCheckItemViewCreator():
              (CheckItemViewCreator<T>)(CheckItemViewCreator)(new NumericalCheckItemViewCreator());
	}

	public static CheckItemViewCreator.ViewWrapper create(Context context, CheckItem checkItem) {
		return getCreator(checkItem).create(context, checkItem);
	}

}
