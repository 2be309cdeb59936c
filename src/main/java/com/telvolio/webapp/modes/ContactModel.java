/*
 * Name and phone pair set by the constructor, with no accessors, so its fields are reached through
 * serialization.
 */
package com.telvolio.webapp.modes;

/**
 * 通讯录联系人, 转成 JSON 交给页面
 */
public class ContactModel {
    private String name;
    private String phone;

    public ContactModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
