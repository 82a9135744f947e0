/*
 * Drives the first start under Robolectric. It plants a GPS last-known position in the shadow
 * LocationManager and launches the activity. It then grants every permission the activity last
 * asked for and replays the permission result. Finally it runs the looper until page 0 exists and
 * is the current page. Nothing is asserted: it prints the texts of the first page, the number of
 * children in screenNumber and every row of the week list.
 */
package com.telririo;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app on its first run, with its permissions granted and the device in Lisbon,
 * until the first location's weather is on screen; then it prints what the screen shows.
 * Run with the README's start command; a plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Uses the same coordinates as LISBON in AppTestSupport.
        android.location.Location position = new android.location.Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(38.72);
        position.setLongitude(-9.14);
        // A current timestamp makes this the newest reading that CurrentLocationManager compares.
        position.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);

        final MainSlideActivity activity = launch().get();
        // Grants whatever permissions the launch asked for, so the test never names them.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(application).grantPermissions(permissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every request reads as
        // granted.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                permissions, new int[permissions.length]);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        waitFor(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Page views carry their position as a string tag. Checking the current item as
                // well means page 0 must also be the page shown.
                return pager.findViewWithTag("0") != null && pager.getCurrentItem() == 0;
            }
        });

        // Pages are numbered from 1, and the count includes the search page, so one location
        // prints "Page 1 of 2".
        System.out.println("== Page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        print((ViewGroup) pager.findViewWithTag("0"));
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.screenNumber);
        System.out.println();
        System.out.println("== Dots: " + dots.getChildCount());
        System.out.println("== Week");
        print((ListView) activity.findViewById(R.id.listView));
    }

    private static void print(ViewGroup group) {
        // A ListView's rows are built afresh from its adapter with no recycled view, so rows
        // outside the visible area print too.
        if (group instanceof ListView) {
            ListView list = (ListView) group;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print((ViewGroup) list.getAdapter().getView(i, null, list));
                System.out.println();
            }
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                print((ViewGroup) child);
            } else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                System.out.print(((TextView) child).getText() + "  ");
            }
        }
    }
}
