/*
 * Defines how a check item becomes an input widget: create builds the view for one item and
 * returns it wrapped, so callers read and write its value as a string.
 */
package com.dallelio.checkitem.editor;

import android.content.Context;
import android.view.View;

import com.dallelio.checkitem.CheckItem;

/**
 * 表单输入生成器
 */
public interface CheckItemViewCreator<T extends CheckItem> {

    public ViewWrapper create(Context context, T checkItem);

    /**
     * Each subclass maps its own widget's state to and from the string form stored per item.
     */
    public static abstract class ViewWrapper<T extends View> {

        private T view;

        protected ViewWrapper(T view) {
            this.view = view;
        }

        public T getView() {
            return view;
        }

        /**
         * 获取输入值
         */
        public abstract String getValue();

        /**
         * 设置值
         */
        public abstract void setValue(String value);
    }
}
