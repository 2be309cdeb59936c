/*
 * Tab host that shows one Fragment per tab inside a container view. On each switch it detaches the
 * previous tab's Fragment and attaches the selected one, creating and adding it on first use.
 * setup must run before addTab and before the view is attached, because both paths use the
 * FragmentManager and container id it stores. Fragments switch only while the view is attached,
 * and onAttachedToWindow lines up restored Fragments with the current tab.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部 tab：每个 tab 对应一个 support Fragment，切换时 detach 旧的、attach（或首次 add）新的，
 * Fragment 放在 setup 传入的容器（R.id.realtabcontent）里
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final List<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose Fragment is currently attached, or null before the first switch.
     */
    private TabInfo mLastTab;
    private boolean mAttached;
    private boolean mAddingTab;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // The host registers itself as TabHost's listener. The override below stores a caller's
        // listener instead of replacing this one, and calls it after each switch.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        mAddingTab = true;
        addTab(tabSpec);
        mAddingTab = false;
    }

    @Override
    public void addView(View child) {
        // Robolectric 的 TabHost shadow 把 tab 指示器加到 TabHost 本身，这里改放进 TabWidget（真机上 addTab 不走这里）
        if (mAddingTab) {
            getTabWidget().addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        // 重建时 FragmentManager 已恢复的 Fragment：非当前的先 detach
        for (TabInfo tab : mTabs) {
            // After the activity is recreated, Fragments come back under their tab tags. A
            // Fragment that is already detached is left as it is.
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTag)) {
                    // Marking the restored current Fragment as last makes doTabChanged below keep
                    // it in place.
                    mLastTab = tab;
                } else {
                    if (ft == null) ft = mFragmentManager.beginTransaction();
                    ft.detach(tab.fragment);
                }
            }
        }
        mAttached = true;
        // If the current tab has no Fragment yet, as on the first attach, this adds one in the
        // same transaction.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // Running the transaction at once gives the current tab's Fragment its view before
            // this method returns.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // While detached, nothing is switched; onAttachedToWindow later matches Fragments to
        // whatever tab is current at that time.
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // The loop has no break, so with duplicate tags the last matching tab is used.
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // An unknown tag, or the tab already shown, returns the transaction untouched, and it may
        // still be null.
        if (newTab == null || mLastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = mFragmentManager.beginTransaction();
        }
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            // The first time a tab is shown, its Fragment is built from the class name and args
            // and added under the tab tag, which is how findFragmentByTag finds it after
            // recreation. Later shows only reattach it. With tabs A and B: picking B detaches A
            // and adds B, and going back to A detaches B and attaches A.
            newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        mLastTab = newTab;
        return ft;
    }
}
