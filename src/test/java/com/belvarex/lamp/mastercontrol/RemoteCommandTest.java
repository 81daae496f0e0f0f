/*
 * Checks the remote commands the app takes as push messages. Each test pushes a type "cmd.X", then
 * uses result to read the body the app POSTs to /devices/cmd/result/<type>, and checks JSON
 * fragments and the state left behind. Light switching goes through the collection service:
 * settings are stored in SettingUtils after a successful reply and not after a failed one, and
 * with no service running the command fails by timeout. A command sent before the device is ready,
 * or one it does not know, still uploads a failure.
 */
package com.belvarex.lamp.mastercontrol;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.belvarex.lamp.mastercontrol.activitys.LiveActivity;
import com.belvarex.lamp.mastercontrol.utilitys.SettingUtils;

import org.junit.Test;

import standin.CollectionService;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

public class RemoteCommandTest extends LampTestBase {

    @Test
    public void queryStatusReportsTheDeviceState() throws Exception {
        startDevice(true);
        push("cmd.queryStatus", "");

        String result = result("cmd.queryStatus");
        // The defaults of a fresh device: no hotspot, light off at brightness 100, no live stream
        // and no alarm.
        for (String part : new String[]{"\"success\":true", "\"isWifiApEnabled\":false", "\"isOn\":false",
                "\"brightness\":100", "\"isLive\":false", "\"isAlarming\":false"}) {
            assertThat(result, containsString(part));
        }
    }

    @Test
    public void switchLightStoresTheSettingsOnceTheCollectionServiceSwitched() throws Exception {
        CollectionService service = CollectionService.start(app());
        startDevice(true);
        push("cmd.switchLight", "{\"isOn\":true,\"brightness\":80}");

        assertThat(result("cmd.switchLight"), containsString("\"success\":true"));
        assertTrue(service.isOn);
        assertTrue(SettingUtils.isLightSwitchOn());
        assertEquals(80, SettingUtils.getBrightness());
    }

    @Test
    public void switchLightFailsAfterFiveSecondsWithoutReplyAndStoresNothingOnAFailedReply() throws Exception {
        startDevice(true);
        push("cmd.switchLight", "{\"isOn\":true,\"brightness\":80}");
        // Without the collection service, no result of any command is uploaded within 4 s; at 5 s
        // the timeout failure is uploaded.
        idleFor(4);
        assertTrue(server.received("POST /devices/cmd/result/").isEmpty());
        idleFor(1);
        assertThat(result("cmd.switchLight"), containsString("\"success\":false,\"message\":\"操作超时\""));
        // Clears the first upload, since result reads the earliest matching request.
        server.reset();

        CollectionService.start(app());
        push("cmd.switchLight", "{\"isOn\":true,\"brightness\":150}");
        // With brightness 150 the reply is a failure, and the stored settings keep their defaults.
        assertThat(result("cmd.switchLight"), containsString("\"success\":false"));
        assertFalse(SettingUtils.isLightSwitchOn());
        assertEquals(100, SettingUtils.getBrightness());
    }

    @Test
    public void setWifiAppliesTheServersHotspotSettings() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        startDevice(true);
        push("cmd.setWifi", "");

        assertThat(result("cmd.setWifi"), containsString("\"success\":true,\"message\":\"共享WI-FI已成功打开\""));
        // Opening the shared hotspot leaves ordinary Wi-Fi switched off.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void startLiveOpensTheLiveScreenAndReportsItReadyThenLiveStatusSeesIt() throws Exception {
        startDevice(true);
        push("cmd.startLive", "");
        LiveActivity live = launch(LiveActivity.class);

        assertThat(result("cmd.startLive"), containsString("\"success\":true,\"message\":\"操作成功\""));
        waitFor(live::isLive);
        push("cmd.liveStatus", "");
        assertThat(result("cmd.liveStatus"), containsString("\"isLive\":true"));
    }

    @Test
    public void alarmStatusReportsNoAlarmWithoutTheAlarmScreen() throws Exception {
        startDevice(true);
        push("cmd.alarmStatus", "");

        assertThat(result("cmd.alarmStatus"), containsString("\"success\":true,\"data\":{\"isAlarming\":false}"));
    }

    @Test
    public void anUnknownCommandAndADeviceNotReadyEachUploadAFailure() throws Exception {
        // Without startDevice the device is not ready, so even a known command fails with the
        // preparing message.
        push("cmd.queryStatus", "");
        assertThat(result("cmd.queryStatus"), containsString("\"success\":false,\"message\":\"设备准备中，请稍候再试。\""));

        startDevice(true);
        push("cmd.reboot", "");
        assertThat(result("cmd.reboot"), containsString("\"success\":false,\"message\":\"此设备当前版本的主控系统不支持此命令。\""));
    }
}
