// Stand-in for the JPush Android SDK's JPushInterface (not served by any registry): only the members this app calls.
// Message delivery is the push service's part: a run sends a broadcast with ACTION_MESSAGE_RECEIVED and the extras.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void init(Context context) {
        if (context == null) {
            Log.w(TAG, "init with null context ignored");
            return;
        }
        Log.i(TAG, "push client initialised for " + context.getPackageName());
    }
}
