/*
 * Drives the search field of the main activity. Two typed letters must open a popup of toponym
 * suggestions. Completing with one of them must save that place first and open its page ahead of
 * the search page. The close icon must empty the field and hide itself.
 */
package com.telririo;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.telririo.utils.DataManager;

import org.geonames.Toponym;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Searching for a location and adding it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    @Test
    public void typingSuggestsPlacesAndChoosingOneAddsItsPage() throws Exception {
        final MainSlideActivity activity = launch().get();
        final AutoCompleteTextView field = activity.nameEditText;
        field.requestFocus();
        field.setText("lo");
        // Suggestions arrive asynchronously, so the adapter is read only once the popup shows.
        waitFor(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.isPopupShowing();
            }
        });
        assertEquals(2, field.getAdapter().getCount());
        assertEquals("London", ((Toponym) field.getAdapter().getItem(0)).getName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close).getVisibility());

        // performCompletion acts as a tap on the selected second row, Los Angeles; its page
        // becomes page 0 and the search page remains, hence a count of 2.
        field.setListSelection(1);
        field.performCompletion();
        waitForPage(activity, 0);
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals("Los Angeles, ", text(pager(activity).findViewWithTag("0"), R.id.cityName));
        assertTrue(DataManager.Locations.getLocations(activity).get(0).contains("Los Angeles"));
    }

    @Test
    public void closeIconEmptiesTheField() {
        MainSlideActivity activity = launch().get();
        activity.nameEditText.setText("Ber");
        View close = activity.findViewById(R.id.close);
        close.performClick();
        assertEquals("", activity.nameEditText.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
    }
}
