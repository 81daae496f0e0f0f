/*
 * Checks that the update check is sent once with the app's version name after 1 s of looper time,
 * not again before an hour has passed, and again at the hour.
 */
package com.belvarex.lamp.mastercontrol;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UpdateCheckTest extends LampTestBase {

    @Test
    public void updateIsCheckedWithTheAppsVersionOneSecondAfterStartThenHourly() throws Exception {
        idleFor(1);
        waitFor(() -> server.received("GET /api/check/").size() == 1);
        assertEquals("GET /api/check/lamp/master-control?versionName=1.0.10", server.received("GET /api/check/").get(0));

        idleFor(3599);
        // Gives a stray request real time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(1, server.received("GET /api/check/").size());
        idleFor(1);
        waitFor(() -> server.received("GET /api/check/").size() == 2);
    }
}
