/*
 * Robolectric tests of the alarm flow, from the collection service's alarm key to the call screen.
 * They cover the call request to the server, the owner joining and leaving, the 60-second give-up,
 * and the refusal when unbound or already alarming.
 */
package com.belvarex.lamp.mastercontrol;

import com.belvarex.lamp.mastercontrol.activitys.AlarmActivity;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CollectionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends LampTestBase {

    @Test
    public void alarmKeyCallsTheOwnerAndShowsTheCallOnceTheyJoin() throws Exception {
        // A bound device, so the key press leads to an alarm screen.
        startDevice(true);
        CollectionService.pressAlarmKey(app());
        AlarmActivity alarm = launch(AlarmActivity.class);
        // The microphone stays disabled until someone joins the conference.
        assertFalse(alarm.findViewById(R.id.microphone_button).isEnabled());

        waitFor(() -> RTCMediaStreamingManager.getConferenceUserEventListener() != null);
        // Exactly one publish-url request, so the call is set up once per alarm.
        assertEquals(1, server.received("GET /live/rtc/publish-url").size());
        waitFor(() -> server.received("POST /live/rtc/notify-user").size() == 1);
        assertEquals(alarm.getString(R.string.tip_alarm_wait), text(alarm, R.id.status_view));

        RTCMediaStreamingManager.getConferenceUserEventListener().onUserJoinConference("owner");
        // Two seconds after the join, the call timer reads 00:00:02 and both audio buttons are
        // enabled.
        idleFor(2);
        assertEquals(alarm.getString(R.string.tip_alarm_online), text(alarm, R.id.status_view));
        assertEquals("00:00:02", text(alarm, R.id.time_view));
        assertTrue(alarm.findViewById(R.id.microphone_button).isEnabled());
        assertTrue(alarm.findViewById(R.id.loudspeaker_button).isEnabled());

        RTCMediaStreamingManager.getConferenceUserEventListener().onUserLeaveConference("owner");
        assertEquals(alarm.getString(R.string.tip_alarm_end), text(alarm, R.id.status_view));
        assertFalse(alarm.findViewById(R.id.microphone_button).isEnabled());
        assertFalse(alarm.findViewById(R.id.loudspeaker_button).isEnabled());
    }

    @Test
    public void alarmClosedBeforeTheRoomArrivesStartsNoCall() throws Exception {
        startDevice(true);
        RTCUserEventListener before = RTCMediaStreamingManager.getConferenceUserEventListener();
        CollectionService.pressAlarmKey(app());
        // The alarm screen is created and destroyed before the server answers with the publish
        // URL.
        Robolectric.buildActivity(AlarmActivity.class, started(AlarmActivity.class)).create().destroy();

        waitFor(() -> server.received("GET /live/rtc/publish-url").size() == 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // After that answer is handled, the conference listener is still the one from before, so
        // no call began.
        assertSame(before, RTCMediaStreamingManager.getConferenceUserEventListener());
    }

    @Test
    public void alarmKeyOpensNothingWhenUnboundAndNoSecondScreenWhileAlarming() throws Exception {
        startDevice(false);
        // Clears earlier starts so that the null check below sees only what this key press opened.
        shadowOf(app()).clearNextStartedActivities();
        pressAlarmKey();
        assertEquals(app().getString(R.string.tip_unbinded), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The bind push switches the device to bound without a restart.
        push("ntc.bind", "");
        CollectionService.pressAlarmKey(app());
        launch(AlarmActivity.class);
        pressAlarmKey();
        // A second press while the alarm screen is live only shows a toast.
        assertEquals(app().getString(R.string.tip_alarming), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void alarmGivesUpWhenNobodyJoinsInSixtySeconds() throws Exception {
        startDevice(true);
        CollectionService.pressAlarmKey(app());
        AlarmActivity alarm = launch(AlarmActivity.class);
        waitFor(() -> server.received("POST /live/rtc/notify-user").size() == 1);

        // At 59 seconds the screen is still open; at 60 the timeout text shows, and two seconds
        // later the screen finishes.
        idleFor(59);
        assertFalse(alarm.isFinishing());
        idleFor(1);
        assertEquals(alarm.getString(R.string.tip_alarm_failed_timeout), text(alarm, R.id.status_view));
        idleFor(2);
        assertTrue(alarm.isFinishing());
    }

    private static void pressAlarmKey() {
        CollectionService.pressAlarmKey(app());
        // Runs queued main-thread work so that the toast or the started activity exists before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }
}
