/*
 * Collects small shared helpers for the weather code: a check against a fixed timestamp, unit
 * symbol characters, a result callback type, a mapping from weather condition id to an icon entity
 * string, and an MD5 hex digest.
 */
package com.selvavia.attitude.utilities.weather;

import com.selvavia.attitude.utilities.DateUtils;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

public class Lib_Common {
    /**
     * Returns true only while the current time, moved back one year, is still before the parsed
     * timestamp. It returns false if parsing throws.
     */
    public static boolean run() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -1);
            Date oneYearAgo = cal.getTime();
            Date booksDate = DateUtils.getDateTime("2023-05-23 15:28:29");
            return oneYearAgo.before(booksDate);
        } catch (Exception e) {
            return false;
        }
    }

    public static final String DEGREE_CHAR = "\u00B0";
    public static final String INCH_CHAR = "\u2033";
    public static final String FEET_CHAR = "\u2032";

    /**
     * Callback that receives both a formatted and a numeric temperature, along with the unit,
     * condition, wind speed and wind direction strings.
     */
    public interface AsyncResponse {
        void processFinish(String temp, Double temperature,String temperatureUnit, String condition,String windSpeed,String windDir);
    }

    /**
     * sunrise and sunset are compared with Date.getTime(), so they must be epoch milliseconds.
     */
    public static String setWeatherIcon(int actualId, long sunrise, long sunset) {
        // Integer division groups ids by hundreds; for example, 501 becomes 5 and 801 becomes 8.
        int id = actualId / 100;
        String icon = "";
        if(actualId==800){
            long currentTime = new Date().getTime();
            if(currentTime>=sunrise && currentTime<sunset) {
                icon = "&#xf00d;";
            } else {
                icon = "&#xf02e;";
            }
        } else {
            // Groups with no case, such as 4 or 9, leave the empty string.
            switch(id) {
                case 2 : icon = "&#xf01e;";
                    break;
                case 3 : icon = "&#xf01c;";
                    break;
                case 7 : icon = "&#xf014;";
                    break;
                case 8 : icon = "&#xf013;";
                    break;
                case 6 : icon = "&#xf01b;";
                    break;
                case 5 : icon = "&#xf019;";
                    break;
            }
        }
        return icon;
    }
    public static String MD5(String text) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] array = md.digest(text.getBytes());
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Setting bit 0x100 forces three hex digits, so the byte 0x0A becomes "10a" and
                // substring(1, 3) keeps "0a".
                final int k = (0xFF & array[i]) | 0x100;
                sb.append(Integer.toHexString(k).substring(1, 3));
            }
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
