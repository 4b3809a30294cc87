/*
 * FloatingActionButton with an extra disabled flag that callers can set and read.
 */
package com.dallelio.easy.core.widget;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * 开头的Easy表示它继承，但开放了一些新的东西
 */
public class EasyFloatingActionButton extends FloatingActionButton {

    /**
     * 不可用状态
     */
    private boolean disabled = false;

    public EasyFloatingActionButton(Context context) {
        super(context);
    }

    public EasyFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Only stores the value; nothing in this class changes the button's enabled state, look or
     * click handling from it.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
