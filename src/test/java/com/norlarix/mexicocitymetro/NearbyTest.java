/*
 * Checks the nearest-station menu: a known position picks the source station, no position leaves
 * the source as it was and shows a toast, and a missing permission is asked for.
 */
package com.norlarix.mexicocitymetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NearbyTest extends Harness {

    @Test
    public void theStationNextToThePositionBecomesTheSource() {
        // Permission is granted before Main starts, so nearbyStation reads the location at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(19.4342);
        here.setLongitude(-99.1912);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Only the network provider has a position, so the GPS lookup finds none and the fallback
        // is used.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        start();
        shadowOf(main).clickMenuItem(R.id.menuNearby);
        idle();
        assertEquals("Polanco", main.spinnerS.getSelectedItem());
        assertEquals("Polanco", Global.sname);
        // stationChoice has refreshed the source's lines as well as its name.
        assertEquals(Arrays.asList("g1"), Global.sline);
    }

    @Test
    public void withNoPositionTheSourceStaysAndAToastSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        choose(main.spinnerS, "Sevilla");
        shadowOf(main).clickMenuItem(R.id.menuNearby);
        idle();
        assertEquals("Sevilla", Global.sname);
        assertEquals("No position is known yet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionItIsAskedFor() {
        // No permission is granted, so the menu only asks for it.
        start();
        shadowOf(main).clickMenuItem(R.id.menuNearby);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
