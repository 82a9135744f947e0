/*
 * Calls the static DataManager helpers directly, without an activity. A rule set is JSON with a
 * sameAsRange and the groups sameAs, higher and lower, whose items cover temperature ranges and
 * carry a compare string, a colour and message lines; days builds the DailyData they judge. Rules
 * caches its set in a static field, so the before-method clears it by reflection, and tests
 * needing a fixed set break the rules URI so no fetch replaces the stored one.
 */
package com.telririo;

import android.content.Context;
import android.content.SharedPreferences;

import com.telririo.data.DailyData;
import com.telririo.data.RuleItem;
import com.telririo.utils.Connection;
import com.telririo.utils.DataManager;
import com.telririo.utils.Degrees;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The comparison rules, and what the pages rest on: rule groups, the weekly colours, the saved
 * locations and the Celsius conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    /**
     * Each item has its own colour, so an assert shows which one was picked; only higher is split,
     * at 49 and 50, so only its pick depends on today's maximum.
     */
    private static final String RULES = "{\"sameAsRange\":2,"
            + "\"sameAs\":[{\"rangeStart\":-200,\"rangeEnd\":200,\"compareString\":\"as warm as yesterday\",\"color\":\"0x000001\",\"rangeLines\":[\"s\"]}],"
            + "\"higher\":[{\"rangeStart\":-200,\"rangeEnd\":49,\"compareString\":\"less cold than yesterday\",\"color\":\"0x000002\",\"rangeLines\":[\"h1\",\"h2\"]},"
            + "{\"rangeStart\":50,\"rangeEnd\":200,\"compareString\":\"warmer than yesterday\",\"color\":\"0x000003\",\"rangeLines\":[\"h3\"]}],"
            + "\"lower\":[{\"rangeStart\":-200,\"rangeEnd\":200,\"compareString\":\"colder than yesterday\",\"color\":\"0x000004\",\"rangeLines\":[\"l\"]}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences data;

    @Before
    public void forgetLoadedRules() throws Exception {
        // Nulling the static cache makes every test load its rules again from preferences instead
        // of reusing an earlier test's set.
        Field rules = DataManager.Rules.class.getDeclaredField("rules");
        rules.setAccessible(true);
        rules.set(null, null);
        data = context.getSharedPreferences("APPLICATION_DATA", Context.MODE_PRIVATE);
    }

    @Test
    public void bundledRulesAreSavedThenReplacedByTheFetchedOnes() throws Exception {
        // Nothing is cached or stored, so this first call saves the bundled set and a fetch then
        // overwrites it; the loop polls for up to five seconds until the preference equals the
        // served file exactly.
        DataManager.Rules.getRules(days(60, 60));
        String bundled = data.getString("RULES", null);
        assertTrue(bundled.contains("\"sameAsRange\": 2"));
        String fetched = new String(Files.readAllBytes(new File("stubs/server/rules.json").toPath()), "UTF-8");
        long end = System.currentTimeMillis() + 5000;
        while (!fetched.equals(data.getString("RULES", null)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(fetched, data.getString("RULES", null));
        Thread.sleep(100);
        assertEquals("just as pleasant as", DataManager.Rules.getRules(days(60, 60)).getCompare1());
    }

    @Test
    public void changeBeyondSameAsRangePicksTheGroupAndMaximumPicksTheItem() throws Exception {
        // sameAsRange is 2, so 62 and 58 lie within it of yesterday's 60 and pick sameAs, while
        // 57, three below, picks lower.
        useStoredRules();
        assertEquals("0x000001", DataManager.Rules.getRules(days(60, 62)).getColor());
        assertEquals("0x000001", DataManager.Rules.getRules(days(60, 58)).getColor());
        assertEquals("0x000004", DataManager.Rules.getRules(days(60, 57)).getColor());
        // 63 is three above 60, so the group is higher, and 63 lies in 50 to 200, the warmer item;
        // the compare string splits before its last word into warmer than and yesterday.
        RuleItem warmer = DataManager.Rules.getRules(days(60, 63));
        assertEquals("0x000003", warmer.getColor());
        assertEquals("warmer than", warmer.getCompare1());
        assertEquals("yesterday", warmer.getCompare2());
        assertEquals("h3", warmer.getMessage());
        // 49 is nine above 40 and falls in -200 to 49; with two message lines, either may come
        // back.
        RuleItem lessCold = DataManager.Rules.getRules(days(40, 49));
        assertEquals("less cold than", lessCold.getCompare1());
        assertTrue(Arrays.asList("h1", "h2").contains(lessCold.getMessage()));
    }

    @Test
    public void weeklyColourComparesEachDayWithTheDayBefore() throws Exception {
        useStoredRules();
        // The maxima after yesterday's are 50, 60, 60, 55: 60 after 50 is ten up and warmer, 60
        // after 60 is the same, and 55 after 60 is five down and lower.
        DailyData.DailyDataItem[] week = days(60, 50, 60, 60, 55).getDailyDataArray();
        assertEquals("0x000003", DataManager.Rules.getColor(week, 0));
        assertEquals("0x000001", DataManager.Rules.getColor(week, 1));
        assertEquals("0x000004", DataManager.Rules.getColor(week, 2));
    }

    @Test
    public void savedLocationsKeepTheirOrderAfterAddAndRemove() {
        // The repeated Lisbon is kept as its own entry: removing index 0 drops only the first one,
        // leaving Berlin and then the second Lisbon in insertion order.
        DataManager.Locations.addLocation(context, LISBON.toString());
        DataManager.Locations.addLocation(context, BERLIN.toString());
        DataManager.Locations.addLocation(context, LISBON.toString());
        DataManager.Locations.removeLocation(context, 0);
        assertEquals(Arrays.asList(BERLIN.toString(), LISBON.toString()), DataManager.Locations.getLocations(context));
    }

    @Test
    public void celsiusConversionRoundsToTheNearestDegree() {
        // (212 - 32) * 5 / 9 is exactly 100, and -40 maps to itself; 33 gives about 0.56, which
        // only rounding, not truncation, turns into 1.
        assertEquals(100, Degrees.getCelsiusTemperature(212));
        assertEquals(1, Degrees.getCelsiusTemperature(33));
        assertEquals(-40, Degrees.getCelsiusTemperature(-40));
    }

    private void useStoredRules() {
        // The altered URI keeps a fetch from bringing a set that replaces the stored one; commit
        // writes synchronously, so the rules are in place before the first getRules.
        Connection.BUSINESS_RULES_URI += "-none";
        data.edit().putString("RULES", RULES).commit();
    }

    /**
     * Forecast answers whose daily maxima are yesterday's, then today's and the coming days'.
     */
    private static DailyData days(int yesterday, int... maxima) throws Exception {
        JSONArray coming = new JSONArray();
        for (int i = 0; i < maxima.length; i++) {
            coming.put(day(i + 1, maxima[i]));
        }
        JSONObject current = new JSONObject().put("daily", new JSONObject().put("data", coming));
        JSONObject before = new JSONObject().put("daily", new JSONObject().put("data", new JSONArray().put(day(0, yesterday))));
        return new DailyData(current, before);
    }

    /**
     * Times are whole days in seconds, 86400 each, so day 2 is 172800, and yesterday sits at time
     * 0 in its own answer; each minimum is ten below its maximum.
     */
    private static JSONObject day(int day, int maximum) throws Exception {
        return new JSONObject().put("time", day * 86400).put("temperatureMin", maximum - 10).put("temperatureMax", maximum);
    }
}
