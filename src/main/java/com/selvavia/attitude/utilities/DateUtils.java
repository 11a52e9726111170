package com.selvavia.attitude.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd HH:mm:ss" text, in the default time zone.
 */
public class DateUtils {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date getDateTime(String dateTime) throws ParseException {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime);
    }

    public static String getDateTimeStr(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }
}
