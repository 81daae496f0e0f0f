// Stand-in for the Qiniu PLDroid RTC streaming SDK's RTCConferenceOptions (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public class RTCConferenceOptions {

    /** The stand-in encodes in software only, so the choice is not kept. */
    public void setHWCodecEnabled(boolean enabled) {
    }
}
