// Stand-in for the Qiniu PLDroid streaming SDK's StreamingState (not served by any registry): only the constants this app uses.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    READY,
    STREAMING,
    SHUTDOWN,
    IOERROR,
    DISCONNECTED,
    AUDIO_RECORDING_FAIL,
    OPEN_CAMERA_FAIL,
    INVALID_STREAMING_URL,
    UNAUTHORIZED_STREAMING_URL,
    REQUEST_SCREEN_CAPTURING_FAIL
}
