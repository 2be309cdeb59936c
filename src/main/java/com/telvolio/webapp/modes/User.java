/*
 * Holds the profile fields of a users/show reply as public strings; toString prints all five on
 * one line, and an unset field shows as "null".
 */
package com.telvolio.webapp.modes;

/**
 * 新浪微博用户信息(users/show 接口)
 */
public class User {
    public String idstr;
    public String screen_name;
    public String gender;           // m, f, n
    public String location;
    public String avatar_large;

    @Override
    public String toString() {
        return "User{idstr=" + idstr + ", screen_name=" + screen_name + ", gender=" + gender
                + ", location=" + location + ", avatar_large=" + avatar_large + "}";
    }
}
