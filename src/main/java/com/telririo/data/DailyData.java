/*
 * Combines two forecast answers into one array of daily items. The first item is yesterday's first
 * daily entry, followed by every daily entry of the current answer. Each item keeps the day's
 * start time and its Fahrenheit minimum and maximum. The string getters convert through toDisplay,
 * so they follow the unit setting at the moment of the call. getTemperatureMaxValue and getRange
 * stay in Fahrenheit so they can be compared with the rules.
 */
package com.telririo.data;

import com.telririo.utils.Degrees;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yesterday at index 0, today at 1, then the coming days.
 */
public class DailyData {

    public static class DailyDataItem {

        private final long time;
        private final double temperatureMin;
        private final double temperatureMax;

        DailyDataItem(JSONObject day) throws JSONException {
            time = day.getLong("time");
            temperatureMin = day.getDouble("temperatureMin");
            temperatureMax = day.getDouble("temperatureMax");
        }

        /**
         * Unix seconds of the day's start.
         */
        public long getTime() {
            return time;
        }

        public String getTemperatureMin() {
            return toDisplay(temperatureMin);
        }

        public String getTemperatureMax() {
            return toDisplay(temperatureMax);
        }

        /**
         * In Fahrenheit whatever the shown unit, as the rules' ranges are.
         */
        public int getTemperatureMaxValue() {
            // Rounds half up; for example, 64.5 gives 65.
            return (int) Math.round(temperatureMax);
        }
    }

    private final DailyDataItem[] dailyDataArray;

    public DailyData(JSONObject current, JSONObject yesterday) throws JSONException {
        JSONArray days = current.getJSONObject("daily").getJSONArray("data");
        // One slot extra for yesterday, so eight forecast days give nine items.
        dailyDataArray = new DailyDataItem[days.length() + 1];
        // Only the first entry of yesterday's daily list is used.
        dailyDataArray[0] = new DailyDataItem(yesterday.getJSONObject("daily").getJSONArray("data").getJSONObject(0));
        for (int i = 0; i < days.length(); i++) {
            // Shifted by one so that today, the current answer's first entry, lands at index 1.
            dailyDataArray[i + 1] = new DailyDataItem(days.getJSONObject(i));
        }
    }

    public DailyDataItem[] getDailyDataArray() {
        return dailyDataArray;
    }

    /**
     * Today's maximum less yesterday's.
     */
    public int getRange() {
        // Uses the rounded maxima: 71.6 today and 68.4 yesterday give 72 - 68 = 4. If the current
        // answer's daily list is empty, the array has one item and this throws
        // ArrayIndexOutOfBoundsException.
        return dailyDataArray[1].getTemperatureMaxValue() - dailyDataArray[0].getTemperatureMaxValue();
    }

    /**
     * A Fahrenheit temperature in the stored unit, e.g. 50.4 gives "50°", or "10°" in Celsius.
     */
    static String toDisplay(double fahrenheit) {
        // The unit is read on every call, so a changed setting shows on the next display without
        // rebuilding the data.
        long value = Degrees.isFahrenheit() ? Math.round(fahrenheit) : Degrees.getCelsiusTemperature(fahrenheit);
        return value + "°";
    }
}
