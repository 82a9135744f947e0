/*
 * Checks the main activity's start-up views and its restored state. With nothing saved, there is
 * only the search page, one dot and a hidden panel. With saved places, each place gets a page
 * before the search page, and the current page survives recreation from a saved bundle. The dots'
 * bottom margin follows the sliding panel, rising by the panel's content height while it is
 * expanded and falling back when it collapses on the search page.
 */
package com.telririo;

import android.view.View;
import android.widget.LinearLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.telririo.utils.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start, restoring saved locations, the page dots and the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startShowsSearchPageDotsAndHiddenPanel() {
        MainSlideActivity activity = launch().get();
        assertEquals("stand-in-key", Connection.FORECAST_API_KEY);
        assertEquals("http://127.0.0.1:8765/rules", Connection.BUSINESS_RULES_URI);
        // There is one dot per page; dragLayout is INVISIBLE, not GONE, while only the search page
        // exists.
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertNotNull(pager(activity).findViewById(R.id.editText));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.screenNumber)).getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dragLayout).getVisibility());
    }

    @Test
    public void savedLocationsComeBackAndCurrentPageSurvivesRecreation() throws Exception {
        final MainSlideActivity activity = launchLoaded(LISBON, BERLIN);
        // Two places plus the search page make three pages.
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals("Lisbon, ", text(pager(activity).findViewWithTag("0"), R.id.cityName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dragLayout).getVisibility());
        // The first page's fetch also loads the other location, without visiting its page.
        waitFor(activity, loaded(activity, 1));
        // Loading the second place must not move the pager off page 0.
        assertEquals(0, pager(activity).getCurrentItem());

        pager(activity).setCurrentItem(1);
        // setup(bundle) runs create, start, restoreInstanceState, postCreate, resume and visible
        // with the bundle, so the new activity must come back on page 1 with all three pages.
        MainSlideActivity recreated = org.robolectric.Robolectric.buildActivity(MainSlideActivity.class)
                .setup(saved(activity)).get();
        assertEquals(1, pager(recreated).getCurrentItem());
        assertEquals(3, pager(recreated).getAdapter().getCount());
    }

    @Test
    public void dotsMarkTheCurrentPageAndMoveUpWithThePanel() throws Exception {
        final MainSlideActivity activity = launchLoaded(LISBON);
        final LinearLayout dots = (LinearLayout) activity.findViewById(R.id.screenNumber);
        assertEquals(2, dots.getChildCount());
        // The collapsed margin is the baseline: when expanded it must be exactly the baseline plus
        // scroll_layout_content_height pixels, and it must return to the baseline on the search
        // page.
        final int collapsedMargin = ((android.widget.RelativeLayout.LayoutParams) dots.getLayoutParams()).bottomMargin;
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);

        panel.expandPane();
        // Expanding animates, so the margin is polled until it grows before the exact value is
        // checked.
        waitFor(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.widget.RelativeLayout.LayoutParams) dots.getLayoutParams()).bottomMargin > collapsedMargin;
            }
        });
        assertEquals(collapsedMargin + activity.getResources().getDimensionPixelSize(R.dimen.scroll_layout_content_height),
                ((android.widget.RelativeLayout.LayoutParams) dots.getLayoutParams()).bottomMargin);

        // On the search page the panel collapses and hides.
        pager(activity).setCurrentItem(1, true);
        waitFor(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.dragLayout).getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals(collapsedMargin, ((android.widget.RelativeLayout.LayoutParams) dots.getLayoutParams()).bottomMargin);
    }

    /**
     * Calls onSaveInstanceState directly after the page change, so the bundle carries page 1.
     */
    private static android.os.Bundle saved(MainSlideActivity activity) {
        android.os.Bundle state = new android.os.Bundle();
        activity.onSaveInstanceState(state);
        return state;
    }
}
