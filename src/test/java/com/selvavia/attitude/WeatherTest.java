/*
 * Runs Robolectric tests for the weather utilities against a local HTTP weather server, which is
 * started once for the whole class on the port taken from the weather.url system property. The
 * fetch tests call YahooWeatherNew.getWeatherData, capture the callback's answer and wait for it
 * by idling the main looper. Other tests call static parsing methods of YahooWeatherNew by name
 * through reflection. The rest check that Lib_YahooWeather never calls back once Lib_Common.run is
 * false, and check the icon strings and the pubDate text under a fixed time zone.
 */
package com.selvavia.attitude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvavia.attitude.utilities.weather.Lib_Common;
import com.selvavia.attitude.utilities.weather.Lib_YahooWeather;
import com.selvavia.attitude.utilities.weather.WeatherData;
import com.selvavia.attitude.utilities.weather.YahooWeatherNew;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URI;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import weatherapi.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Shared by every test in the class; it exists from startWeatherServer until
     * stopWeatherServer.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startWeatherServer() throws Exception {
        // the weather.url that the build points YahooWeatherNew at
        server = WeatherServer.start(URI.create(System.getProperty("weather.url")).getPort());
    }

    @AfterClass
    public static void stopWeatherServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Waits, running the main looper, until done is set or the time has passed. */
    private static void await(AtomicBoolean done, long millis) throws InterruptedException {
        // Under Robolectric, tasks posted to the main looper run on the test thread only when it
        // is idled, so without the idle call an answer posted there would never set done, and
        // every wait would last the full time.
        for (long end = System.currentTimeMillis() + millis; !done.get() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Separate answered and data values let an answer of null count as an answer; only a missing
     * callback within 10 s fails here.
     */
    private static WeatherData fetch(String unit, double lat, double lon) throws InterruptedException {
        AtomicBoolean answered = new AtomicBoolean();
        // Uses atomics because the callback lambda can only capture effectively final locals, and
        // it must still write results out.
        AtomicReference<WeatherData> data = new AtomicReference<>();
        YahooWeatherNew.getWeatherData(unit, lat, lon, response -> {
            data.set(response);
            answered.set(true);
        });
        await(answered, 10000);
        assertTrue("answered", answered.get());
        return data.get();
    }

    @Test
    public void fetchesAndParsesTheWeatherOfACoveredPlace() throws Exception {
        // The expected values are those the test server's data gives for the place covering this
        // point.
        WeatherData data = fetch("C", 12.95288, 77.627403);
        assertEquals("Bengaluru", data.location_city);
        assertEquals(24, data.condition_temp, 0);
        assertEquals("C", data.units_temperature);
        assertEquals("Partly Cloudy", data.condition_text);
        assertEquals(3, data.forecasts.size());
        assertEquals(29, data.forecasts.get(0).high, 0);
    }

    @Test
    public void retriesOnTruncatedCoordinatesInTheUnitThatWasAsked() throws Exception {
        // Kochi covers 9.93, 76.26 only, so the exact point is answered through the retry
        WeatherData data = fetch("F", 9.93888, 76.26777);
        assertEquals("Kochi", data.location_city);
        // 84.2 °F is 29 °C × 9 / 5 + 32, so the retry must still ask for Fahrenheit; the delta
        // absorbs decimal conversion noise.
        assertEquals(84.2, data.condition_temp, 0.001);
        assertEquals("F", data.units_temperature);
    }

    @Test
    public void answersNullWhereNoPlaceHasData() throws Exception {
        // Still returns normally, because answered is set even when the response is null.
        assertNull(fetch("C", 0.5, 0.5));
    }

    /**
     * weatherNotFound takes the JSON alone and every other name takes the JSON plus the unit "C";
     * ReflectionHelpers finds the method by these parameter types, so the list must match the
     * declared signature.
     */
    private static Object call(String method, JSONObject json) {
        return method.equals("weatherNotFound")
                ? ReflectionHelpers.callStaticMethod(YahooWeatherNew.class, method, ClassParameter.from(JSONObject.class, json))
                : ReflectionHelpers.callStaticMethod(YahooWeatherNew.class, method,
                        ClassParameter.from(JSONObject.class, json), ClassParameter.from(String.class, "C"));
    }

    @Test
    public void malformedAnswersCountAsNotFoundAndParseToNull() throws Exception {
        // A condition without a temperature counts as not found, and so does an observation with
        // no location at all.
        JSONObject noTemperature = new JSONObject("{\"location\":{\"city\":\"X\"},\"current_observation\":{\"condition\":{}}}");
        assertEquals(true, call("weatherNotFound", noTemperature));
        assertEquals(true, call("weatherNotFound", new JSONObject("{\"current_observation\":{}}")));
        // Here the temperature is present, so the answer is not "not found", yet the non-numeric
        // woeid still makes processJSON give null.
        JSONObject badWoeid = new JSONObject("{\"location\":{\"woeid\":\"none\"},\"current_observation\":"
                + "{\"astronomy\":{},\"condition\":{\"temperature\":3}},\"forecasts\":[]}");
        assertEquals(false, call("weatherNotFound", badWoeid));
        assertNull(call("processJSON", badWoeid));
    }

    @Test
    public void expiredLibraryLoadsNothing() throws Exception {
        assertFalse(Lib_Common.run());
        AtomicBoolean called = new AtomicBoolean();
        Lib_YahooWeather.loadWeather(12.95288, 77.627403, (a, t, u, o, s, su) -> called.set(true));
        // Nothing should call back, so this always waits the full 2 s before checking.
        await(called, 2000);
        assertFalse(called.get());
    }

    @Test
    public void weatherIconTellsDayFromNightAndGroupsCodes() {
        long now = System.currentTimeMillis();
        // Both times are on the same scale as currentTimeMillis: code 800 between the two times
        // gives one icon, and both times still ahead gives another.
        assertEquals("&#xf00d;", Lib_Common.setWeatherIcon(800, now - 1000, now + 1000));
        assertEquals("&#xf02e;", Lib_Common.setWeatherIcon(800, now + 1000, now + 2000));
        // 503 and 801 show the grouping of codes, and 100 belongs to no group and gives an empty
        // string.
        assertEquals("&#xf019;", Lib_Common.setWeatherIcon(503, 0, 0));
        assertEquals("&#xf013;", Lib_Common.setWeatherIcon(801, 0, 0));
        assertEquals("", Lib_Common.setWeatherIcon(100, 0, 0));
    }

    @Test
    public void pubDateIsShownAsDateAndTime() {
        TimeZone zone = TimeZone.getDefault();
        // The expected text holds only in UTC, and the finally block restores the old zone so
        // later tests in the same JVM don't run in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            WeatherData data = new WeatherData();
            data.condition_pubDate = 1547836200;
            assertEquals("2019-01-18 18:30:00", data.getDateStr());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
