/*
 * Float menu button data whose string fields are public and also exposed through getters; the
 * function code is a string, not a number.
 */
package com.telvolio.webapp.modes;

/**
 * 悬浮菜单项: 图标名、文字、功能码, 功能码 11 时执行 btnJs
 */
public class FloatMenuItem {
    public String btnText;
    public String btnImage;
    public String btnFunction;
    public String btnJs;

    public String getBtnText() {
        return btnText;
    }

    public String getBtnImage() {
        return btnImage;
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public String getBtnJs() {
        return btnJs;
    }
}
