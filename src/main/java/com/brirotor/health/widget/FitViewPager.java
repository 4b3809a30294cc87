/*
 * A ViewPager that clears any disallow-intercept request on each incoming touch event before
 * normal dispatch, letting enclosing views intercept the gesture again.
 */
package com.brirotor.health.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FitViewPager extends ViewPager {

    /**
     * Takes attributes, as used when inflated from XML.
     */
    public FitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Allow parents to intercept touch events again before dispatching
        requestDisallowInterceptTouchEvent(false);
        return super.dispatchTouchEvent(ev);
    }

}
