/*
 * Filter rule response nested as IpBean, then datas holding a version string and a list of Ip
 * entries; each entry holds an address, an operator code and a match mode.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 服务器返回的广告过滤规则
 */
public class IpBean {
    private IpData datas;

    public IpData getDatas() {
        return datas;
    }

    public static class IpData {
        private String vno;         // 规则版本号
        private List<Ip> list;

        public String getVno() {
            return vno;
        }

        public List<Ip> getList() {
            return list;
        }
    }

    public static class Ip {
        private String hots;        // 要过滤的地址
        private int operator;       // 1: 新增
        private int match;          // 0: 包含, 1: 相同

        public String getHots() {
            return hots;
        }

        public int getOperator() {
            return operator;
        }

        public int getMatch() {
            return match;
        }
    }
}
