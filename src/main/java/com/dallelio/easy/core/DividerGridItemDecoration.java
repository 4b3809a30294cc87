/*
 * Reserves the divider's intrinsic width to the right of each cell and its intrinsic height below
 * it, then paints the divider into those gaps for every visible child.
 */
package com.dallelio.easy.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider on the right and below every cell of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic width and height set both the reserved gap and the painted thickness.
     */
    private final Drawable divider;

    public DividerGridItemDecoration(Context context, Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int width = divider.getIntrinsicWidth();
        int height = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the margins places the lines outside the child's margin box, where
            // getItemOffsets reserved room.
            int right = child.getRight() + params.rightMargin;
            // With a 2x2 divider and a cell from (0,0) to (100,50) with no margins, the lower bar
            // covers x 0..102 and y 50..52, and the right bar covers x 100..102 and y 0..50.
            int bottom = child.getBottom() + params.bottomMargin;
            // below the cell, reaching under the vertical line to its right
            divider.setBounds(child.getLeft() - params.leftMargin, bottom, right + width, bottom + height);
            divider.draw(c);
            // right of the cell
            divider.setBounds(right, child.getTop() - params.topMargin, right + width, bottom);
            divider.draw(c);
        }
    }
}
