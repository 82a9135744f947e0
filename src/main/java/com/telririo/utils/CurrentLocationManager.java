/*
 * Finds the newest last-known position among the enabled providers. On a new thread, it asks
 * geonames for places near that position. If any are found, it adds the first as a page through
 * the activity and saves it in DataManager.Locations. No fresh position is requested, so a device
 * without a stored one adds nothing. Every failure on the thread is printed and dropped.
 */
package com.telririo.utils;

import android.content.Context;
import android.location.LocationManager;

import com.telririo.MainSlideActivity;
import com.telririo.R;
import com.telririo.data.Location;

import org.geonames.Toponym;

import java.util.List;

/**
 * Adds the place nearest to the device's last known position as a page and a saved location.
 */
public class CurrentLocationManager {

    /**
     * Needs the location permissions. Without a known position, or without a place near it,
     * nothing is added.
     */
    public static void tryAddCurrentLocation(final MainSlideActivity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location position = null;
        // getProviders(true) lists only enabled providers.
        for (String provider : locationManager.getProviders(true)) {
            android.location.Location last = locationManager.getLastKnownLocation(provider);
            // Keeps the reading with the greatest getTime, so a network reading newer than a GPS
            // one wins.
            if (last != null && (position == null || last.getTime() > position.getTime())) {
                position = last;
            }
        }
        if (position == null) {
            return;
        }

        final double latitude = position.getLatitude();
        final double longitude = position.getLongitude();
        // Read on the calling thread; the worker thread sees only final locals.
        final String username = activity.getString(R.string.geonames_name);
        // The geonames request must not run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Toponym> toponyms = Connection.getNearbyToponyms(username, latitude, longitude);
                    if (!toponyms.isEmpty()) {
                        Location location = new Location(toponyms.get(0));
                        // The page is added before the location is saved, so if saving throws, the
                        // page still shows for this run.
                        activity.addWeatherItem(location, true);
                        DataManager.Locations.addLocation(activity, location.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
