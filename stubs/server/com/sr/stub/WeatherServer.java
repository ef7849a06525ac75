// Stand-in for the realtime weather API that WeatherFragmentNew calls
// (GET <weather.url>/<lng>,<lat>/realtime.json?lang=zh_CN|en_US, answer {"status":"ok","result":{..}}).
// Plain JDK HTTP server on loopback; it answers from the table below, the nearest place wins.
package com.sr.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class WeatherServer {
    /** Editable table: place, latitude, longitude, temperature (°C), skycon. */
    static final Object[][] PLACES = {
            {"北京", 39.90, 116.41, 3.0, "CLEAR_DAY"},
            {"上海", 31.23, 121.47, 12.0, "RAIN"},
            {"杭州", 30.27, 120.16, 14.0, "RAIN"},
            {"广州", 23.13, 113.26, 24.0, "CLOUDY"},
            {"成都", 30.57, 104.07, 15.0, "PARTLY_CLOUDY_DAY"},
            {"武汉", 30.59, 114.31, 13.0, "RAIN"},
            {"西安", 34.34, 108.94, 8.0, "HAZE"},
            {"哈尔滨", 45.80, 126.54, -12.0, "SNOW"},
    };
    static final String[][] SKY = { // skycon, zh_CN, en_US
            {"CLEAR_DAY", "晴", "Clear"}, {"PARTLY_CLOUDY_DAY", "多云", "Partly cloudy"},
            {"CLOUDY", "阴", "Cloudy"}, {"RAIN", "雨", "Rain"}, {"SNOW", "雪", "Snow"}, {"HAZE", "雾霾", "Haze"},
    };

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    public static WeatherServer start() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/v2/", ex -> {
            int code = 200;
            String body;
            try {
                String[] parts = ex.getRequestURI().getPath().split("/");
                String[] lngLat = parts[parts.length - 2].split(",");
                String q = ex.getRequestURI().getQuery();
                body = answer(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]),
                        q != null && q.contains("lang=en_US"));
            } catch (RuntimeException e) {
                code = 400;
                body = "{\"status\":\"failed\",\"error\":\"bad location\"}";
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        s.start();
        return new WeatherServer(s);
    }

    /**
     * Conditions come from the fixed table, so a place gets the same temperature and sky at any
     * hour, which a realtime service would not give; any coordinate, even far outside the table,
     * still gets its nearest row.
     */
    static String answer(double lat, double lng, boolean english) {
        Object[] best = null;
        double bestD = Double.MAX_VALUE;
        for (Object[] p : PLACES) {
            double dLat = lat - (double) p[1];
            double dLng = (lng - (double) p[2]) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        String desc = (String) best[4];
        for (String[] s : SKY) if (s[0].equals(best[4])) desc = english ? s[2] : s[1];
        return String.format(Locale.ROOT,
                "{\"status\":\"ok\",\"place\":\"%s\",\"result\":{\"temperature\":%.1f,\"skycon\":\"%s\",\"description\":\"%s\"}}",
                best[0], (double) best[3], best[4], desc);
    }

    /** Base URL to put into the weather.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
    }

    public void stop() {
        server.stop(0);
    }
}
