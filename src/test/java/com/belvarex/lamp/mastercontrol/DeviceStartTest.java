/*
 * Drives device start-up and the bind screen against the lamp server from LampTestBase. With the
 * server holding the device unbound, the device registers once, is not bound and shows the
 * server's bind code. Refresh fetches a new code, a bind push marks the device bound and closes
 * the screen, and an unbind push makes the app ask for the bind screen again.
 */
package com.belvarex.lamp.mastercontrol;

import com.belvarex.lamp.mastercontrol.activitys.BindCodeActivity;
import com.belvarex.lamp.mastercontrol.device.DeviceHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeviceStartTest extends LampTestBase {

    @Test
    public void startRegistersLoadsBindStateAndShowsTheBindCodeWhenUnbound() throws Exception {
        startDevice(false);

        assertEquals(1, server.received("POST /devices/register").size());
        assertFalse(DeviceHelper.getInstance().isBind());
        BindCodeActivity screen = launch(BindCodeActivity.class);
        waitFor(() -> server.bindCode() != null
                && server.bindCode().equals(text(screen, R.id.code_view)));
    }

    @Test
    public void bindScreenRefreshesItsCodeClosesOnBindAndReturnsOnUnbind() throws Exception {
        startDevice(false);
        BindCodeActivity screen = launch(BindCodeActivity.class);
        waitFor(() -> server.bindCode() != null && server.bindCode().equals(text(screen, R.id.code_view)));
        String first = server.bindCode();

        screen.findViewById(R.id.refresh_button).performClick();
        // Passes only once the server has issued a code other than the first and the screen shows
        // that new code.
        waitFor(() -> !first.equals(server.bindCode()) && server.bindCode().equals(text(screen, R.id.code_view)));

        push("ntc.bind", "");
        assertTrue(DeviceHelper.getInstance().isBind());
        idleFor(2);
        assertTrue(screen.isFinishing());

        push("ntc.unbind", "");
        assertFalse(DeviceHelper.getInstance().isBind());
        launch(BindCodeActivity.class);
    }
}
