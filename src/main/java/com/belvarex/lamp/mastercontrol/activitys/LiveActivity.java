/*
 * Runs a front-camera live stream to the URL in the intent extra "publishUrl" and reports whether
 * it became ready through a local broadcast. onCreate sets up the profile and camera and prepares
 * the streaming manager, which then reports states to onStateChanged. READY sends a success
 * broadcast and starts streaming on a new thread, while I/O and camera-open errors send a failure
 * message. A 30-second timer finishes the activity unless keepAlived restarts it, and onDestroy
 * cancels the timer and releases the manager. isLive answers from the last state reported.
 */
package com.belvarex.lamp.mastercontrol.activitys;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.belvarex.lamp.mastercontrol.R;
import com.belvarex.lamp.mastercontrol.UnlockActivity;
import com.belvarex.lamp.mastercontrol.utilitys.BroadcastReceiverActions;
import com.belvarex.lamp.mastercontrol.utilitys.StringUtil;

public class LiveActivity extends UnlockActivity implements StreamingStateChangedListener {
    private static final String TAG = "LiveActivity";
    /**
     * 30 * 1000 = 30000 ms, so the activity closes 30 seconds after the last start or restart of
     * the timer.
     */
    private static final int AUTO_FINSH_INTERVAL = 30 * 1000;

    private MediaStreamingManager mMediaStreamingManager;
    private StreamingProfile      mProfile;
    /**
     * Last state passed to onStateChanged; null until the first callback.
     */
    private StreamingState        streamingState;

    private Handler  finshHandler  = new Handler();
    /**
     * Runs finish() when the timer fires; onDestroy removes it and then clears the field.
     */
    private Runnable finshRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        final CameraPreviewFrameView cameraPreviewFrameView = findViewById(R.id.cameraPreview_surfaceView);

        // Null if the extra is absent; it is passed to the profile unchanged.
        String publishUrl = getIntent().getStringExtra("publishUrl");

        try {
            mProfile = new StreamingProfile();
            mProfile.setVideoQuality(12)
                    .setEncodingSizeLevel(3)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                    .setPublishUrl(publishUrl);

            CameraStreamingSetting cameraSetting = new CameraStreamingSetting();
            cameraSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                    .setContinuousFocusModeEnabled(true)
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3);

            // Uses the software video codec and draws the preview into the view from the layout.
            mMediaStreamingManager = new MediaStreamingManager(this, cameraPreviewFrameView, AVCodecType
                    .SW_VIDEO_CODEC);
            // The listener is registered before prepare so that states raised while preparing
            // reach onStateChanged.
            mMediaStreamingManager.setStreamingStateListener(this);
            mMediaStreamingManager.prepare(cameraSetting, mProfile);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception without a message still reports a failure.
            replyReadyStatus(StringUtil.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
            finish();
        }

        // The timer is posted even after the setup failure path above; onDestroy removes it.
        finshHandler.postDelayed(finshRunnable, AUTO_FINSH_INTERVAL);
    }

    /**
     * The pending runnable is removed before reposting, so only one finish is ever queued and the
     * 30 seconds count from this call. After onDestroy the handler is null, so this does nothing.
     */
    public void keepAlived() {
        if (finshHandler != null) {
            finshHandler.removeCallbacks(finshRunnable);
            finshHandler.postDelayed(finshRunnable, AUTO_FINSH_INTERVAL);
        }
    }

    /**
     * Only the eight states below count as not live; any other state, including null before the
     * first callback, returns true.
     */
    public boolean isLive() {

        if (streamingState == StreamingState.SHUTDOWN) return false;
        if (streamingState == StreamingState.IOERROR) return false;
        if (streamingState == StreamingState.DISCONNECTED) return false;
        if (streamingState == StreamingState.AUDIO_RECORDING_FAIL) return false;
        if (streamingState == StreamingState.OPEN_CAMERA_FAIL) return false;
        if (streamingState == StreamingState.INVALID_STREAMING_URL) return false;
        if (streamingState == StreamingState.UNAUTHORIZED_STREAMING_URL) return false;
        if (streamingState == StreamingState.REQUEST_SCREEN_CAPTURING_FAIL) return false;

        return true;
    }

    /**
     * A null or empty error means success: "success" is true with a fixed success text; otherwise
     * "success" is false and "message" carries the error text.
     */
    private void replyReadyStatus(String error) {
        LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(
                        new Intent(BroadcastReceiverActions.LIVE_READY_RESULT)
                                .putExtra("success", StringUtil.isEmpty(error))
                                .putExtra("message", StringUtil.isEmpty(error) ? "操作成功" : error)
                );
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        mMediaStreamingManager.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaStreamingManager != null) {
            // The manager is paused before it is destroyed.
            mMediaStreamingManager.pause();
            mMediaStreamingManager.destroy();
        }
        if (finshHandler != null) {
            finshHandler.removeCallbacks(finshRunnable);
            // Clearing both fields makes later keepAlived calls no-ops.
            finshHandler = null;
            finshRunnable = null;
        }
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        Log.d(TAG, "onStateChanged: " + streamingState);

        // Stored before the switch so isLive sees every state, including those the switch ignores.
        this.streamingState = streamingState;
        switch (streamingState) {
            case READY:
                replyReadyStatus(null);
                // startStreaming runs on its own thread rather than inside this callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaStreamingManager != null) {
                            mMediaStreamingManager.startStreaming();
                        }
                    }
                }).start();
                break;
            // Only IOERROR and OPEN_CAMERA_FAIL broadcast a failure; other failure states only
            // change what isLive returns.
            case IOERROR:
                replyReadyStatus("网络错误");
                break;
            case OPEN_CAMERA_FAIL:
                replyReadyStatus("无法打开摄像头");
                break;
            default:
                break;
        }
    }
}
