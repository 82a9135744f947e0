/*
 * Covers a loaded place's page, the weekly list, units, deletion and the forecast link. Expected
 * values are recomputed from the same forecast answer, fetched again by todayFromForecast, so the
 * checks hold for whatever it contains. Failure and timing cases swap the static FORECAST_URI or
 * hold a place's answer with a latch. They check the sorry toast, the removal of the progress
 * dialog, an answer that arrives while the activity is stopped, and which page a late answer lands
 * on after a deletion.
 */
package com.telririo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.data.DailyData;
import com.telririo.data.Location;
import com.telririo.utils.Connection;
import com.telririo.utils.DataManager;
import com.telririo.utils.Degrees;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather page, the weekly panel, units, deleting and the forecast link.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest extends AppTestSupport {

    /**
     * A third place, used only where its forecast is held back so that it arrives after another
     * place is deleted.
     */
    private static final Location PARIS = new Location("{\"city\":\"Paris\",\"country\":\"France\",\"latitude\":48.85,\"longitude\":2.35}");

    @Test
    public void pageShowsTheForecastAndItsRule() throws Exception {
        MainSlideActivity activity = launchLoaded(LISBON);
        View page = pager(activity).findViewWithTag("0");
        JSONObject today = todayFromForecast();
        assertEquals("Portugal", text(page, R.id.countryName));
        assertEquals(activity.getString(R.string.current), text(page, R.id.temperatureText));
        // Before any unit change, the values show rounded and unconverted: a minimum of 61.6 and a
        // maximum of 72.4 read 62°/72°.
        assertEquals(Math.round(today.getDouble("temperatureMin")) + "°/" + Math.round(today.getDouble("temperatureMax")) + "°",
                text(page, R.id.todayTemperature));
        // The humidity view shows the precipitation probability as a percentage, so 0.27 shows as
        // 27%.
        assertEquals(Math.round(today.getDouble("precipProbability") * 100) + "%", text(page, R.id.humidity));
        assertFalse(text(page, R.id.compare1).isEmpty());
        assertFalse(text(page, R.id.message).isEmpty());
        String color = activity.getWeatherList().get(0).getRuleItem().getColor();
        // Rule colours are 0xRRGGBB strings; replacing 0x with #FF gives an opaque #AARRGGBB that
        // parseColor reads, so 0x336699 becomes #FF336699.
        assertEquals(android.graphics.Color.parseColor(color.replace("0x", "#FF")),
                ((ColorDrawable) page.findViewById(R.id.compareLayout).getBackground()).getColor());
    }

    @Test
    public void aFailedFetchShowsSorryAndTheNextSettleRetries() throws Exception {
        String forecast = Connection.FORECAST_URI;
        // An unserved path makes every forecast fetch fail; the original URI is kept so it can be
        // restored.
        Connection.FORECAST_URI = forecast.replace("/forecast/", "/nothing-here/");
        MainSlideActivity activity = launch(LISBON, BERLIN).get();
        waitForToast(activity);
        assertEquals(activity.getString(R.string.sorry), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG"));
        // After a failure, the progress dialog is gone and the place still has no current data.
        assertNull(activity.getWeatherList().get(0).getCurrentlyData());

        // With the URI restored, settling on another page and then back must fetch again and load
        // both pages.
        Connection.FORECAST_URI = forecast;
        pager(activity).setCurrentItem(1, true);
        waitForPage(activity, 1);
        pager(activity).setCurrentItem(0, true);
        waitForPage(activity, 0);
    }

    @Test
    public void weatherArrivingWhileTheAppIsAwayShowsOnReturn() throws Exception {
        CountDownLatch release = holdForecastsFor(LISBON);
        ActivityController<MainSlideActivity> controller = launch(LISBON);
        MainSlideActivity activity = controller.get();
        // Releasing the answer only after the state is saved makes it arrive when fragment
        // transactions may no longer be committed; the page must still fill, and the dialog must
        // go, once the activity is started and resumed.
        controller.pause().stop().saveInstanceState(new Bundle());
        release.countDown();
        waitFor(activity, loaded(activity, 0));
        controller.start().resume();
        waitForPage(activity, 0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG"));
    }

    @Test
    public void weeklyPanelListsComingDaysInTheirRuleColours() throws Exception {
        MainSlideActivity activity = launchLoaded(LISBON);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        DailyData.DailyDataItem[] days = activity.getWeatherList().get(0).getDailyData().getDailyDataArray();
        // The list skips the first two days of the array, so row 0 shows days[2] with the colour
        // getColor(days, 0).
        assertEquals(days.length - 2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(days[2].getTemperatureMin() + "/" + days[2].getTemperatureMax(), text(row, R.id.dayTemperature));
        assertEquals(android.graphics.Color.parseColor(DataManager.Rules.getColor(days, 0).replace("0x", "#FF")),
                ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void unitButtonsSwitchUnitLookPageAndWeek() throws Exception {
        MainSlideActivity activity = launchLoaded(LISBON);
        TextView celsius = (TextView) activity.findViewById(R.id.celsius);
        // Celsius is light grey while unselected; once clicked it takes the week background colour
        // and the page is redrawn, hence the wait.
        assertEquals(activity.getResources().getColor(R.color.light_grey_text_color), celsius.getCurrentTextColor());
        celsius.performClick();
        waitForPage(activity, 0);

        assertFalse(Degrees.isFahrenheit());
        assertEquals(activity.getResources().getColor(R.color.week_weather_background), celsius.getCurrentTextColor());
        JSONObject today = todayFromForecast();
        // Values are now converted from the same forecast, so a maximum of 72.4 shows as 22.
        assertEquals(Degrees.getCelsiusTemperature(today.getDouble("temperatureMin")) + "°/"
                + Degrees.getCelsiusTemperature(today.getDouble("temperatureMax")) + "°",
                text(pager(activity).findViewWithTag("0"), R.id.todayTemperature));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        DailyData.DailyDataItem day = (DailyData.DailyDataItem) list.getAdapter().getItem(0);
        // Only the converted maximum at the end of the row text is checked.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.dayTemperature)
                .endsWith("/" + Degrees.getCelsiusTemperature(day.getTemperatureMaxValue()) + "°"));
    }

    @Test
    public void deleteAsksThenRemovesPageAndSavedLocation() throws Exception {
        MainSlideActivity activity = launchLoaded(LISBON, BERLIN);
        tapPositive(openDialog(activity, R.id.deleteLocation));

        // Deleting Lisbon, the first page on screen, leaves Berlin, the search page and one saved
        // place, and Berlin then loads on page 0.
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(1, DataManager.Locations.getLocations(activity).size());
        assertTrue(DataManager.Locations.getLocations(activity).get(0).contains("Berlin"));
        waitForPage(activity, 0);
        assertEquals("Berlin, ", text(pager(activity).findViewWithTag("0"), R.id.cityName));
    }

    @Test
    public void aPlaceStillLoadingWhenAnotherIsDeletedLandsOnItsOwnPage() throws Exception {
        CountDownLatch release = holdForecastsFor(PARIS);
        MainSlideActivity activity = launch(LISBON, BERLIN, PARIS).get();
        waitFor(activity, loaded(activity, 0));
        waitFor(activity, loaded(activity, 1));
        // Deleting Lisbon moves Paris from index 2 to index 1 while its answer is held; once
        // released, the answer must fill Paris at index 1, and Berlin stays at index 0.
        tapPositive(openDialog(activity, R.id.deleteLocation));
        release.countDown();
        waitFor(activity, loaded(activity, 1));
        assertEquals("Paris", activity.getWeatherList().get(1).getCity());
        assertEquals("Berlin", activity.getWeatherList().get(0).getCity());
    }

    @Test
    public void poweredByForecastOpensTheSite() {
        // No place is needed, because the link is on screen from the start.
        MainSlideActivity activity = launch().get();
        activity.findViewById(R.id.poweredByForecast).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.forecast_site), intent.getDataString());
    }

    private static JSONObject todayFromForecast() throws Exception {
        // Requests the forecast URI, the key and the latitude,longitude pair, which must match the
        // app's request for LISBON, and returns the first daily entry, the one the page shows as
        // today.
        URL url = new URL(Connection.FORECAST_URI + Connection.FORECAST_API_KEY + "/38.72,-9.14");
        return new JSONObject(read(url)).getJSONObject("daily").getJSONArray("data").getJSONObject(0);
    }
}
