// Stand-in for the Qiniu PLDroid RTC streaming SDK's RTCConferenceOptions (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public class RTCConferenceOptions {

    private boolean hwCodecEnabled;

    public void setHWCodecEnabled(boolean enabled) {
        this.hwCodecEnabled = enabled;
    }

    public boolean isHWCodecEnabled() {
        return hwCodecEnabled;
    }
}
