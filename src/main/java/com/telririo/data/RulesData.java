/*
 * Parses the rules JSON into the threshold sameAsRange and three item arrays, one per group. Each
 * item is a range of today's maximum with its compare text, colour and message lines. Every key is
 * required, so a missing or mistyped one makes the constructor throw JSONException, and a partial
 * document yields no RulesData at all. The arrays keep the document's order, and nothing here
 * chooses an item.
 */
package com.telririo.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comparison rules document: a change within sameAsRange degrees uses sameAs, a larger rise
 * higher and a larger fall lower; each group's items cover ranges of today's maximum.
 */
public class RulesData {

    public static class RulesDataItem {

        /**
         * Read with getInt, so a fractional value in the document such as 59.5 is cut to 59.
         */
        public final int rangeStart;
        public final int rangeEnd;
        public final String compareString;
        public final String color;
        /**
         * One entry per element of the document's rangeLines array, in order.
         */
        public final String[] rangeLines;

        RulesDataItem(JSONObject item) throws JSONException {
            rangeStart = item.getInt("rangeStart");
            rangeEnd = item.getInt("rangeEnd");
            compareString = item.getString("compareString");
            color = item.getString("color");
            JSONArray lines = item.getJSONArray("rangeLines");
            rangeLines = new String[lines.length()];
            for (int i = 0; i < rangeLines.length; i++) {
                rangeLines[i] = lines.getString(i);
            }
        }
    }

    public final int sameAsRange;
    public final RulesDataItem[] sameAs;
    public final RulesDataItem[] higher;
    public final RulesDataItem[] lower;

    public RulesData(JSONObject rules) throws JSONException {
        sameAsRange = rules.getInt("sameAsRange");
        sameAs = items(rules.getJSONArray("sameAs"));
        higher = items(rules.getJSONArray("higher"));
        lower = items(rules.getJSONArray("lower"));
    }

    /**
     * An empty JSON array gives an empty item array, not null.
     */
    private static RulesDataItem[] items(JSONArray array) throws JSONException {
        RulesDataItem[] items = new RulesDataItem[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new RulesDataItem(array.getJSONObject(i));
        }
        return items;
    }
}
