package com.selvavia.attitude.utilities.weather;

/**
 * The weather library's loader. It applies the library's expiry check (Lib_Common.run) first
 * and loads nothing once that has expired.
 */
public class Lib_YahooWeather {

    /**
     * Asks for the weather in Celsius at the point and hands it on as (temperature text,
     * temperature, unit, condition, "", ""). A result with nothing usable calls nothing.
     */
    public static void loadWeather(double lat, double lon, final Lib_Common.AsyncResponse response) {
        if (!Lib_Common.run()) return;
        YahooWeatherNew.getWeatherData("C", lat, lon, data -> {
            if (data == null) return;
            response.processFinish(String.valueOf(data.condition_temp), data.condition_temp,
                    data.units_temperature, data.condition_text, "", "");
        });
    }
}
