// Stand-in for the Qiniu PLDroid streaming SDK's StreamingEnv (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.util.Log;

public final class StreamingEnv {

    private static final String TAG = "StreamingEnv";

    private StreamingEnv() {
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        Log.i(TAG, "streaming environment initialised");
    }
}
