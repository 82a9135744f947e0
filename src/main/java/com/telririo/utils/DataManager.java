/*
 * Keeps two kinds of app data in one private SharedPreferences file: comparison rules, held in
 * memory once loaded, and a list of saved locations. Rules load on first use from the stored copy
 * or, on the first run, from the bundled start_rules.json. A background thread then fetches a
 * newer set and, when it gets one, stores it and swaps it in. Lookups classify the change in daily
 * maximum temperature as same, higher or lower, then pick the entry whose range holds the current
 * maximum. Locations are read and rewritten whole as a JSON array.
 */
package com.telririo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telririo.WeatherThenApplication;
import com.telririo.data.DailyData;
import com.telririo.data.RuleItem;
import com.telririo.data.RulesData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    private static final String APPLICATION_DATA = "APPLICATION_DATA";

    public static class Rules {

        /**
         * volatile, so rules swapped in by the refresh thread are seen by readers on other
         * threads.
         */
        private static volatile RulesData rules;

        private static RulesData getRules() {
            if (rules == null) {
                rules = prepareRules(WeatherThenApplication.getContext());
            }
            return rules;
        }

        /**
         * Uses the maximum temperature of entry 1 and the range precomputed by DailyData. With
         * sameAsRange 2, a range of 2 or -2 picks sameAs, 3 picks higher and -3 picks lower.
         * Returns null when no item's range holds the temperature.
         */
        public static RuleItem getRules(DailyData dailyData) {
            int temperatureRange = dailyData.getRange();
            int currentMaxTemperature = dailyData.getDailyDataArray()[1].getTemperatureMaxValue();
            if (Math.abs(temperatureRange) <= getRules().sameAsRange) {
                return applyRule(getRules().sameAs, currentMaxTemperature);
            } else if (temperatureRange > 0) {
                return applyRule(getRules().higher, currentMaxTemperature);
            } else if (temperatureRange < 0) {
                return applyRule(getRules().lower, currentMaxTemperature);
            }
            return null;
        }

        private static RuleItem applyRule(RulesData.RulesDataItem[] rulesDataItem, int currentMaxTemperature) {
            Random random = new Random();
            for (RulesData.RulesDataItem item : rulesDataItem) {
                if (currentMaxTemperature >= item.rangeStart && currentMaxTemperature <= item.rangeEnd) {
                    String comparingString = item.compareString;
                    // compareString is split at its last space, so "much warmer than" becomes
                    // "much warmer" and "than"; a string with no space makes substring throw.
                    String comparingStringPart1 = comparingString.substring(0, comparingString.lastIndexOf(" "));
                    String comparingStringPart2 = comparingString.substring(comparingString.lastIndexOf(" ") + 1, comparingString.length());
                    // One line is picked at random; an empty rangeLines array makes nextInt throw.
                    int randomRuleIndex = random.nextInt(item.rangeLines.length);
                    return new RuleItem(item.color, comparingStringPart1, comparingStringPart2, item.rangeLines[randomRuleIndex]);
                }
            }
            return null;
        }

        /**
         * Makes the same three-way choice as getRules, but computes the difference here from
         * entries position+2 and position+1, so the array needs at least position+3 entries.
         */
        public static String getColor(DailyData.DailyDataItem[] dailyDataArray, int position) {
            int currentMaxTemperature = dailyDataArray[position + 2].getTemperatureMaxValue();
            int yesterdayMaxTemperature = dailyDataArray[position + 1].getTemperatureMaxValue();
            int temperatureRange = currentMaxTemperature - yesterdayMaxTemperature;
            if (Math.abs(temperatureRange) <= getRules().sameAsRange) {
                return getColorFromRule(getRules().sameAs, currentMaxTemperature);
            } else if (temperatureRange > 0) {
                return getColorFromRule(getRules().higher, currentMaxTemperature);
            } else if (temperatureRange < 0) {
                return getColorFromRule(getRules().lower, currentMaxTemperature);
            }
            return null;
        }

        /**
         * Ranges include both ends and the first match wins, so overlapping items are settled by
         * array order.
         */
        private static String getColorFromRule(RulesData.RulesDataItem[] rulesDataItem, int currentMaxTemperature) {
            for (RulesData.RulesDataItem item : rulesDataItem) {
                if (currentMaxTemperature >= item.rangeStart && currentMaxTemperature <= item.rangeEnd) {
                    return item.color;
                }
            }
            return null;
        }

        private final static String RULES = "RULES";

        /**
         * Reads the asset one byte at a time; toString decodes the bytes with the platform default
         * charset.
         */
        private static String readRulesFromFile(Context context) {

            ByteArrayOutputStream outputStream = null;
            try {
                InputStream is = context.getAssets().open("start_rules.json");
                System.out.println(is);
                outputStream = new ByteArrayOutputStream();

                int i = is.read();
                while (i != -1) {
                    outputStream.write(i);
                    i = is.read();
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return outputStream.toString();
        }

        /**
         * The local string is parsed and returned whether or not the download succeeds; if parsing
         * fails, null is returned.
         */
        private static RulesData prepareRules(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(APPLICATION_DATA, Context.MODE_PRIVATE);
            String rules = preferences.getString(RULES, null);
            // Once the asset copy is saved, later launches read the preferences instead of the
            // asset, until a download replaces the stored rules.
            if (rules == null) {
                rules = readRulesFromFile(context);
                saveRules(context, rules);
            }

            new Thread(new Runnable() {

                @Override
                public synchronized void run() {
                    // Connection.getRules runs on this background thread; a null result leaves
                    // both the stored and the in-memory rules unchanged.
                    String rules = Connection.getRules();
                    if (rules != null) {
                        saveRules(context, rules);
                        try {
                            Rules.rules = new RulesData(new JSONObject(rules));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            try {
                return new RulesData(new JSONObject(rules));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        private static void saveRules(Context context, String rules) {
            SharedPreferences preferences = context.getSharedPreferences(APPLICATION_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(RULES, rules);
            editor.commit();

        }
    }

    public static class Locations {

        private static final String LOCATIONS = "LOCATIONS";

        /**
         * Appends without checking for duplicates.
         */
        public static void addLocation(Context context, String location) {
            ArrayList<String> locations = getLocations(context);
            SharedPreferences preferences = context.getSharedPreferences(APPLICATION_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            locations.add(location);
            editor.putString(LOCATIONS, new JSONArray(locations).toString());
            editor.commit();
        }

        public static ArrayList<String> getLocations(Context context) {
            ArrayList<String> locations = new ArrayList<>();
            try {
                SharedPreferences preferences = context.getSharedPreferences(APPLICATION_DATA, Context.MODE_PRIVATE);
                String locationsJSONString = preferences.getString(LOCATIONS, null);
                if (locationsJSONString != null) {
                    JSONArray locationsArr = new JSONArray(locationsJSONString);
                    for (int i = 0; i < locationsArr.length(); i++) {
                        // Each stored element is itself JSON object text, parsed and serialized
                        // again here. A malformed element ends the loop, and the entries read
                        // before it are returned.
                        JSONObject locationJSON = new JSONObject(locationsArr.getString(i));
                        locations.add(locationJSON.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return locations;
        }

        public static void removeLocation(Context context, int which) {
            ArrayList<String> locations = getLocations(context);
            SharedPreferences preferences = context.getSharedPreferences(APPLICATION_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // which is an index into the list returned by getLocations; an index out of range
            // throws IndexOutOfBoundsException.
            locations.remove(which);
            editor.putString(LOCATIONS, new JSONArray(locations).toString());
            editor.commit();
        }
    }

}
