// Stand-in for the Qiniu PLDroid RTC streaming SDK's RTCUserEventListener (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCUserEventListener {

    void onUserJoinConference(String remoteUserId);

    void onUserLeaveConference(String remoteUserId);
}
