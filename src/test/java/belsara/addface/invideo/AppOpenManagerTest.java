package belsara.addface.invideo;

import static org.junit.Assert.assertNotNull;

import belsara.addface.invideo.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class AppOpenManagerTest {

    @Test
    public void comingToTheForegroundAsksForAnAppOpenAd() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // ON_START reached onStart through the lifecycle adapter, which asked for an ad (none has loaded).
        assertNotNull(((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager.loadCallback);
    }
}
