/*
 * Editable TagView used as the type-in box of a tag group: it draws its border dashed, shows a
 * hint, and takes focus so key presses reach it at once.
 */
package com.dallelio.easy.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;

import com.dallelio.android.core.R;

/**
 * Input的TagView。
 */
public class InputTagView extends TagView {
    /**
     * Dashes of 10 pixels with 5-pixel gaps, starting at phase 0.
     */
    private PathEffect mPathEffect = new DashPathEffect(new float[]{10, 5}, 0);

    public InputTagView(Context context) {
        super(context);
    }

    @Override
    protected void config() {
        mBorderPaint.setPathEffect(mPathEffect);
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        this.setHint(R.string.tag_view_hint);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Arrow-key movement lets the cursor move within the typed text.
        this.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        this.requestFocus();
    }

    public boolean isInputAvailable() {
        // True only when some text is typed; submitTag checks this before committing.
        return getText() != null && getText().length() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set again on every draw so the border is dashed whatever the paint held before.
        mBorderPaint.setPathEffect(mPathEffect);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
