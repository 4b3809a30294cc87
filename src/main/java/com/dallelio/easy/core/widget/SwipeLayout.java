/*
 * Lets the child with id foreground be dragged left over the child with id background using a
 * ViewDragHelper, then settles it either fully open (shifted left by the background's width) or
 * back where it was laid out. Touch goes through onInterceptTouchEvent, which asks an optional
 * TouchEventInterceptor first and the drag helper second, then through onTouchEvent into the
 * helper. computeScroll keeps settle animations running. onFinishInflate must find both children,
 * and onLayout must record their positions, before any drag, release or reset, since those
 * positions are every settle target.
 */
package com.dallelio.easy.core.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dallelio.easy.core.R;
import com.dallelio.easy.core.utils.ViewUtils;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ViewDragHelper mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());

    public interface TouchEventInterceptor {
        /**
         * @param ev
         * @return true - the interceptor handled the event, so the drag helper is not consulted.
         *         false - let the drag helper decide whether to intercept the event.
         */
        boolean intercept(MotionEvent ev);
    }

    private TouchEventInterceptor touchEventInterceptor;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptedByInterceptor = false;
        if (touchEventInterceptor != null) {
            interceptedByInterceptor = touchEventInterceptor.intercept(ev);
        }
        if (interceptedByInterceptor) {
            return true;
        }

        boolean intercepted = false;
        final int action = MotionEventCompat.getActionMasked(ev);
        // At gesture end the helper's tracking is reset and the event is left to the children, so
        // a tap that never became a drag still reaches them.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragHelper.cancel();
            intercepted = false;
        } else {
            intercepted = mDragHelper.shouldInterceptTouchEvent(ev);
            Log.d("SwipeLayout", "onInterceptTouchEvent……" + intercepted + " : " + ev);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("SwipeLayout", "onTouchEvent");
        mDragHelper.processTouchEvent(ev);
        // Always true, so this layout keeps receiving the rest of a gesture once it has taken one
        // event of it; the helper decides whether anything moves.
        return true;
    }

    private View foreground;
    private View background;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        foreground = findViewById(R.id.foreground);
        background = findViewById(R.id.background);
    }

    private int foregroundOriginLeft;
    private int foregroundOriginTop;
    private int backgroundOriginLeft;
    private int backgroundWidth;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-read on every layout pass; release and toOriginState settle back to these, and the
        // open position is foregroundOriginLeft - backgroundWidth.
        foregroundOriginLeft = foreground.getLeft();
        foregroundOriginTop = foreground.getTop();
        backgroundOriginLeft = background.getLeft();
        backgroundWidth = background.getWidth();
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased or toOriginState; while it returns true
        // another frame is requested, so the slide animates to the end.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child.getId() == R.id.foreground;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return background.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Bounds only the right side: the left edge may not pass the layout width minus the
            // child width, while leftward motion is unlimited. With a 400px layout and a 400px
            // foreground the bound is 0, so left 30 becomes 0 and left -150 stays -150.
            final int leftBound = getWidth() - child.getWidth();
            return Math.min(left, leftBound);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild.equals(foreground)) {
                // Opens only if the foreground's right edge has cleared the whole background, and
                // velocity is ignored. Example: layout 400, background at 300 with width 100;
                // released at left -100 (right 300) it settles at -100, released at -90 (right
                // 310) it settles back at 0.
                if (releasedChild.getRight() <= backgroundOriginLeft) {
                    mDragHelper.settleCapturedViewAt(foregroundOriginLeft - backgroundWidth
                            , foregroundOriginTop);
                } else {
                    mDragHelper.settleCapturedViewAt(foregroundOriginLeft
                            , foregroundOriginTop);
                }
                invalidate();
            }

        }
    }

    public void toOriginState() {
        if (mDragHelper.smoothSlideViewTo(foreground, foregroundOriginLeft, foregroundOriginTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public boolean isOriginState() {
        // True unless the foreground sits exactly at the open position, so a row caught mid-drag
        // or mid-settle also yields true.
        return foreground.getLeft() != foregroundOriginLeft - backgroundWidth;
    }

    public void setTouchEventInterceptor(TouchEventInterceptor interceptor) {
        this.touchEventInterceptor = interceptor;
    }

    public void cancelDrag() {
        mDragHelper.cancel();
    }

    public boolean isInForeground(int x, int y) {
        return ViewUtils.isInView(foreground, x, y);
    }
}
