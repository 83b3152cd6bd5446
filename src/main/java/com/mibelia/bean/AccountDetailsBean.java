/*
 * Holds the real name and username for an Alipay and a WeChat account. Nothing in the class sets
 * them, so they stay null unless a reflection-based JSON mapper fills them.
 */
package com.mibelia.bean;

public class AccountDetailsBean {
    private String alipayRealName;
    private String alipayUsername;
    private String wechatRealName;
    private String wechatUsername;

    public String getAlipayRealName() { return alipayRealName; }

    public String getAlipayUsername() { return alipayUsername; }

    public String getWechatRealName() { return wechatRealName; }

    public String getWechatUsername() { return wechatUsername; }
}
