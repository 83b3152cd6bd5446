/*
 * Holds a day count and an amount, both 0 until filled.
 */
package com.mibelia.bean;

public class SignInBean {
    private int dayCount;
    private int amount;

    public int getDayCount() { return dayCount; }

    public int getAmount() { return amount; }
}
