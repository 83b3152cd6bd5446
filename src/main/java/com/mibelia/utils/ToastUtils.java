/*
 * A lazily created singleton with no state and no members beyond getInstance.
 */
package com.mibelia.utils;

public class ToastUtils {
    private static ToastUtils instance;

    public static ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }
}
