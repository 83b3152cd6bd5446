/*
 * Carries a single message string, read-only and null until filled.
 */
package com.mibelia.bean;

public class BaseBean {
    private String message;

    public String getMessage() { return message; }
}
