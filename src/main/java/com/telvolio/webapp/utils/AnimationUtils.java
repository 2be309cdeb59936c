/*
 * Shows and hides bars over 300 ms in two ways. One animates the layout height through
 * heightAnimator, which writes each frame's value into the view's LayoutParams. The other fades
 * alpha. hideView and animateAlpha both finish by setting the view GONE and, when a root is given,
 * asking that root to lay out again.
 */
package com.telvolio.webapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 导航栏/底部栏的显示隐藏动画
 */
public class AnimationUtils {
    private static final long DURATION = 300;

    // 高度从 from 变到 to
    private static ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                // Reassigning the params triggers a layout pass with the new height; changing the
                // field alone would not.
                view.setLayoutParams(params);
            }
        });
        return animator;
    }

    // 收起: 高度 height -> 0, 然后 GONE, 内容区重新布局
    public static void hideView(final View view, final View rootView, int height) {
        ValueAnimator animator = heightAnimator(view, height, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setBottom(view.getTop()); // GONE 的视图不再布局, 高度归 0 (调用方按高度判断是否已收起)
                if (rootView != null) {
                    // animateHeight passes null, so on that path the surrounding views are not
                    // laid out again.
                    rootView.requestLayout();
                }
            }
        });
        animator.start();
    }

    // 展开: 显示后高度 0 -> height
    public static void showView(View view, int height) {
        // The view is made visible first so the growing frames are drawn; the height restarts at 0
        // even if the view was already fully shown.
        view.setVisibility(View.VISIBLE);
        heightAnimator(view, 0, height).start();
    }

    // 高度动画收起
    public static void animateHeight(View view, int height) {
        hideView(view, null, height);
    }

    // 透明度动画切换: 显示中则淡出后 GONE(恢复不透明, 便于再次显示); 已隐藏则恢复高度并淡入
    public static void animateAlpha(final View view, final View rootView, final int height) {
        if (view.getVisibility() != View.VISIBLE) {
            view.getLayoutParams().height = height;
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            // view.animate() returns the same animator each time, so setListener(null) removes a
            // fade-out's end listener that would otherwise hide the view again after this fade-in.
            view.animate().alpha(1f).setDuration(DURATION).setListener(null);
            return;
        }
        view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                if (rootView != null) {
                    rootView.requestLayout();
                }
            }
        });
    }
}
