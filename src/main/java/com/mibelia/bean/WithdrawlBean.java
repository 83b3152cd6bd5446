/*
 * Withdrawal page data: the balance as an int and as a string, plus okAlipay and okWechat flags
 * that are false unless filled.
 */
package com.mibelia.bean;

public class WithdrawlBean {
    private int balance;
    private String balanceCny;
    private boolean okAlipay;
    private boolean okWechat;

    public int getBalance() { return balance; }

    public String getBalanceCny() { return balanceCny; }

    public boolean isOkAlipay() { return okAlipay; }

    public boolean isOkWechat() { return okWechat; }
}
