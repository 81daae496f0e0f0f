// Stand-in for the Qiniu PLDroid streaming SDK's MediaStreamingManager (not served by any registry): only the members this app calls.
// The camera and the media server are hosts here: this drives the state listener the way the SDK does.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class MediaStreamingManager {

    private static final String TAG = "MediaStreamingManager";

    private final AVCodecType codecType;
    private StreamingStateChangedListener listener;
    private CameraStreamingSetting cameraSetting;
    private StreamingProfile profile;
    private boolean prepared;
    private boolean resumed;
    private boolean destroyed;
    /** Last state reported to the listener; null before any. */
    private volatile StreamingState state;

    /**
     * The context and preview view are ignored; unlike the Qiniu SDK, no camera preview is drawn
     * onto the GLSurfaceView.
     */
    public MediaStreamingManager(Context context, GLSurfaceView preview, AVCodecType type) {
        this.codecType = type;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        synchronized (this) {
            if (destroyed) {
                Log.w(TAG, "prepare after destroy");
                return false;
            }
            if (profile == null || profile.getPublishUrl() == null) {
                Log.w(TAG, "prepare refused: no publish url");
                prepared = false;
                return false;
            }
            this.cameraSetting = setting;
            this.profile = profile;
            this.prepared = true;
        }
        Log.i(TAG, "prepared for " + profile.getPublishUrl() + " (" + codecType + ")");
        return true;
    }

    public boolean resume() {
        synchronized (this) {
            if (!prepared || destroyed) {
                Log.w(TAG, "resume refused: not prepared");
                return false;
            }
            if (resumed && (state == StreamingState.READY || state == StreamingState.STREAMING)) {
                return true;
            }
            resumed = true;
        }
        Log.i(TAG, "camera opened" + (cameraSetting != null ? " (id " + cameraSetting.getCameraId() + ")" : ""));
        report(StreamingState.READY);
        return true;
    }

    /**
     * Nothing is sent to the publish URL; STREAMING is reported at once on the calling thread
     * instead of after an RTMP connection succeeds.
     */
    public boolean startStreaming() {
        synchronized (this) {
            if (destroyed || !resumed
                    || (state != StreamingState.READY && state != StreamingState.STREAMING)) {
                Log.w(TAG, "startStreaming refused in state " + state);
                return false;
            }
            if (state == StreamingState.STREAMING) {
                return true;
            }
        }
        Log.i(TAG, "streaming to " + profile.getPublishUrl());
        report(StreamingState.STREAMING);
        return true;
    }

    public void pause() {
        synchronized (this) {
            if (!resumed) {
                return;
            }
            resumed = false;
        }
        Log.i(TAG, "paused: camera closed, streaming stopped");
    }

    public void destroy() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
            resumed = false;
            prepared = false;
        }
        Log.i(TAG, "destroyed");
        report(StreamingState.SHUTDOWN);
    }

    private void report(StreamingState newState) {
        StreamingStateChangedListener l;
        synchronized (this) {
            state = newState;
            l = listener;
        }
        Log.d(TAG, "state " + newState);
        if (l != null) {
            l.onStateChanged(newState, null);
        }
    }
}
