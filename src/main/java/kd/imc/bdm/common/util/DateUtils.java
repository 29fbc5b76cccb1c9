/*
 * Shifts dates by whole months with Calendar and parses configured date strings, picking the
 * pattern from their length and hyphens.
 */
package kd.imc.bdm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps the day: the 31st plus one month, landing in a 30-day month, gives the
        // 30th.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * 解析配置的日期：yyyy-MM-dd、yyyyMMdd 或 yyyy-MM
     */
    public static Date handleDate(String date) {
        // Length 7 means yyyy-MM; otherwise a hyphen picks yyyy-MM-dd and no hyphen picks
        // yyyyMMdd.
        String pattern = date.length() == 7 ? "yyyy-MM" : date.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd";
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式不正确：" + date, e);
        }
    }
}
