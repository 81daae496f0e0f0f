package com.belvarex.lamp.mastercontrol;

import android.app.Activity;
import android.content.Intent;

import com.belvarex.lamp.mastercontrol.api.ServiceUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import standin.CollectionService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric with the stand-ins and plays the hosts' part, no more:
 * {@code mvn -q test -Dtest=LampStart -Dinput=examples/push-messages.txt -Dseconds=10}.
 * The lamp server and the board are up before Robolectric creates App; the collection service
 * answers; the board is plugged in; each line "TYPE TEXT" of the input file is delivered a second
 * apart as the push service would; screens the app opens are launched as Android would; the main
 * looper then runs the given seconds. What the app logs and what the server receives is printed.
 */
public class LampStart extends LampTestBase {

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
                // the lamp's media player can play the video
                String url = new JSONObject(text).getString("url");
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.startsWith("/") ? ServiceUtil.BASE_URL + url : url),
                        new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
            System.out.println("== push " + line);
            push(message[0], text);
        }
        runFor(Long.getLong("seconds", 10));
    }

    /** Keeps the main looper running in real time, launching the screens the app opens. */
    @SuppressWarnings("unchecked")
    private static void runFor(long seconds) throws Exception {
        for (int step = 0; step < seconds * 10; step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                System.out.println("== launch " + screen.getSimpleName());
                Robolectric.buildActivity(screen, intent).setup();
            }
            Thread.sleep(100);
        }
    }
}
