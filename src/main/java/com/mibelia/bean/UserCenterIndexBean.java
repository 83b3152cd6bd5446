/*
 * User-center summary: the mobile number, the balance as an int and again as the ready-made string
 * balanceCny, and today's balance.
 */
package com.mibelia.bean;

public class UserCenterIndexBean {
    private String mobile;
    private int balance;
    private String balanceCny;
    private int todayBalance;

    public String getMobile() { return mobile; }

    public int getBalance() { return balance; }

    public String getBalanceCny() { return balanceCny; }

    public int getTodayBalance() { return todayBalance; }
}
