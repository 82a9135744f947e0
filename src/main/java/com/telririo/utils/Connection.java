/*
 * Groups the network calls as static methods that read static settings, which must be set before
 * any call. Forecasts are fetched lazily inside an Observable, on whichever thread subscribes. The
 * rules document and the geonames lookups are plain blocking calls, meant for a background thread.
 * All text downloads go through read, which collects the whole response and decodes it as UTF-8.
 */
package com.telririo.utils;

import com.telririo.data.Location;

import org.geonames.FeatureClass;
import org.geonames.Toponym;
import org.geonames.ToponymSearchCriteria;
import org.geonames.WebService;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * The outside services: the forecast API, the geonames services and the business-rules address.
 * The addresses and the key are settings that WeatherThenApplication sets.
 */
public class Connection {

    public static String FORECAST_API_KEY;
    public static String FORECAST_URI;
    public static String GEONAMES_URI;
    public static String BUSINESS_RULES_URI;

    /**
     * Caps the name search at ten suggestions.
     */
    private static final int MAX_TOPONYMS = 10;

    /**
     * Asks the forecast API when subscribed: with no time for the current weather and the daily
     * forecast, with a time (Unix seconds) for that day.
     */
    public static Observable<JSONObject> getWeatherDataAsync(final Location location, final String time) {
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                try {
                    // With latitude 38.72, longitude -9.14 and no time, the address is
                    // FORECAST_URI + key + "/38.72,-9.14". With a time, a comma and the time are
                    // appended.
                    String url = FORECAST_URI + FORECAST_API_KEY + "/" + location.getLatitude() + ","
                            + location.getLongitude() + (time == null ? "" : "," + time);
                    // Any failure, network or JSON, is passed to onError rather than thrown to the
                    // subscriber.
                    subscriber.onNext(new JSONObject(read(url)));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * The document at BUSINESS_RULES_URI, or null when it can't be had.
     */
    public static String getRules() {
        try {
            return read(BUSINESS_RULES_URI);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Populated places whose name starts with the text.
     */
    public static List<Toponym> getToponyms(String username, String text) throws Exception {
        useGeonames(username);
        ToponymSearchCriteria criteria = new ToponymSearchCriteria();
        // The text is sent as a name prefix, so "Lis" can match Lisbon.
        criteria.setNameStartsWith(text);
        criteria.setFeatureClass(FeatureClass.P);
        criteria.setMaxRows(MAX_TOPONYMS);
        // At most MAX_TOPONYMS places, in the order geonames returns them.
        return WebService.search(criteria).getToponyms();
    }

    public static List<Toponym> getNearbyToponyms(String username, double latitude, double longitude) throws Exception {
        useGeonames(username);
        // Kept in geonames' order; CurrentLocationManager takes the first one.
        return WebService.findNearbyPlaceName(latitude, longitude);
    }

    /**
     * Sets static WebService state that every thread using the library shares, so it is redone on
     * every call. The same server is also set as its own failover.
     */
    private static void useGeonames(String username) {
        WebService.setUserName(username);
        WebService.setGeoNamesServer(GEONAMES_URI);
        WebService.setGeoNamesServerFailover(GEONAMES_URI);
    }

    private static String read(String url) throws IOException {
        InputStream is = new URL(url).openStream();
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until -1 marks the end of the stream. Writing exactly n bytes keeps a short
            // final read from adding stale buffer bytes.
            for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
                outputStream.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte character that spans two reads intact.
            return outputStream.toString("UTF-8");
        } finally {
            // Closed in finally so a failed read does not leave the stream open.
            is.close();
        }
    }
}
