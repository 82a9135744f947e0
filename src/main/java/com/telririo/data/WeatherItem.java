/*
 * Ties a Location to its weather. Given both forecast answers, it parses the current conditions
 * and the daily array, then asks DataManager.Rules for the rule matching those days. If either
 * answer is null, it keeps only the location and leaves the weather fields and the rule null. A
 * malformed answer makes the constructor throw IllegalArgumentException, so a caller gets either a
 * complete item or a placeholder, never a half-parsed one.
 */
package com.telririo.data;

import com.telririo.utils.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the pager. Built with null answers it is the placeholder of a page whose weather is
 * not loaded yet.
 */
public class WeatherItem {

    private final Location location;
    private CurrentlyData currentlyData;
    private DailyData dailyData;
    private RuleItem ruleItem;

    /**
     * @param current   the forecast answer for now, with its daily forecast;
     * @param yesterday the forecast answer for yesterday's time.
     */
    public WeatherItem(Location location, JSONObject current, JSONObject yesterday) {
        this.location = location;
        if (current != null && yesterday != null) {
            try {
                currentlyData = new CurrentlyData(current.getJSONObject("currently"));
                dailyData = new DailyData(current, yesterday);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            // Runs after parsing because the rule is chosen from the daily array.
            ruleItem = DataManager.Rules.getRules(dailyData);
        }
    }

    public Location getLocation() {
        return location;
    }

    public String getCity() {
        return location.getCity();
    }

    public String getCountry() {
        return location.getCountry();
    }

    public CurrentlyData getCurrentlyData() {
        return currentlyData;
    }

    public DailyData getDailyData() {
        return dailyData;
    }

    public RuleItem getRuleItem() {
        return ruleItem;
    }

    public void setRuleItem(RuleItem ruleItem) {
        this.ruleItem = ruleItem;
    }
}
