/*
 * Stand-in for the SwipeBackFragment library (me.yokeyword.swipebackfragment), which no registry
 * serves. A support Fragment whose view can be wrapped so that a swipe from the left edge goes back.
 */
package me.yokeyword.swipebackfragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class SwipeBackFragment extends Fragment {

    /** 把 view 包进 SwipeBackLayout, 从左边缘右滑即返回(出栈)本 Fragment */
    protected View attachToSwipeBack(View view) {
        SwipeBackLayout layout = new SwipeBackLayout(getActivity());
        layout.attachToFragment(this, view);
        return layout;
    }
}
