/*
 * Contract for fragment hooks: subscribe when handed the host fragment, and unsubscribe in
 * onDestory.
 */
package com.telvolio.webapp.eventbus;

import android.support.v4.app.Fragment;

/**
 * EventBus 钩子：宿主 Fragment 显示时注册，视图销毁时注销
 */
public interface HookLifecycle {

    void onCreateFragment(Fragment fragment);

    void onDestory();
}
