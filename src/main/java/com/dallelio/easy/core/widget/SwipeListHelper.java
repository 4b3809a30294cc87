/*
 * Coordinates swipe rows inside an EasyRecyclerView by installing two hooks on it. The touch
 * listener, on each ACTION_DOWN, slides back every attached row whose SwipeLayout reports
 * isOriginState() false and, if it moved any, consumes the whole gesture. The interceptor, on
 * every event, returns true when such a row exists and the touch falls outside it or on its
 * foreground. Both scan only the currently attached children and find each row's SwipeLayout by
 * the id swipe_layout.
 */
package com.dallelio.easy.core.widget;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.dallelio.easy.core.R;
import com.dallelio.easy.core.utils.ViewUtils;

public class SwipeListHelper {

    private EasyRecyclerView recyclerView;
    
    public SwipeListHelper(final EasyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            // Kept across events: set only on ACTION_DOWN, then returned unchanged for the move
            // and up events of the same gesture.
            boolean handled = false;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                if (action == MotionEvent.ACTION_DOWN) {
                    handled = false;
                    int childCount = recyclerView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = recyclerView.getChildAt(i);
                        View swipeLayout = child.findViewById(R.id.swipe_layout);
                        if (swipeLayout != null && swipeLayout instanceof SwipeLayout
                                && !((SwipeLayout) swipeLayout).isOriginState()) {
                            ((SwipeLayout)swipeLayout).toOriginState();
                            handled = true;
                        }
                    }
                }
                
                return handled;
            }
        });
        
        recyclerView.setTouchEventInterceptor(new EasyRecyclerView.TouchEventInterceptor() {
            private boolean intercepted = false;
            
            @Override
            public boolean intercept(MotionEvent ev) {
                // Raw screen coordinates, and these same values are passed to ViewUtils.isInView
                // and SwipeLayout.isInForeground.
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    View checkSwipeLayout = child.findViewById(R.id.swipe_layout);
                    if (checkSwipeLayout != null && checkSwipeLayout instanceof SwipeLayout
                            && !((SwipeLayout) checkSwipeLayout).isOriginState()) {
                        // The scan stops at the first such row that gives true; a touch inside
                        // that row but off its foreground moves on to the next child.
                        if (!ViewUtils.isInView(checkSwipeLayout, x, y)) {
                            return true;
                        }

                        if (((SwipeLayout) checkSwipeLayout).isInForeground(x, y)) {
                            // will handle swipeLayout touch event.
                            return true;
                        }
                    }
                }

                return false;
            }
        });
    }

    public void bind(SwipeLayout swipeLayout) {
    }
    
}
