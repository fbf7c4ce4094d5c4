/*
 * Date helpers: a day pattern, a parser for countdown end times, and a converter from remaining
 * milliseconds to countdown text.
 */
package org.garrorio.app.model.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    /** 日期格式, 如 2017-09-01 */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 倒计时截止时间(date_end)的格式, 如 2017-09-01 12:00:00
     */
    public static class CountdownFormatter {

        /**
         * Parses in the device's default time zone.
         */
        private static final SimpleDateFormat END_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        public static Date parse(String time) throws ParseException {
            // Throws ParseException when the text does not begin with the full pattern.
            return END_FORMAT.parse(time);
        }
    }

    /**
     * 剩余时间(毫秒)转为倒计时文字: 不足一天为 "时:分:秒", 否则前加 "n天",
     * 如 90000 为 "00:01:30", 90000000 为 "1天01:00:00"
     */
    public static String format(long millis) {
        DecimalFormat twoDigits = new DecimalFormat("00");
        // Truncates to whole seconds, so 1999 ms shows as 00:00:01.
        long seconds = millis / 1000;
        long days = seconds / 86400;
        // Hours are counted within the day: 3723000 ms is 3723 s, which gives 01:02:03.
        String time = twoDigits.format(seconds % 86400 / 3600) + ":"
                + twoDigits.format(seconds % 3600 / 60) + ":"
                + twoDigits.format(seconds % 60);
        return days > 0 ? days + "天" + time : time;
    }
}
