// Stand-in for the Qiniu PLDroid RTC streaming SDK's RTCAudioSource (not served by any registry): only the constants this app uses.
package com.qiniu.pili.droid.rtcstreaming;

public enum RTCAudioSource {
    MIC,
    SPEAKER
}
