package com.dallelio.easy.core.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView whose touch events an interceptor may claim before the list sees them.
 */
public class EasyRecyclerView extends RecyclerView {

    public interface TouchEventInterceptor {
        /**
         * @return true to take the gesture from the children
         */
        boolean intercept(MotionEvent ev);
    }

    private TouchEventInterceptor touchEventInterceptor;

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEventInterceptor(TouchEventInterceptor touchEventInterceptor) {
        this.touchEventInterceptor = touchEventInterceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (touchEventInterceptor != null && touchEventInterceptor.intercept(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
