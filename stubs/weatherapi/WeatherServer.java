/*
 * Stand-in for the weather server behind YahooWeatherNew (weather-api.example), which can't be
 * reached here. It answers GET /apis/weather.php?req_lat=..&req_lon=..&req_unit=C|F from the
 * observations in observations.csv beside it: the nearest place whose radius covers the point,
 * in Fahrenheit when req_unit is F, or an empty location when no place covers the point.
 * Start: java -cp target/classes weatherapi.WeatherServer [port]   (0 or none: any free port)
 */
package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Weather stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/apis/weather.php");
    }

    /** Starts the server on 127.0.0.1 at port (0 for any free one); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        final List<String[]> places = readPlaces();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apis/weather.php", exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static List<String[]> readPlaces() throws IOException {
        List<String[]> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("observations.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) places.add(line.split(";"));
            }
        }
        return places;
    }

    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            double lat = Double.parseDouble(query.get("req_lat"));
            double lon = Double.parseDouble(query.get("req_lon"));
            boolean fahrenheit = "F".equals(query.get("req_unit"));
            String[] nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (String[] place : places) {
                double distance = distance(lat, lon, Double.parseDouble(place[4]), Double.parseDouble(place[5]));
                if (distance <= Double.parseDouble(place[6]) && distance < nearestDistance) {
                    nearest = place;
                    nearestDistance = distance;
                }
            }
            body = nearest == null ? "{\"location\":{},\"current_observation\":{},\"forecasts\":[]}"
                    : toJSON(nearest, fahrenheit);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"req_lat and req_lon must be numbers\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String temperature(String celsius, boolean fahrenheit) {
        double t = Double.parseDouble(celsius);
        return String.format(Locale.US, "%.1f", fahrenheit ? t * 9 / 5 + 32 : t);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE", Locale.US).withZone(ZoneOffset.UTC);

    private static String toJSON(String[] place, boolean fahrenheit) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder json = new StringBuilder("{\"location\":{");
        json.append("\"woeid\":").append(place[0])
                .append(",\"city\":").append(quote(place[1]))
                .append(",\"country\":").append(quote(place[2]))
                .append(",\"region\":").append(quote(place[3]))
                .append(",\"lat\":").append(place[4])
                .append(",\"long\":").append(place[5]).append("},");
        json.append("\"current_observation\":{\"pubDate\":").append(now)
                .append(",\"astronomy\":{\"sunrise\":").append(quote(place[10]))
                .append(",\"sunset\":").append(quote(place[11])).append("}")
                .append(",\"condition\":{\"code\":").append(place[8])
                .append(",\"temperature\":").append(temperature(place[7], fahrenheit))
                .append(",\"text\":").append(quote(place[9])).append("}},");
        json.append("\"forecasts\":[");
        String[] days = place.length > 12 ? place[12].split(",") : new String[0];
        long today = now - now % 86400;
        for (int i = 0; i < days.length; i++) {
            String[] day = days[i].split("/");
            if (i > 0) json.append(",");
            long date = today + i * 86400L;
            json.append("{\"day\":").append(quote(DAY.format(Instant.ofEpochSecond(date))))
                    .append(",\"date\":").append(date)
                    .append(",\"low\":").append(temperature(day[0], fahrenheit))
                    .append(",\"high\":").append(temperature(day[1], fahrenheit))
                    .append(",\"text\":").append(quote(day[2]))
                    .append(",\"code\":").append(day[3]).append("}");
        }
        return json.append("]}").toString();
    }
}
