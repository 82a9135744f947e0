/*
 * Holds a place's name, country and coordinates. It is built either from a geonames Toponym or
 * from the JSON string that toString writes, so a saved place can be stored as text and read back.
 * Both directions share the four keys. A string that is not JSON, or lacks any key, makes the
 * string constructor throw IllegalArgumentException wrapping the JSONException.
 */
package com.telririo.data;

import org.geonames.Toponym;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved place; toString() is the JSON object string that DataManager.Locations stores.
 */
public class Location {

    /**
     * These key names are part of the stored format; changing one makes previously saved strings
     * unreadable.
     */
    private static final String CITY = "city";
    private static final String COUNTRY = "country";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private final String city;
    private final String country;
    private final double latitude;
    private final double longitude;

    public Location(Toponym toponym) {
        city = toponym.getName();
        country = toponym.getCountryName();
        latitude = toponym.getLatitude();
        longitude = toponym.getLongitude();
    }

    /**
     * For example, {"city":"Lisbon","country":"Portugal","latitude":38.72,"longitude":-9.14} gives
     * Lisbon at 38.72, -9.14.
     */
    public Location(String location) {
        try {
            JSONObject json = new JSONObject(location);
            city = json.getString(CITY);
            country = json.getString(COUNTRY);
            latitude = json.getDouble(LATITUDE);
            longitude = json.getDouble(LONGITUDE);
        } catch (JSONException e) {
            // Rethrown unchecked so callers need no try block; the JSONException is kept as the
            // cause.
            throw new IllegalArgumentException(e);
        }
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put(CITY, city).put(COUNTRY, country)
                    .put(LATITUDE, latitude).put(LONGITUDE, longitude).toString();
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number. The keys are constants, so
            // this is reached only when a coordinate is NaN or infinite.
            throw new IllegalStateException(e);
        }
    }
}
