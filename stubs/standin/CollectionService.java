// Stand-in for the collection service (another app on the lamp, a host): it switches the light on the
// switch.control broadcast and answers with switch.control.result, holding the light's state.
package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CollectionService extends BroadcastReceiver {
    public static final String ACTION_SWITCH = "com.belvarex.lamp.collection-service.switch.control";
    public static final String ACTION_KEY_ALARM = "com.belvarex.lamp.collection-service.key.alarm";

    public boolean isOn;
    public int brightness;

    /** Starts answering on the context, as the installed service would. */
    public static CollectionService start(Context context) {
        CollectionService service = new CollectionService();
        context.registerReceiver(service, new IntentFilter(ACTION_SWITCH));
        return service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int value = intent.getIntExtra("brightness", -1);
        Intent result = new Intent(ACTION_SWITCH + ".result");
        if (value < 0 || value > 100) {
            result.putExtra("success", false).putExtra("message", "亮度超出范围: " + value);
        } else {
            isOn = intent.getBooleanExtra("isOn", false);
            brightness = value;
            result.putExtra("success", true).putExtra("message", isOn ? "已开灯" : "已关灯");
        }
        context.sendBroadcast(result);
    }

    /** The lamp's alarm key, pressed. */
    public static void pressAlarmKey(Context context) {
        context.sendBroadcast(new Intent(ACTION_KEY_ALARM));
    }
}
