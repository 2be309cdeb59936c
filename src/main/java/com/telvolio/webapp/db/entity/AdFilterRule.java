/*
 * One ad filter rule as plain data: an address, a match type and an operator value, with setters
 * named differently from the fields they write.
 */
package com.telvolio.webapp.db.entity;

/**
 * 一条广告过滤规则: content 为要过滤的地址, type 为匹配方式(0: 包含, 1: 相同)
 */
public class AdFilterRule {
    private String content;
    private int type;
    private int operator;

    /**
     * Writes the content field, which getContent returns.
     */
    public void setHost(String host) {
        this.content = host;
    }

    /**
     * Writes the type field, which getType returns.
     */
    public void setMatch(int match) {
        this.type = match;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AdFilterRule{content=" + content + ", type=" + type + ", operator=" + operator + "}";
    }
}
