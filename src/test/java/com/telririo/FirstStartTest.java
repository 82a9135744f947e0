/*
 * Launches the main activity with nothing saved and answers the permission request it makes, which
 * must ask for three permissions. A GPS fix near Porto is planted before each test. When all three
 * are granted, the activity must turn that fix into a place, save it first and show its page. A
 * single denial must leave only the search page and nothing saved.
 */
package com.telririo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.telririo.utils.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The current location on the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestSupport {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void placeDeviceInPorto() {
        android.location.Location position = new android.location.Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(41.1);
        position.setLongitude(-8.6);
        // Set on the shadow before launch, so the fix is already there when a granted request
        // looks for a position.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
    }

    @Test
    public void grantedPermissionsAddTheNearestPlaceAndLoadIt() throws Exception {
        final MainSlideActivity activity = launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        // The permissions are also granted on the shadow application, because the callback alone
        // does not change later permission checks; new int[3] is three zeros, and 0 is
        // PERMISSION_GRANTED.
        shadowOf(application).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);

        waitForPage(activity, 0);
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals("Porto, ", text(pager(activity).findViewWithTag("0"), R.id.cityName));
        assertTrue(DataManager.Locations.getLocations(activity).get(0).contains("\"city\":\"Porto\""));
    }

    @Test
    public void aDenialAddsNothing() throws Exception {
        MainSlideActivity activity = launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{0, PackageManager.PERMISSION_DENIED, 0});
        // Nothing becomes visible to wait on, so a fixed pause lets background work end, and
        // idling the main looper runs whatever it posted.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertTrue(DataManager.Locations.getLocations(activity).isEmpty());
    }
}
