/*
 * Reads the current-conditions object of a forecast answer into an icon and three numbers, and
 * formats them for display. Temperatures go through DailyData.toDisplay, which converts to the
 * chosen unit, and the precipitation probability becomes a whole percent. The constructor requires
 * icon, temperature and apparentTemperature and throws JSONException if any is missing. A missing
 * precipProbability counts as zero.
 */
package com.telririo.data;

import com.telririo.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "currently" block of a forecast answer; temperatures come in Fahrenheit.
 */
public class CurrentlyData {

    /**
     * The forecast icon names, each with its drawable.
     */
    public enum Icon {
        CLEAR_DAY(R.drawable.clear_day), CLEAR_NIGHT(R.drawable.clear_night), RAIN(R.drawable.rain),
        SNOW(R.drawable.snow), SLEET(R.drawable.sleet), WIND(R.drawable.wind), FOG(R.drawable.fog),
        CLOUDY(R.drawable.cloudy), PARTLY_CLOUDY_DAY(R.drawable.partly_cloudy_day),
        PARTLY_CLOUDY_NIGHT(R.drawable.partly_cloudy_night);

        /**
         * The drawable resource shown for this icon.
         */
        public final int ICON_ID;

        Icon(int iconId) {
            ICON_ID = iconId;
        }

        /**
         * "partly-cloudy-day" gives PARTLY_CLOUDY_DAY; a name the app has no drawable for shows as
         * cloudy.
         */
        static Icon fromName(String name) {
            try {
                // An unknown name makes valueOf throw IllegalArgumentException, which is caught
                // below. A null name throws NullPointerException instead, and that is not caught.
                return valueOf(name.toUpperCase().replace('-', '_'));
            } catch (IllegalArgumentException e) {
                return CLOUDY;
            }
        }
    }

    private final Icon icon;
    private final double temperature;
    private final double apparentTemperature;
    private final double precipProbability;

    public CurrentlyData(JSONObject currently) throws JSONException {
        icon = Icon.fromName(currently.getString("icon"));
        temperature = currently.getDouble("temperature");
        apparentTemperature = currently.getDouble("apparentTemperature");
        // optDouble also gives 0 when the value is present but is not a number.
        precipProbability = currently.optDouble("precipProbability", 0);
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTemperature() {
        return DailyData.toDisplay(temperature);
    }

    public String getApparentTemperature() {
        return DailyData.toDisplay(apparentTemperature);
    }

    public String getPrecipProbability() {
        // Turns a probability between 0 and 1 into a rounded percent; for example, 0.456 gives
        // 45.6, which rounds to "46%".
        return Math.round(precipProbability * 100) + "%";
    }
}
