// Stand-in for the Qiniu PLDroid RTC streaming SDK's RTCStartConferenceCallback (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCStartConferenceCallback {

    void onStartConferenceSuccess();

    void onStartConferenceFailed(int errorCode);
}
