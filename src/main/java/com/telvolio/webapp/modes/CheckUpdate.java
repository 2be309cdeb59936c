/*
 * Event carrying a single int type, set once by the constructor.
 */
package com.telvolio.webapp.modes;

/**
 * 首次加载后检查更新(广告过滤规则)的事件
 */
public class CheckUpdate {
    public int type;

    public CheckUpdate(int type) {
        this.type = type;
    }
}
