// Stand-in for the Qiniu PLDroid RTC streaming SDK's RTCConferenceStateChangedListener (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCConferenceStateChangedListener {

    void onConferenceStateChanged(RTCConferenceState state, int extra);
}
