/*
 * Formats today's date as year-month-day in the default time zone. A new formatter is made on each
 * call, so callers on different threads never share one.
 */
package com.mibelia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * 当天的日期，如 2026-12-16，每个自然日一个值
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
