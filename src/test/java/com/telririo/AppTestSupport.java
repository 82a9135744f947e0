package com.telririo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telririo.data.Location;
import com.telririo.utils.DataManager;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, and runs the main looper until the app's background work lands.
 */
public abstract class AppTestSupport {

    protected static final Location LISBON = new Location("{\"city\":\"Lisbon\",\"country\":\"Portugal\",\"latitude\":38.72,\"longitude\":-9.14}");
    protected static final Location BERLIN = new Location("{\"city\":\"Berlin\",\"country\":\"Germany\",\"latitude\":52.52,\"longitude\":13.41}");

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    protected static ActivityController<MainSlideActivity> launch(Location... saved) {
        for (Location location : saved) {
            DataManager.Locations.addLocation(RuntimeEnvironment.getApplication(), location.toString());
        }
        ActivityController<MainSlideActivity> controller = Robolectric.buildActivity(MainSlideActivity.class).setup();
        // As on a device, the shown window has focus and is visible to its views.
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return controller.windowFocusChanged(true);
    }

    /**
     * Launches with saved locations and waits until the first page's weather is on screen.
     */
    protected static MainSlideActivity launchLoaded(Location... saved) throws Exception {
        MainSlideActivity activity = launch(saved).get();
        waitForPage(activity, 0);
        return activity;
    }

    protected static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitForPage(final MainSlideActivity activity, final int position) throws Exception {
        waitFor(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager(activity).findViewWithTag(String.valueOf(position)) != null;
            }
        });
    }

    /**
     * Runs the main looper, its clock and the screen's frames (which move scrolls on) until the
     * condition holds.
     */
    protected static void waitFor(Activity activity, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
