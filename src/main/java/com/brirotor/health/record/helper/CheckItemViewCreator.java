/*
 * Declares how a check item becomes an input view: a creator builds the view and returns it in a
 * wrapper that reads and writes its value as a string.
 */
package com.brirotor.health.record.helper;

import android.content.Context;
import android.view.View;

import com.brirotor.health.meta.CheckItem;

public interface CheckItemViewCreator<T extends CheckItem> {

    public abstract class ViewWrapper<T extends View> {
        /**
         * Set only by the subclass constructor.
         */
        private T view;

        protected ViewWrapper(T view) {
            this.view = view;
        }

        public T getView() {
            return view;
        }

        public abstract String getValue();

        public abstract void setValue(String value);

    }

    public abstract ViewWrapper create(Context context, T item);

}
