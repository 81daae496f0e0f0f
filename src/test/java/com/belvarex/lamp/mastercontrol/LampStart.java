package com.belvarex.lamp.mastercontrol;

import android.app.Activity;
import android.content.Intent;

import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.CollectionService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric with the stand-ins and plays the hosts' part, no more:
 * {@code mvn -q test -Dtest=LampStart -Dinput=examples/push-messages.txt -Dseconds=10}.
 * The lamp server and the board are up before Robolectric creates App; the collection service
 * answers; the board is plugged in; each line "TYPE TEXT" of the input file is delivered a second
 * apart as the push service would, or as the host it names does (key.alarm, board.key NN, rtc.join
 * USER, rtc.leave USER); screens the app opens are launched, and ended once finishing, as Android
 * would; the main looper then runs the given seconds. What the app logs and what the server
 * receives is printed.
 */
public class LampStart extends LampTestBase {
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @BeforeClass
    public static void printLog() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws Exception {
        CollectionService.start(app());
        plugBoard();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("input", "examples/push-messages.txt")),
                StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            runFor(1);
            String[] message = line.trim().split("\\s+", 2);
            String text = message.length > 1 ? message[1] : "";
            if (message[0].equals("msg.video")) {
                knowVideo(text);
            }
            if (!host(message[0], text)) {
                System.out.println("== push " + line);
                push(message[0], text);
            }
        }
        runFor(Long.getLong("seconds", 10));
    }

    /** Lets the lamp's media player play the video that the push names, if its content names one. */
    private static void knowVideo(String text) {
        String url;
        try {
            url = new JSONObject(text).optString("url");
        } catch (JSONException e) {
            return;
        }
        if (!url.isEmpty()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.startsWith("/") ? ServiceUtil.BASE_URL + url : url),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Plays the host that the line names, if it names one. */
    private static boolean host(String type, String text) throws Exception {
        switch (type) {
            case "key.alarm":
                System.out.println("== collection service: alarm key");
                CollectionService.pressAlarmKey(app());
                return true;
            case "board.key":
                System.out.println("== board: key " + text);
                board.sendKey(Integer.parseInt(text, 16));
                return true;
            case "rtc.join":
            case "rtc.leave":
                RTCUserEventListener rtcServer = RTCMediaStreamingManager.getConferenceUserEventListener();
                System.out.println("== rtc server: " + type + " " + text + (rtcServer == null ? " (no call)" : ""));
                if (rtcServer == null) {
                    return true;
                }
                if (type.equals("rtc.join")) {
                    rtcServer.onUserJoinConference(text);
                } else {
                    rtcServer.onUserLeaveConference(text);
                }
                return true;
            default:
                return false;
        }
    }

    /** Keeps the main looper running in real time, launching the screens the app opens and ending finished ones. */
    @SuppressWarnings("unchecked")
    private static void runFor(long seconds) throws Exception {
        for (int step = 0; step < seconds * 10; step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                System.out.println("== launch " + screen.getSimpleName());
                screens.add(Robolectric.buildActivity(screen, intent).setup());
            }
            for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> screen = it.next();
                if (screen.get().isFinishing()) {
                    System.out.println("== finish " + screen.get().getClass().getSimpleName());
                    screen.pause().stop().destroy();
                    it.remove();
                }
            }
            Thread.sleep(100);
        }
    }
}
