/*
 * Payment request set once through the constructor and read through getters: the pay type, the
 * order data as a string, and the name of the page callback for the result.
 */
package com.telvolio.webapp.modes;

/**
 * 支付请求: 支付类型(WEIXIN/ALIPAY)、订单数据、结果回调
 */
public class PayModel {
    private String paytype;
    private String data;
    private String callbackMethod;

    public PayModel(String paytype, String data, String callbackMethod) {
        this.paytype = paytype;
        this.data = data;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getData() {
        return data;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
