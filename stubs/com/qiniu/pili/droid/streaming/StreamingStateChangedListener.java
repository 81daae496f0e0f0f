// Stand-in for the Qiniu PLDroid streaming SDK's StreamingStateChangedListener (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {

    void onStateChanged(StreamingState state, Object extra);
}
