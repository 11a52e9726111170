/*
 * Requests weather JSON for a coordinate pair and unit, then delivers it to a callback as a
 * WeatherData. getWeatherData first asks getWeatherJSON for the exact coordinates. If
 * weatherNotFound rejects that reply, it retries once with coordinates truncated to two decimals.
 * Each request URL carries the plain parameters plus an encoded request string built by
 * getRequestString from Base64 pieces and an MD5 hex digest. processJSON maps the reply onto
 * WeatherData and returns null when any required field is missing.
 */
package com.selvavia.attitude.utilities.weather;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.anees4ever.googlemap.network.OnResponseJSON;
import com.anees4ever.googlemap.network.RetrofitCalls;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class YahooWeatherNew {
    /**
     * Setting the weather.url system property replaces the base address; otherwise the built-in
     * default is used.
     */
    private static final String YAHOO_WEATHER_URL = System.getProperty("weather.url", "https://weather-api.example/apis/weather.php");

    public interface YahooWeatherResponse {
        /**
         * Receives the parsed data, or null when the reply could not be mapped.
         */
        void onResponse(WeatherData response);
    }
    public static void getWeatherData(final String req_unit, final Double req_lat, final Double req_lon, final YahooWeatherResponse ywResp) {
        // Without a callback there is nowhere to deliver a result, so no request is made.
        if (ywResp == null) return;
        try {
            getWeatherJSON(req_unit, req_lat, req_lon, (success, json) -> {
                try {
                    if (success && !weatherNotFound(json)) {
                        //Got latest weather for exact location
                        ywResp.onResponse(processJSON(json, req_unit));
                    } else {
                        //No Data for exact location, using values truncated to two decimals
                        double latRoundSeed = req_lat * 100;
                        double lonRoundSeed = req_lon * 100;
                        // Subtracting the fractional part truncates toward zero: 12.95288 becomes
                        // 1295.288, then 1295, then 12.95, and -77.6274 becomes -7762.74, then
                        // -7762, then -77.62.
                        double latRound = latRoundSeed - (latRoundSeed % 1);
                        double lonRound = lonRoundSeed - (lonRoundSeed % 1);
                        latRound = latRound / 100;
                        lonRound = lonRound / 100;
                        // The retry's success1 flag is not consulted; the reply goes straight to
                        // processJSON.
                        getWeatherJSON(req_unit, latRound, lonRound, (success1, json1) -> {
                            try {
                                //Result is null when nothing usable was found
                                ywResp.onResponse(processJSON(json1, req_unit));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.d("Error", "Cannot process JSON results", e);
        }
    }

    /**
     * Returns false only when the reply has a non-empty location object and
     * current_observation.condition contains a temperature. Every other shape, including null,
     * returns true.
     */
    private static boolean weatherNotFound(JSONObject jObj) {
        boolean rtn = true;
        if (jObj == null) return true;
        try {
            // getJSONObject throws when the key is absent, and the catch below leaves rtn at true.
            JSONObject forecast_location = jObj.getJSONObject("location");
            if(forecast_location == null) return true;
            if (forecast_location.length() > 0) {
                JSONObject current_observation = jObj.getJSONObject("current_observation");
                if (current_observation.has("condition")) {
                    JSONObject condition = current_observation.getJSONObject("condition");
                    if (condition.has("temperature")) {
                        rtn = false;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Error", "No Data for exact location", e);
        }
        return rtn;
    }

    /**
     * Builds Base64 of the concatenation: Base64(lat), the digest, Base64(lon), the digest, then
     * Base64(unit). The digest is the MD5 hex of a constant, so it is recomputed but identical on
     * every call.
     */
    private static String getRequestString(String req_unit, Double req_lat, Double req_lon) {
        String md5 = MD5("vendor-site.example");
        String req_lat_text = String.valueOf(req_lat);
        String req_lon_text = String.valueOf(req_lon);

        // NO_WRAP keeps line breaks out of every Base64 piece and out of the outer encoding.
        return Base64.encodeToString((Base64.encodeToString(req_lat_text.getBytes(), Base64.NO_WRAP) + md5 +
                Base64.encodeToString(req_lon_text.getBytes(), Base64.NO_WRAP) + md5 +
                Base64.encodeToString(req_unit.getBytes(), Base64.NO_WRAP)).getBytes(), Base64.NO_WRAP);
    }

    private static void getWeatherJSON(String req_unit, Double req_lat, Double req_lon, final OnResponseJSON onResp) {
        try {
            String req_lat_text = String.valueOf(req_lat);
            String req_lon_text = String.valueOf(req_lon);
            String req_string = getRequestString(req_unit, req_lat, req_lon);
            // Base64 output can contain +, / and =, which have meaning in a query string, so the
            // request string is percent-encoded.
            String req_string_encoded = Uri.encode(req_string);

            String jsonURI;
            // Latitude and longitude appear as String.valueOf of the Double, so 12.95 becomes
            // "12.95".
            jsonURI = YAHOO_WEATHER_URL + "?req_lat=" + req_lat_text + "&req_lon=" + req_lon_text
                    + "&req_unit=" + req_unit + "&req_string=" + req_string_encoded;
            RetrofitCalls.getJSON(jsonURI, onResp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any missing key or wrong type makes a getter throw, and the whole result becomes null rather
     * than a partly filled object.
     */
    private static WeatherData processJSON(JSONObject jObj, String req_unit) {
        try {
            WeatherData rtn = new WeatherData();
            JSONObject forecast_location = jObj.getJSONObject("location");
            JSONObject current_observation = jObj.getJSONObject("current_observation");
            JSONObject forecast_astronomy = current_observation.getJSONObject("astronomy");
            JSONObject forecast_condition = current_observation.getJSONObject("condition");

            JSONArray forecast_array = jObj.getJSONArray("forecasts");
            // Only the unit "F" selects imperial labels; any other unit string gets K, Mbar and
            // KMPH.
            rtn.units_distance = TextUtils.equals(req_unit, "F") ? "M" : "K";
            rtn.units_pressure = TextUtils.equals(req_unit, "F") ? "IHg" : "Mbar";
            rtn.units_speed = TextUtils.equals(req_unit, "F") ? "MPH" : "KMPH";
            rtn.units_temperature = req_unit;

            rtn.location_woeid = forecast_location.getLong("woeid");
            rtn.location_city = forecast_location.getString("city").trim();
            rtn.location_country = forecast_location.getString("country").trim();
            rtn.location_region = forecast_location.getString("region").trim();
            rtn.location_lat = forecast_location.getDouble("lat");
            rtn.location_long = forecast_location.getDouble("long");

            rtn.astronomy_sunrise = forecast_astronomy.getString("sunrise").trim();
            rtn.astronomy_sunset = forecast_astronomy.getString("sunset").trim();

            rtn.condition_code = forecast_condition.getInt("code");
            rtn.condition_pubDate = current_observation.getLong("pubDate");
            rtn.condition_temp = forecast_condition.getDouble("temperature");
            rtn.condition_text = forecast_condition.getString("text").trim();

            // Rebuilds the link from the parsed location id so that it matches this reply.
            rtn.item_link = rtn.base_link + String.valueOf(rtn.location_woeid);
            rtn.forecasts.clear();
            // Forecasts keep the array order, and each entry is read with the same throwing
            // getters.
            if (forecast_array != null && forecast_array.length() > 0) {
                JSONObject forecast_single;
                for (int ii = 0; ii < forecast_array.length(); ii++) {
                    forecast_single = forecast_array.getJSONObject(ii);
                    WeatherData.Forecast flist = new WeatherData.Forecast();
                    flist.day = forecast_single.getString("day");
                    flist.date = forecast_single.getLong("date");
                    flist.low = forecast_single.getDouble("low");
                    flist.high = forecast_single.getDouble("high");
                    flist.text = forecast_single.getString("text").trim();
                    flist.code = forecast_single.getInt("code");
                    rtn.forecasts.add(flist);
                }
            }
            return rtn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int ii = 0; ii < array.length; ++ii) {
                // Same hex technique as Lib_Common.MD5: bit 0x100 pads each byte to three digits,
                // and the leading 1 is dropped.
                sb.append(Integer.toHexString((array[ii] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
