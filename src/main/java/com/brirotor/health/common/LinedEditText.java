/*
 * Draws ruled lines in an EditText, enough of them to fill its height even when the text is short,
 * and then lets the EditText draw its text on top.
 */
package com.brirotor.health.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The diary editor: an EditText ruled with a line under each text line.
 */
public class LinedEditText extends EditText {

    private final Paint paint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x800000FF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // Takes the larger of the text's line count and the number of lines that fit. max(..., 1)
        // avoids dividing by zero when the line height is 0. Example: height 600 and line height
        // 50 with 3 text lines give 12 rules.
        int count = Math.max(getLineCount(), getHeight() / Math.max(lineHeight, 1));
        int baseline = getLineBounds(0, null);
        for (int i = 0; i < count; i++) {
            // One pixel below each baseline, so the rule sits under the letters.
            canvas.drawLine(getLeft(), baseline + 1, getRight(), baseline + 1, paint);
            baseline += lineHeight;
        }
        super.onDraw(canvas);
    }
}
