/*
 * Stand-in for the SwipeBackFragment library (me.yokeyword.swipebackfragment), which no registry
 * serves. Holds a fragment's view; dragging it from the left edge past a third of the width (or
 * flinging right) slides it out and pops the fragment from its manager's back stack.
 */
package me.yokeyword.swipebackfragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private Fragment fragment;
    private View content;
    private final ViewDragHelper dragHelper;
    private int contentLeft;     //拖动后内容的左边位置
    private boolean finished;    //已滑出并出栈

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;    //只从左边缘开始拖
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                dragHelper.captureChildView(content, pointerId);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                contentLeft = left;
                if (left >= getWidth() && getWidth() > 0 && !finished) {
                    // 完全滑出: 返回
                    finished = true;
                    fragment.getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean back = releasedChild.getLeft() > getWidth() / 3
                        || xvel > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                dragHelper.settleCapturedViewAt(back ? getWidth() : 0, 0);
                invalidate();
            }
        });
        // Only the left edge is tracked and nothing is drawn under the sliding view, whereas the
        // library's layout also offers other edges and paints an edge shadow and a dimming scrim.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    void attachToFragment(Fragment fragment, View view) {
        this.fragment = fragment;
        this.content = view;
        addView(view);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null && contentLeft != 0) {
            content.offsetLeftAndRight(contentLeft - content.getLeft());   //布局时保留拖动位置
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
