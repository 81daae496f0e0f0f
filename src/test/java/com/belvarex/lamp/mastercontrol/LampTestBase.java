package com.belvarex.lamp.mastercontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.belvarex.lamp.mastercontrol.device.DeviceHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import standin.Board;
import standin.LampServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the lamp's hosts: the lamp server and the board are up, and the settings point at them,
 * before Robolectric creates App from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LampTestBase {
    protected static LampServer server;
    protected static Board board;

    @BeforeClass
    public static void startHosts() throws IOException {
        if (server == null) {
            server = new LampServer();
            board = new Board();
        }
        System.setProperty("lamp.api.url", server.url());
        System.setProperty("lamp.update.url", server.url());
        System.setProperty("lamp.board.address", board.address());
    }

    @After
    public void resetHosts() {
        server.reset();
        board.received.clear();
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Lets the device register and load its bind state, the server holding it bound or not. */
    protected static void startDevice(boolean bound) throws Exception {
        server.setBound(bound);
        waitFor(() -> DeviceHelper.getInstance().isReady());
    }

    /** Plugs the board in as Android does once the USB permission is granted. */
    protected static void plugBoard() {
        UsbManager usbManager = (UsbManager) app().getSystemService(Context.USB_SERVICE);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        app().sendBroadcast(new Intent("com.belvarex.lamp.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    /** Plays Android's part: launches the screen that the app asked for last. */
    protected static <T extends Activity> T launch(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Waits until the app asks for that screen, and takes the intent it asked with. */
    protected static Intent started(Class<? extends Activity> cls) throws Exception {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Delivers a push message as the push service does. */
    protected static void push(String type, String text) {
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, type)
                .putExtra(JPushInterface.EXTRA_MESSAGE, text));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds; fails after 10 s of real time. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** The result of that command that the server received. */
    protected static String result(String cmd) throws Exception {
        waitFor(() -> !server.received("POST /devices/cmd/result/" + cmd + " ").isEmpty());
        return server.received("POST /devices/cmd/result/" + cmd + " ").get(0);
    }

    /** The text that the screen's view shows. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Advances the main looper's clock, running what falls due. */
    protected static void idleFor(long seconds) {
        ShadowLooper.idleMainLooper();
        for (int step = 0; step < seconds * 10; step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
