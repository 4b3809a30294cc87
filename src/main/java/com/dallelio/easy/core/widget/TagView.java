/*
 * Draws a rounded, pill-shaped tag behind the text of an EditText. The constructor sets fixed
 * styling and then calls the overridable config(). setState copies the three colours of a State
 * into the two paints and the text colour. onDraw paints the fill, then the border, then lets
 * EditText draw the text on top. Before setState is called, the paints keep their default colour.
 */
package com.dallelio.easy.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.EditText;

/**
 * A rounded tag whose border, fill and text colours come from its State. An EditText, so that
 * InputTagView can take input; plain tags are made read-only in config().
 */
public class TagView extends EditText {

    /**
     * The colours are read only inside setState, so a State whose values change later has no
     * effect until setState is called again.
     */
    public interface State {
        int getBorderColor();

        int getBackgroundColor();

        int getTextColor();
    }

    public static class DefaultState implements State {
        private final int borderColor;
        private final int backgroundColor;
        private final int textColor;

        public DefaultState(int borderColor, int backgroundColor, int textColor) {
            this.borderColor = borderColor;
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        @Override
        public int getBorderColor() {
            return borderColor;
        }

        @Override
        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public int getTextColor() {
            return textColor;
        }
    }

    /**
     * Uses the STROKE style and starts at Paint's default stroke width of 0, a hairline, until
     * setBorderStrokeWidth is called.
     */
    protected Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    /**
     * Kept only for getState; onDraw reads the paints, not this field.
     */
    private State state;

    public TagView(Context context) {
        super(context);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        // Removes EditText's own background drawable so that only the rounded shape drawn in
        // onDraw shows behind the text.
        setBackgroundDrawable(null);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // Runs while this constructor is still executing, so an override in a subclass runs before
        // that subclass's own field initialisers.
        config();
    }

    /**
     * Called from the constructor.
     */
    protected void config() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        setCursorVisible(false);
    }

    public void setBorderStrokeWidth(float width) {
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    public State getState() {
        return state;
    }

    /**
     * A null state throws at the first getter call, and the field has already been set to null by
     * then.
     */
    public void setState(State state) {
        this.state = state;
        mBorderPaint.setColor(state.getBorderColor());
        mBackgroundPaint.setColor(state.getBackgroundColor());
        setTextColor(state.getTextColor());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the whole border
        // inside the view. For example, width 4 on a 100×40 view gives the rect 2,2 to 98,38 with
        // radius 18.
        float inset = mBorderPaint.getStrokeWidth() / 2;
        // The canvas arrives translated by the scroll offset, so adding getScrollX/getScrollY
        // keeps the pill fixed while the text inside scrolls.
        mRect.set(getScrollX() + inset, getScrollY() + inset,
                getScrollX() + getWidth() - inset, getScrollY() + getHeight() - inset);
        float radius = mRect.height() / 2;
        // The fill goes first so that the border lies over its edge, and super.onDraw goes last so
        // that the text sits above both.
        canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
        canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
        super.onDraw(canvas);
    }
}
