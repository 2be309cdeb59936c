/*
 * On connectivity-change broadcasts, turns NetworkUtils.getNetType's code into a label and passes
 * it to the single listener set through setNetChangeListener. Other actions, and broadcasts that
 * arrive before a listener is set, are ignored.
 */
package com.telvolio.webapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvolio.webapp.browser.listeners.NetChangeListeners;

/**
 * 网络变化广播: 把当前网络类型告诉监听者 (名称与 Bridge.getNetType 的一致)
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    // 下标为 NetworkUtils.getNetType 的值
    private static final String[] TYPES = {"未连接", "wifi", "2G", "3G", "4G", "未知网络"};
    private NetChangeListeners listener;

    public void setNetChangeListener(NetChangeListeners listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The code indexes TYPES directly, e.g. 4 gives "4G" and 5 gives "未知网络", so TYPES must
            // keep one entry for each code from 0 to 5.
            listener.onNetType(TYPES[NetworkUtils.getNetType(context)]);
        }
    }
}
