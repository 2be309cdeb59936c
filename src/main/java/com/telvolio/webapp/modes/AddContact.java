/*
 * Name and phone of a contact to add, with getters only, so parsing is what fills the fields.
 */
package com.telvolio.webapp.modes;

/**
 * 要添加到通讯录的联系人, 由页面传来的 JSON 解析
 */
public class AddContact {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
