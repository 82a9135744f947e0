/*
 * Loads the gazetteer and weather rows once, then serves each path from them. A forecast takes the
 * weather row named for the gazetteer place nearest the given point. It cycles that row's day
 * columns by day number and curves the current temperature between the day's minimum and maximum.
 * The geonames paths return XML built from the places whose names start with the query, or from
 * the single nearest place.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in, on this machine, for the outside services the app calls: the forecast API
 * (/forecast/KEY/lat,lng[,time]), geonames' search and findNearbyPlaceName, and the business-rules
 * address (/rules). Answers are worked out from the request and the data files beside this folder:
 * gazetteer.tsv (places), weather.tsv (a week of days a place, repeating) and rules.json.
 */
public class StandInServer {

    public static final int PORT = 8765;

    private static final long DAY = 86400;

    private static final File DATA = new File("stubs/server");

    private static HttpServer server;

    private static final List<String[]> places = new ArrayList<String[]>();
    private static final Map<String, String[]> weather = new HashMap<String, String[]>();

    /**
     * Starts the server once, on the loopback address; a server already on the port is used as it is.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        places.addAll(rows("gazetteer.tsv"));
        for (String[] row : rows("weather.tsv")) {
            weather.put(row[0], row);
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                int status = 200;
                String body;
                try {
                    if (path.startsWith("/forecast/")) {
                        body = forecast(path.substring("/forecast/".length()));
                    } else if (path.equals("/search")) {
                        body = search(query);
                    } else if (path.equals("/findNearbyPlaceName")) {
                        body = nearby(query);
                    } else if (path.equals("/rules")) {
                        body = new String(Files.readAllBytes(new File(DATA, "rules.json").toPath()), StandardCharsets.UTF_8);
                    } else {
                        status = 404;
                        body = "not found";
                    }
                } catch (RuntimeException | JSONException e) {
                    status = 400;
                    body = String.valueOf(e.getMessage());
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT);
    }

    /**
     * "KEY/lat,lng" gives now and the coming week; "KEY/lat,lng,time" gives that time and its day.
     */
    private static String forecast(String request) throws JSONException {
        String[] parts = request.split("/");
        if (parts.length != 2 || parts[0].isEmpty()) {
            throw new IllegalArgumentException("expected /forecast/KEY/lat,lng[,time]");
        }
        String[] position = parts[1].split(",");
        double lat = Double.parseDouble(position[0]);
        double lng = Double.parseDouble(position[1]);
        long time = position.length > 2 ? Long.parseLong(position[2]) : System.currentTimeMillis() / 1000;
        String[] days = weather.get(nearest(lat, lng)[1]);

        JSONArray daily = new JSONArray();
        long today = Math.floorDiv(time, DAY);
        long last = position.length > 2 ? today : today + 7;
        for (long day = today; day <= last; day++) {
            String[] values = dayValues(days, day);
            daily.put(new JSONObject().put("time", day * DAY).put("icon", values[0])
                    .put("temperatureMin", Double.parseDouble(values[1]))
                    .put("temperatureMax", Double.parseDouble(values[2]))
                    .put("precipProbability", Double.parseDouble(values[3])));
        }
        String[] values = dayValues(days, today);
        double min = Double.parseDouble(values[1]);
        double max = Double.parseDouble(values[2]);
        // Coldest at 5:00, warmest at 15:00.
        double hour = Math.floorMod(time, DAY) / 3600.0;
        double warmth = hour >= 5 && hour <= 15 ? (1 - Math.cos(Math.PI * (hour - 5) / 10)) / 2
                : (1 + Math.cos(Math.PI * ((hour + 9) % 24) / 14)) / 2;
        double temperature = min + (max - min) * warmth;
        JSONObject currently = new JSONObject().put("time", time).put("icon", values[0])
                .put("temperature", round(temperature))
                .put("apparentTemperature", round(temperature - 0.3 * Double.parseDouble(values[4])))
                .put("precipProbability", Double.parseDouble(values[3]));
        // Only latitude, longitude, currently and daily are sent; the forecast API also sends
        // hourly and minutely blocks, flags and a timezone.
        return new JSONObject().put("latitude", lat).put("longitude", lng).put("currently", currently)
                .put("daily", new JSONObject().put("data", daily)).toString();
    }

    private static String[] dayValues(String[] days, long day) {
        return days[1 + (int) Math.floorMod(day, (long) days.length - 1)].split(",");
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static String search(Map<String, String> query) {
        String start = query.containsKey("name_startsWith") ? query.get("name_startsWith") : query.get("q");
        int maxRows = query.containsKey("maxRows") ? Integer.parseInt(query.get("maxRows")) : 100;
        List<String[]> found = new ArrayList<String[]>();
        for (String[] place : places) {
            // q is matched only as a name prefix, like name_startsWith; geonames treats q as a
            // full-text search over several fields.
            if (start != null && place[1].toLowerCase().startsWith(start.toLowerCase()) && found.size() < maxRows) {
                found.add(place);
            }
        }
        return geonames(query, found);
    }

    private static String nearby(Map<String, String> query) {
        List<String[]> found = new ArrayList<String[]>();
        found.add(nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))));
        return geonames(query, found);
    }

    private static String[] nearest(double lat, double lng) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[4]) - lat;
            double dLng = (Double.parseDouble(place[5]) - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    /**
     * The XML of geonames' web services; without a user name it answers with their error status.
     */
    private static String geonames(Map<String, String> query, List<String[]> found) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<geonames style=\"MEDIUM\">");
        if (query.get("username") == null) {
            return xml.append("<status message=\"user account not enabled to use the free webservice\" value=\"10\"/></geonames>").toString();
        }
        xml.append("<totalResultsCount>").append(found.size()).append("</totalResultsCount>");
        for (String[] place : found) {
            // Every place is given fcl P and fcode PPL, unlike geonames, which reports each
            // place's own feature class and code.
            xml.append("<geoname><toponymName>").append(escape(place[1])).append("</toponymName><name>")
                    .append(escape(place[1])).append("</name><lat>").append(place[4]).append("</lat><lng>")
                    .append(place[5]).append("</lng><geonameId>").append(place[0]).append("</geonameId><countryCode>")
                    .append(place[2]).append("</countryCode><countryName>").append(escape(place[3]))
                    .append("</countryName><fcl>P</fcl><fcode>PPL</fcode><population>").append(place[6])
                    .append("</population></geoname>");
        }
        return xml.append("</geonames>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }
}
