package com.telvolio.webapp.uiconfig;

import java.util.List;

/**
 * 部分页面配置: 按 url 匹配的页面样式
 */
public class PartConfig {
    /**
     * No default list: items stays null until assigned, unlike the menu configs.
     */
    public List<PartItem> items;
}
