/*
 * Wallet figures held as int amounts, plus a list of bill entries. getBills returns the stored
 * list itself, and it is null when the source had none.
 */
package com.mibelia.bean;

import java.util.List;

public class MyWalletBean {
    private int balance;
    private int todayBalance;
    private int totalBalance;
    private List<BillsBean> bills;

    public int getBalance() { return balance; }

    public int getTodayBalance() { return todayBalance; }

    public int getTotalBalance() { return totalBalance; }

    public List<BillsBean> getBills() { return bills; }

    /**
     * One bill entry; time and type are kept as raw strings and never parsed here.
     */
    public static class BillsBean {
        private String title;
        private String time;
        private String type;
        private int amount;

        public String getTitle() { return title; }

        public String getTime() { return time; }

        public String getType() { return type; }

        public int getAmount() { return amount; }
    }
}
