/*
 * EditText that draws a ruled line under every text line, like lined paper, and then paints the
 * text over the rules.
 */
package com.dallelio.easy.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class DividerEditText extends EditText {
    private int drawLine = 1;

    /**
     * Pixels between each line's baseline and the rule drawn under it.
     */
    public int lineDis = 8;

    private Rect mRect;
    private Paint mPaint;

    public DividerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(204, 220, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i,y=0;

        int count = this.getLineCount();

        Rect r = mRect;
        Paint paint = mPaint;

        for (i = 0; i < count; i++) {
            int baseline = this.getLineBounds(i, r);

            canvas.drawLine(r.left, baseline + lineDis, r.right, baseline + lineDis, paint);

            y = baseline;
        }

        // Pads with rules one line height apart below the last baseline: with drawLine 3, one text
        // line at baseline 40 and line height 20, the extra rules land at 60 and 80, each shifted
        // down by lineDis.
        if (count < drawLine) {
            for (i = 1; i < drawLine; i++) {
                int baseline = y + this.getLineHeight()*i;
                // 画底线
                canvas.drawLine(r.left, baseline + lineDis, r.right, baseline + lineDis, paint);
            }
        }

        // Drawn last so the text sits on top of the rules.
        super.onDraw(canvas);
    }
}
