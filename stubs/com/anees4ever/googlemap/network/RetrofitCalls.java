/*
 * Stand-in for the HTTP helper of the com.anees4ever.googlemap library, which no reachable
 * registry serves: a plain HttpURLConnection GET off the main thread, answered on the main thread.
 */
package com.anees4ever.googlemap.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RetrofitCalls {

    public static void getJSON(final String url, final OnResponseJSON onResponse) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject json = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try {
                    int status = connection.getResponseCode();
                    if (status >= 200 && status < 300) {
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream body = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                            json = new JSONObject(body.toString("UTF-8"));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                json = null;
            }
            final JSONObject result = json;
            main.post(() -> onResponse.onResponse(result != null, result));
        }).start();
    }
}
