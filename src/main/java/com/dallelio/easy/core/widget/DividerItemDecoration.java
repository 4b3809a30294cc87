package com.dallelio.easy.core.widget;

import android.content.Context;

/**
 * A line between list rows; orientation 1 = vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
