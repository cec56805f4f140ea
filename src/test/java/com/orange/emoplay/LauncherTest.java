/*
 * Starts the app from the manifest's launcher intent and checks that each of the home screen's
 * three buttons starts the expected screen, with Play passing "false" for "esConfiguracion".
 */
package com.orange.emoplay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherLeadsToPlaySettingsAndStatistics() {
        HomeActivity home = Flow.launch();

        Flow.click(home, R.id.buttonPlay);
        assertEquals("false", Flow.started(EmoSelectorActivity.class).getStringExtra("esConfiguracion"));
        // Each click's intent is taken from the queue of started intents in turn, so the checks
        // must follow the order of the clicks.
        Flow.clickOpen(home, R.id.buttonSettings, SettingsSelector.class);
        Flow.clickOpen(home, R.id.buttonStatistics, StatisticsActivity.class);
    }
}
