/*
 * At process start, creates the app's temporary directory on external storage if it is missing,
 * copies the API key and service URIs from string resources into Connection's static fields, and
 * stores the application context for static access. getContext returns null until onCreate has
 * run.
 */
package com.telririo;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.telririo.utils.Connection;

import java.io.File;

public class WeatherThenApplication extends Application {

    private static Context context;

    /**
     * Built once at class load from the external storage root.
     */
    private static final String TEMP_DIRECTORY_NAME =
            Environment.getExternalStorageDirectory().getPath() + "/weatherthan_temp";

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        File tempDirectory = new File(TEMP_DIRECTORY_NAME);

        if (!tempDirectory.exists()){
            // Creates a single directory level; its result is not checked.
            tempDirectory.mkdir();
        }


        Connection.FORECAST_API_KEY = getString(R.string.forecast_api_key);
        Connection.BUSINESS_RULES_URI = getString(R.string.business_rules_uri);
        Connection.FORECAST_URI = getString(R.string.forecast_uri);
        Connection.GEONAMES_URI = getString(R.string.geonames_uri);

        context = getApplicationContext();
    }
}
