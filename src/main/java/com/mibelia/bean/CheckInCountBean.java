/*
 * Carries one day count, read-only and 0 until filled.
 */
package com.mibelia.bean;

public class CheckInCountBean {
    private int dayCount;

    public int getDayCount() { return dayCount; }
}
