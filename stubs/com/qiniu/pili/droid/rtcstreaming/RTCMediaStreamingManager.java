// Stand-in for the Qiniu PLDroid RTC streaming SDK's RTCMediaStreamingManager (not served by any registry): only the members this app calls.
// Microphone, speaker and the RTC server are hosts here: this drives the listeners the way the SDK does. Remote users
// join/leave only when a run playing the RTC server calls getConferenceUserEventListener().
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.util.Log;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import java.util.EnumSet;

public class RTCMediaStreamingManager {

    private static final String TAG = "RTCMediaStreamingManager";

    /** startConference failure: user id, room name or room token is empty. */
    public static final int ERROR_INVALID_PARAMETER = -1;
    /** startConference failure: capture was not started (prepare + startCapture) or the manager is destroyed. */
    public static final int ERROR_NOT_CAPTURING = -2;
    /** startConference failure: this manager is already in a conference. */
    public static final int ERROR_ALREADY_IN_CONFERENCE = -3;

    private static RTCMediaStreamingManager conferenceManager;

    private final AVCodecType codecType;
    private boolean debugLogging;
    private RTCUserEventListener userEventListener;
    private StreamingStateChangedListener streamingStateListener;
    private RTCConferenceStateChangedListener conferenceStateListener;
    private MicrophoneStreamingSetting microphoneSetting;
    private final EnumSet<RTCAudioSource> muted = EnumSet.noneOf(RTCAudioSource.class);
    private boolean prepared;
    private boolean capturing;
    private boolean inConference;
    private boolean streaming;
    private boolean destroyed;
    private String userId;
    private String roomName;

    /**
     * The context is ignored in this stub, and no camera, microphone or speaker is opened; the
     * codec type is kept only for the log line in prepare.
     */
    public RTCMediaStreamingManager(Context context, AVCodecType type) {
        this.codecType = type;
    }

    /** The user-event listener of the manager currently in a conference, or null when none is. */
    public static synchronized RTCUserEventListener getConferenceUserEventListener() {
        return conferenceManager == null ? null : conferenceManager.userEventListener;
    }

    public void setDebugLoggingEnabled(boolean enabled) {
        this.debugLogging = enabled;
    }

    public void setUserEventListener(RTCUserEventListener listener) {
        this.userEventListener = listener;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.streamingStateListener = listener;
    }

    public void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
        this.conferenceStateListener = listener;
    }

    /**
     * Options are dropped here, unlike the Qiniu SDK, which applies them to the conference it
     * starts.
     */
    public void setConferenceOptions(RTCConferenceOptions options) {
        // audio only, encoded in software here: no option applies
    }

    public boolean prepare(MicrophoneStreamingSetting setting, StreamingProfile profile) {
        synchronized (this) {
            if (destroyed) {
                Log.w(TAG, "prepare after destroy");
                return false;
            }
            this.microphoneSetting = setting;
            this.prepared = true;
        }
        log("prepared (" + codecType + ")");
        return true;
    }

    /**
     * Only flags change here: no microphone is opened, and READY reaches both listeners
     * synchronously on the calling thread.
     */
    public boolean startCapture() {
        synchronized (this) {
            if (!prepared || destroyed) {
                Log.w(TAG, "startCapture refused: not prepared");
                return false;
            }
            if (capturing) {
                return true;
            }
            capturing = true;
        }
        log("capture started" + (microphoneSetting != null ? " (audio source " + microphoneSetting.getAudioSource() + ")" : ""));
        reportStreaming(StreamingState.READY);
        RTCConferenceStateChangedListener l = conferenceStateListener;
        if (l != null) {
            l.onConferenceStateChanged(RTCConferenceState.READY, 0);
        }
        return true;
    }

    /**
     * Nothing is played in this stub; it only checks that prepare ran and the manager is not
     * destroyed.
     */
    public synchronized boolean startPlayback() {
        if (!prepared || destroyed) {
            Log.w(TAG, "startPlayback refused: not prepared");
            return false;
        }
        log("playback started");
        return true;
    }

    /**
     * Only records the source in the muted set; unlike the Qiniu SDK, no audio is silenced.
     */
    public synchronized boolean mute(RTCAudioSource source) {
        if (source == null || destroyed) {
            return false;
        }
        muted.add(source);
        log("muted " + source);
        return true;
    }

    public synchronized boolean unMute(RTCAudioSource source) {
        if (source == null || destroyed) {
            return false;
        }
        muted.remove(source);
        log("unmuted " + source);
        return true;
    }

    public synchronized boolean isMuted(RTCAudioSource source) {
        return muted.contains(source);
    }

    /**
     * No server is contacted: the checks run and the callback fires synchronously on the calling
     * thread, whereas the Qiniu SDK joins the room over the network and answers later. Remote
     * users appear only through getConferenceUserEventListener.
     */
    public void startConference(String userId, String roomName, String roomToken, RTCStartConferenceCallback cb) {
        int error = 0;
        synchronized (this) {
            if (isEmpty(userId) || isEmpty(roomName) || isEmpty(roomToken)) {
                error = ERROR_INVALID_PARAMETER;
            } else if (!capturing || destroyed) {
                error = ERROR_NOT_CAPTURING;
            } else if (inConference) {
                error = ERROR_ALREADY_IN_CONFERENCE;
            } else {
                inConference = true;
                this.userId = userId;
                this.roomName = roomName;
                synchronized (RTCMediaStreamingManager.class) {
                    conferenceManager = this;
                }
            }
        }
        if (error != 0) {
            Log.w(TAG, "startConference failed: " + error);
            if (cb != null) {
                cb.onStartConferenceFailed(error);
            }
            return;
        }
        Log.i(TAG, "user " + userId + " joined room " + roomName);
        if (cb != null) {
            cb.onStartConferenceSuccess();
        }
    }

    public boolean startStreaming() {
        synchronized (this) {
            if (!inConference || destroyed) {
                Log.w(TAG, "startStreaming refused: not in a conference");
                return false;
            }
            if (streaming) {
                return true;
            }
            streaming = true;
        }
        reportStreaming(StreamingState.STREAMING);
        return true;
    }

    public void stopStreaming() {
        synchronized (this) {
            if (!streaming) {
                return;
            }
            streaming = false;
        }
        log("streaming stopped");
    }

    public void stopCapture() {
        synchronized (this) {
            if (!capturing) {
                return;
            }
            capturing = false;
            streaming = false;
            leaveConference();
        }
        log("capture stopped");
    }

    public void destroy() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
            capturing = false;
            streaming = false;
            prepared = false;
            leaveConference();
        }
        Log.i(TAG, "destroyed");
        reportStreaming(StreamingState.SHUTDOWN);
    }

    private void leaveConference() {
        if (!inConference) {
            return;
        }
        inConference = false;
        synchronized (RTCMediaStreamingManager.class) {
            if (conferenceManager == this) {
                conferenceManager = null;
            }
        }
        Log.i(TAG, "user " + userId + " left room " + roomName);
    }

    private void reportStreaming(StreamingState newState) {
        StreamingStateChangedListener l;
        synchronized (this) {
            l = streamingStateListener;
        }
        log("state " + newState);
        if (l != null) {
            l.onStateChanged(newState, null);
        }
    }

    private void log(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        } else {
            Log.v(TAG, msg);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
