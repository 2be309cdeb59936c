/*
 * Subscribes a ContainerFragment to EventBus so that a "new_fragment" message pushes a new
 * WebFragment onto its page stack. onCreateFragment must run first, since the handler uses the
 * stored fragment, and onDestory unregisters.
 */
package com.telvolio.webapp.eventbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telvolio.webapp.fragment.ContainerFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 当前显示的 ContainerFragment 的消息：新窗口压入它的页面栈
 */
public class ContainerEventBus implements HookLifecycle {

    private ContainerFragment containerFragment;

    @Override
    public void onCreateFragment(Fragment fragment) {
        // The cast requires a ContainerFragment; any other fragment throws ClassCastException.
        containerFragment = (ContainerFragment) fragment;
        // Guards against registering twice, which EventBus rejects by throwing an exception.
        if (!isRegist()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestory() {
        EventBus.getDefault().unregister(this);
    }

    public boolean isRegist() {
        return EventBus.getDefault().isRegistered(this);
    }

    /**
     * createWindows: 新开一个 WebFragment 加载传来的 url
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventBusMessage message) {
        // Other hooks receive the same message type, so each one filters by the event name.
        if (!"new_fragment".equals(message.event)) {
            return;
        }
        Bundle bundle = new Bundle();
        if (containerFragment.getArguments() != null) {
            // 沿用本标签的 tab_index，页面配置按它取
            bundle.putInt("tab_index", containerFragment.getArguments().getInt("tab_index"));
        }
        // The url payload must be a String, and the new page is marked with newFragment set to
        // true.
        bundle.putString("url", (String) message.getObject());
        bundle.putBoolean("newFragment", true);
        WebFragment webFragment = WebFragment.newInstance();
        webFragment.setArguments(bundle);
        containerFragment.addFragment(webFragment);
    }
}
