/*
 * Shared helpers for Robolectric tests of MainSlideActivity. Each test class starts its server
 * once. launch seeds saved locations and brings the activity up with its window visible and
 * focused. The wait helpers run the main looper, its clock and drawing while background threads
 * finish, and fail after 15 seconds. holdForecastsFor puts a loopback gate in front of the
 * forecast address so a test decides when one place's weather arrives. The dialog helpers click
 * and then drain the looper, so results can be checked at once.
 */
package com.telririo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telririo.data.Location;
import com.telririo.utils.Connection;
import com.telririo.utils.DataManager;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, and runs the main looper until the app's background work lands.
 */
public abstract class AppTestSupport {

    /**
     * Built through the JSON constructor, so they also go through the stored format.
     * holdForecastsFor matches requests by their latitude.
     */
    protected static final Location LISBON = new Location("{\"city\":\"Lisbon\",\"country\":\"Portugal\",\"latitude\":38.72,\"longitude\":-9.14}");
    protected static final Location BERLIN = new Location("{\"city\":\"Berlin\",\"country\":\"Germany\",\"latitude\":52.52,\"longitude\":13.41}");

    /**
     * Runs once per test class, before its first test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    protected static ActivityController<MainSlideActivity> launch(Location... saved) {
        // Saved before the activity is built, so its start finds them as existing locations.
        for (Location location : saved) {
            DataManager.Locations.addLocation(RuntimeEnvironment.getApplication(), location.toString());
        }
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<MainSlideActivity> controller = Robolectric.buildActivity(MainSlideActivity.class).setup();
        // As on a device, the shown window has focus and is visible to its views.
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Robolectric's interpolator never ends a scrollbar's fade, so a fading week list would
        // redraw, and keep the looper busy, for ever.
        controller.get().findViewById(R.id.listView).setVerticalScrollBarEnabled(false);
        // Focus is delivered last, after the window has been marked visible.
        return controller.windowFocusChanged(true);
    }

    /**
     * Launches with saved locations and waits until the first page's weather is on screen.
     */
    protected static MainSlideActivity launchLoaded(Location... saved) throws Exception {
        MainSlideActivity activity = launch(saved).get();
        // Returns once page 0's view exists in the pager.
        waitForPage(activity, 0);
        return activity;
    }

    /**
     * Sends this test's forecast requests through a gate on this machine, which holds those for
     * the place until the returned latch is counted down.
     */
    protected static CountDownLatch holdForecastsFor(final Location place) throws IOException {
        // Captured before FORECAST_URI is replaced below, so the gate forwards to the earlier
        // address and not to itself.
        final String forecast = Connection.FORECAST_URI;
        final CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 means the system
        // default.
        HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each request its own thread, so a held request does not block
        // answers to the others.
        gate.setExecutor(Executors.newCachedThreadPool());
        gate.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The path without its leading slash, such as "key/38.72,-9.14", is appended to
                // the earlier address.
                String request = exchange.getRequestURI().getPath().substring(1);
                // For LISBON, both the current request and the one with a time contain "/38.72,",
                // so both are held.
                if (request.contains("/" + place.getLatitude() + ",")) {
                    try {
                        // Blocks this request's thread until the test counts the latch down. After
                        // that, every matching request passes straight through.
                        release.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                // Forwards the same path to the earlier address and always answers 200 with its
                // body. A failure there propagates out of handle as IOException.
                byte[] answer = read(new URL(forecast + request)).getBytes("UTF-8");
                // The length is the count of UTF-8 bytes, not of characters.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        gate.start();
        // Only requests built after this assignment go through the gate.
        Connection.FORECAST_URI = "http://127.0.0.1:" + gate.getAddress().getPort() + "/";
        return release;
    }

    protected static String read(URL url) throws IOException {
        // The \A delimiter matches only at the very start, so next() returns the whole stream as
        // one token. An empty body makes next() throw NoSuchElementException.
        return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Holds once the weather of the location at the position has loaded.
     */
    protected static Callable<Boolean> loaded(final MainSlideActivity activity, final int position) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Placeholders have null current data, so a non-null value means both answers
                // arrived and parsed. The position must exist in the list, or get throws
                // IndexOutOfBoundsException.
                return activity.getWeatherList().get(position).getCurrentlyData() != null;
            }
        };
    }

    /**
     * Taps the button and returns the dialog it opens.
     */
    protected static AlertDialog openDialog(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // idle() runs everything posted to the main looper, so the dialog is showing before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void tapPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is drained at once, so the effects of the positive action can be
        // checked immediately afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(Activity activity) throws Exception {
        waitFor(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast Robolectric still holds counts, not only one raised after this call.
                return ShadowToast.getLatestToast() != null;
            }
        });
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
                // Relies on each page view being tagged with its position as a string; the search
                // page counts too.
                return pager(activity).findViewWithTag(String.valueOf(position)) != null;
            }
        });
    }

    /**
     * Runs the main looper, its clock and the screen's frames (which move scrolls on) until the
     * condition holds.
     */
    protected static void waitFor(Activity activity, Callable<Boolean> condition) throws Exception {
        // A 15-second wall-clock limit. The looper's own clock is separate and advances 100 ms per
        // turn.
        long end = System.currentTimeMillis() + 15000;
        View screen = activity.getWindow().getDecorView();
        // An offscreen bitmap the size of the window. Drawing into it runs computeScroll and view
        // animations, which idling the looper alone does not move on. The window must already be
        // laid out, since createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // The condition is checked before each turn, so one that already holds returns without
        // waiting.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
            // A real sleep lets background threads, such as network calls, make progress between
            // turns.
            Thread.sleep(20);
        }
        // A final drain runs any work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
