/*
 * Checks that the package's launch intent opens MainActivity, and that tapping the SpeedUp game
 * starts the device list with that game's app ID.
 */
package com.garvario.samsung.gamepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aGameOpensTheDeviceListWithItsAppId() {
        // The launch intent comes from the manifest's launcher entry, so this also checks which
        // activity is declared as the launcher.
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        main.findViewById(R.id.speedupGame).performClick();

        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ListNetworkActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Host.SPEEDUP, list.getStringExtra("appID"));
    }
}
