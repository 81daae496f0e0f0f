// Stand-in for the Qiniu PLDroid streaming SDK's AVCodecType (not served by any registry): only the constants this app uses.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_CODEC,
    SW_AUDIO_CODEC
}
