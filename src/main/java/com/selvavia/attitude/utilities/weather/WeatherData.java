/*
 * Holds one parsed weather result: units, location, sunrise and sunset text, the current condition
 * and a list of daily forecasts. Each field starts with a default value that processJSON in
 * YahooWeatherNew overwrites field by field.
 */
package com.selvavia.attitude.utilities.weather;

import com.selvavia.attitude.utilities.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class WeatherData {
    public String units_distance = "M";
    public String units_pressure = "IHg";
    public String units_speed = "MPH";
    public String units_temperature = "F";
    public long location_woeid = 91226617;
    public String location_city = "Bengaluru";
    public String location_country = "India";
    public String location_region = "KA";
    public double location_lat = 12.95288;
    public double location_long = 77.627403;
    public String astronomy_sunrise = "5:52 am";
    public String astronomy_sunset = "6:42 pm";

    public static class Forecast {
        public String day = "Wed";
        /**
         * date is in epoch seconds, which is why getDateStr multiplies it by 1000 before building
         * the Calendar.
         */
        public long date = 1547836200;
        public double low = 13;
        public double high = 28;
        public String text = "Sunny";
        public int code = 32;

        public String getDateStr() {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date * 1000);
            return DateUtils.getDateTimeStr(cal.getTime());
        }
    }

    public int condition_code = 32;
    /**
     * condition_pubDate is also in epoch seconds and is converted to milliseconds the same way in
     * getDateStr.
     */
    public long condition_pubDate = 1547836200;
    public double condition_temp = 19;
    public String condition_text = "Sunny";
    /**
     * base_link is final, and item_link is rebuilt by appending the location id to it.
     */
    public final String base_link = "https://www.yahoo.com/news/weather/country/state/city-";
    public String item_link = "https://www.yahoo.com/news/weather/country/state/city-91226617/";

    public String getDateStr() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(condition_pubDate * 1000);
        return DateUtils.getDateTimeStr(cal.getTime());
    }
    /**
     * Starts empty and is only filled by processJSON.
     */
    public ArrayList<Forecast> forecasts = new ArrayList<Forecast>();
}
