/*
 * Runs an alarm call screen that notifies the owner and opens a two-way audio conference that the
 * owner can join. onCreate starts two things at once: a room-info request, which leads to
 * prepareConference, and waitUser, which notifies the owner and starts a 60-second timeout. The
 * conference starts only after both the streaming listener and the conference listener report
 * READY. When the owner joins, endWaitUser unmutes the mic, enables the controls, starts the call
 * timer and schedules an automatic finish. If the owner leaves or the user closes the screen,
 * endConference runs, and cleanup releases the manager and cancels the handlers.
 */
package com.belvarex.lamp.mastercontrol.activitys;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qiniu.pili.droid.rtcstreaming.RTCAudioSource;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.belvarex.lamp.mastercontrol.R;
import com.belvarex.lamp.mastercontrol.UnlockActivity;
import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.api.models.OperationResult;
import com.belvarex.lamp.mastercontrol.utilitys.StringUtil;

import java.net.URISyntaxException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing the click listener lets one onClick serve the close, microphone and loudspeaker
 * buttons, told apart by view id.
 */
public class AlarmActivity extends UnlockActivity implements View.OnClickListener {
    private static final String TAG = "AlarmActivity";

    @BindView(R.id.status_view)
    TextView statusView;

    @BindView(R.id.time_view)
    TextView timeView;

    @BindView(R.id.microphone_button)
    ImageButton microphoneButton;

    @BindView(R.id.loudspeaker_button)
    ImageButton loudspeakerButton;

    @BindView(R.id.close_button)
    ImageButton closeButton;

    /**
     * Guard that lets endWaitUser act only once, so the first outcome wins: the owner joining, the
     * timeout, or the notify request failing.
     */
    private boolean isEndWaitUser = false;
    /**
     * Holds the pending 60-second wait timeout. It is set back to null once that timeout is
     * cancelled.
     */
    private Handler notifyUserHandler;
    private Runnable notifyUserRunnable;

    /**
     * Finishes the screen 30 seconds after the owner joins, unless keepAlived pushes the deadline
     * back.
     */
    private Handler finshHandler = new Handler();
    private static final int AUTO_FINSH_INTERVAL = 30 * 1000;
    private Runnable finshRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Filled from the server's "rtmp" value and used as the publish URL of the streaming profile.
     */
    private String mPublishUrl;

    /**
     * These room credentials come from the server response and are passed unchanged to
     * startConference.
     */
    private String mRoomName;
    private String mUserId;
    private String mRoomToken;

    private RTCMediaStreamingManager mRTCStreamingManager;
    private StreamingProfile mStreamingProfile;


    /**
     * One of two readiness flags. onRTCReady starts the conference only when this flag and
     * isRTCStreamingStateReady are both true.
     */
    private boolean isStreamingStateReady = false;
    /**
     * Last state the streaming listener reported, read by isLive. It stays null until the first
     * callback.
     */
    private StreamingState streamingState;
    private StreamingStateChangedListener mStreamingStateChangedListener = new StreamingStateChangedListener() {
        @Override
        public void onStateChanged(StreamingState state, Object extra) {
            Log.d(TAG, "onStateChanged state: " + state);
            streamingState = state;
            switch (state) {
                case READY:
                    isStreamingStateReady = true;
                    onRTCReady();
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isRTCStreamingStateReady = false;
    private RTCConferenceStateChangedListener mRTCStreamingStateChangedListener = new RTCConferenceStateChangedListener() {
        @Override
        public void onConferenceStateChanged(RTCConferenceState state, int extra) {
            Log.d(TAG, "RTCConferenceStateChangedListener: " + state);
            switch (state) {
                case READY:
                    isRTCStreamingStateReady = true;
                    onRTCReady();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Both handlers post to the UI thread because the methods they call touch views and Handlers.
     */
    private RTCUserEventListener mRTCUserEventListener = new RTCUserEventListener() {

        @Override
        public void onUserJoinConference(final String userId) {
            Log.d(TAG, "onUserJoinConference: " + userId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null argument picks the String overload, since an int cannot be null. An
                    // empty message selects the success path of endWaitUser.
                    endWaitUser(null);
                }
            });
        }

        @Override
        public void onUserLeaveConference(final String userId) {
            Log.d(TAG, "onUserLeaveConference: " + userId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any user leaving ends the call. The userId is not checked.
                    endConference();
                }
            });
        }
    };

    /**
     * These flags track the button toggles only. They start false even though prepareConference
     * mutes the mic until endWaitUser unmutes it.
     */
    private boolean isMicMuted = false;
    private boolean isPlaybackMuted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        ButterKnife.bind(this);


        closeButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);
        loudspeakerButton.setOnClickListener(this);

        // 禁用接通后使用的操作项
        microphoneButton.setEnabled(false);
        loudspeakerButton.setEnabled(false);

        // Both requests run in parallel. The wait timeout starts now, not once the conference is
        // ready.
        requestRoomInfo();
        waitUser();
    }

    private void requestRoomInfo() {
        ServiceUtil.apiService().liveRtcPublishUrl().enqueue(new Callback<OperationResult>() {
            @Override
            public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                // A screen already destroyed starts no call: nothing would release it.
                if (isDestroyed()) {
                    return;
                }
                // Either a non-2xx HTTP status or a body reporting failure shows the server error
                // and finishes the screen after 2 seconds.
                if(!response.isSuccessful() || !response.body().isSuccess()) {
                    tipFailedMessageAndExit(R.string.tip_alarm_failed_server);
                    return;
                }
                Map<String, String> data = response.body().getData();
                // The server map must carry "rtmp", "roomName", "userId" and "roomToken". A
                // missing key leaves that field null.
                mPublishUrl = data.get("rtmp");

                mRoomName = data.get("roomName");
                mUserId = data.get("userId");
                mRoomToken = data.get("roomToken");

                prepareConference();
            }

            @Override
            public void onFailure(Call<OperationResult> call, Throwable t) {
                tipFailedMessageAndExit(R.string.tip_alarm_failed_net);
                t.printStackTrace();
            }
        });
    }

    private void tipFailedMessageAndExit(int messageId) {
        tipFailedMessageAndExit(getString(messageId));
    }

    /**
     * The message goes to both the status view and a long toast, and finish follows 2000 ms later.
     * Streaming resources are released by cleanup in onDestroy, which finish leads to.
     */
    private void tipFailedMessageAndExit(String message) {
        statusView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Wires all three listeners before prepare, so that the READY callbacks reaching onRTCReady
     * cannot be missed. Then it prepares a mic-only software-codec session and starts capture and
     * playback.
     */
    private void prepareConference() {
        Log.d(TAG, "准备推流连麦: " + mRoomName);
        // 初始化连麦管理器
        mRTCStreamingManager = new RTCMediaStreamingManager(getApplicationContext(), AVCodecType.SW_AUDIO_CODEC);
        mRTCStreamingManager.setDebugLoggingEnabled(false);
        mRTCStreamingManager.setUserEventListener(mRTCUserEventListener);
        mRTCStreamingManager.setStreamingStateListener(mStreamingStateChangedListener);
        mRTCStreamingManager.setConferenceStateListener(mRTCStreamingStateChangedListener);

        // set conference options
        RTCConferenceOptions options = new RTCConferenceOptions();
// do not use hardware codec
        options.setHWCodecEnabled(false);
        mRTCStreamingManager.setConferenceOptions(options);

        try {
            mStreamingProfile = new StreamingProfile();
            mStreamingProfile.setAudioQuality(11)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                    .setPublishUrl(mPublishUrl);
            MicrophoneStreamingSetting microphoneStreamingSetting = new MicrophoneStreamingSetting();
            microphoneStreamingSetting.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            mRTCStreamingManager.prepare(microphoneStreamingSetting, mStreamingProfile);
            mRTCStreamingManager.startCapture();
            mRTCStreamingManager.startPlayback();
            // The mic stays muted while waiting for the owner. endWaitUser unmutes it on join.
            mRTCStreamingManager.mute(RTCAudioSource.MIC);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            tipFailedMessageAndExit(R.string.tip_alarm_failed);
        }
    }

    /**
     * Releases the session at once, then shows the end message and finishes 2 seconds later. The
     * second cleanup in onDestroy then skips the manager and handlers, because their references
     * are already null.
     */
    private void endConference() {
        cleanup();
        statusView.setText(getString(R.string.tip_alarm_end));
        Toast.makeText(this, R.string.tip_alarm_end, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish immediately. It goes through the same shutdown as the close button.
        endConference();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanup();
    }

    /**
     * Stops streaming and capture before destroying the manager. Setting it to null makes later
     * calls skip this block and lets the callbacks' null checks see that the session is gone.
     */
    private void cleanup() {
        if (mRTCStreamingManager != null) {
            mRTCStreamingManager.stopStreaming();
            mRTCStreamingManager.stopCapture();
            mRTCStreamingManager.destroy();
            mRTCStreamingManager = null;
        }
        // The call's controls are disabled again, as before the owner joined.
        microphoneButton.setEnabled(false);
        loudspeakerButton.setEnabled(false);

        if (notifyUserHandler != null) {
            notifyUserHandler.removeCallbacks(notifyUserRunnable);
            notifyUserHandler = null;
        }

        if (timingHandler != null) {
            timingHandler.removeCallbacks(timingRunnable);
            timingHandler = null;
        }
    }

    /**
     * 开始等待用户
     */
    private void waitUser() {
        // If nobody joins within 60000 ms, the timeout ends the wait with the timeout message.
        notifyUserRunnable = new Runnable() {
            @Override
            public void run() {
                endWaitUser(R.string.tip_alarm_failed_timeout);
            }
        };
        notifyUserHandler = new Handler();
        notifyUserHandler.postDelayed(notifyUserRunnable, 60000);
        // Any HTTP response, successful or not, is only logged. Only a transport failure ends the
        // wait.
        ServiceUtil.apiService().notifyUser().enqueue(new Callback<OperationResult>() {
            @Override
            public void onResponse(Call<OperationResult> call, Response<OperationResult> response) {
                Log.d(TAG, "通知用户成功");
            }

            @Override
            public void onFailure(Call<OperationResult> call, Throwable t) {
                t.printStackTrace();
                endWaitUser(R.string.tip_alarm_failed_unable_contact_owner);
            }
        });
    }

    private void endWaitUser(int message) {
        endWaitUser(getString(message));
    }

    /**
     * A message that StringUtil.isEmpty treats as non-empty means failure: capture stops and the
     * screen exits. The join callback passes null to take the success path instead.
     */
    private void endWaitUser(String message) {
        if (isEndWaitUser) {
            return;
        }
        // Set before any other work so a later timeout or a second join returns early.
        isEndWaitUser = true;
        if (notifyUserHandler != null) {
            notifyUserHandler.removeCallbacks(notifyUserRunnable);
            notifyUserHandler = null;
        }

        if(!StringUtil.isEmpty(message)) {
            if (mRTCStreamingManager != null) {
                mRTCStreamingManager.stopCapture();
            }
            tipFailedMessageAndExit(message);
            return;
        }

        statusView.setText(R.string.tip_alarm_online);
        microphoneButton.setEnabled(true);
        loudspeakerButton.setEnabled(true);
        startTiming();

        // Undoes the mute applied in prepareConference.
        mRTCStreamingManager.unMute(RTCAudioSource.MIC);

        finshHandler.postDelayed(finshRunnable, AUTO_FINSH_INTERVAL);
    }

    /**
     * Removing the pending runnable first keeps only one finish queued. Each call moves the
     * deadline to 30 seconds from now, for example 10 seconds after joining gives a finish at 40
     * seconds.
     */
    public void keepAlived() {
        if (finshHandler != null) {
            finshHandler.removeCallbacks(finshRunnable);
            finshHandler.postDelayed(finshRunnable, AUTO_FINSH_INTERVAL);
        }
    }

    /**
     * Returns false for the eight failure states listed. It returns true for every other state,
     * including null before any callback has arrived.
     */
    public boolean isLive() {
        if (streamingState == StreamingState.SHUTDOWN) {
            return false;
        }
        if (streamingState == StreamingState.IOERROR) {
            return false;
        }
        if (streamingState == StreamingState.DISCONNECTED) {
            return false;
        }
        if (streamingState == StreamingState.AUDIO_RECORDING_FAIL) {
            return false;
        }
        if (streamingState == StreamingState.OPEN_CAMERA_FAIL) {
            return false;
        }
        if (streamingState == StreamingState.INVALID_STREAMING_URL) {
            return false;
        }
        if (streamingState == StreamingState.UNAUTHORIZED_STREAMING_URL) {
            return false;
        }
        if (streamingState == StreamingState.REQUEST_SCREEN_CAPTURING_FAIL) {
            return false;
        }
        return true;
    }

    /**
     * Always returns true, and onRTCReady ignores the result. On success it starts publishing to
     * the RTMP URL and shows the waiting text. The null check covers a cleanup that ran before the
     * callback arrived.
     */
    private boolean startConferenceInternal() {
        mRTCStreamingManager.startConference(mUserId, mRoomName, mRoomToken, new RTCStartConferenceCallback() {
            @Override
            public void onStartConferenceSuccess() {
                Log.d(TAG, "连麦成功！");
                if (mRTCStreamingManager != null) {
                    mRTCStreamingManager.startStreaming();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusView.setText(R.string.tip_alarm_wait);
                    }
                });
            }

            @Override
            public void onStartConferenceFailed(int errorCode) {
                Log.d(TAG, "开始连麦失败: " + errorCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipFailedMessageAndExit(R.string.tip_alarm_failed);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Called by both listeners. Whichever reports READY second triggers the start.
     */
    private void onRTCReady() {
        // 准备就绪才进行操作
        boolean ready = isRTCStreamingStateReady
                && isStreamingStateReady;
        Log.d(TAG, "onRTCReady: " + ready);
        if(ready) {
            startConferenceInternal();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                endConference();
                break;
            case R.id.microphone_button:
                // Each press flips between mute and unmute and swaps the icon. The flag is toggled
                // after the call, so it records the state the press just applied.
                if(isMicMuted) {
                    mRTCStreamingManager.unMute(RTCAudioSource.MIC);
                    microphoneButton.setImageResource(R.mipmap.microphone);
                } else {
                    mRTCStreamingManager.mute(RTCAudioSource.MIC);
                    microphoneButton.setImageResource(R.mipmap.microphone_disable);
                }
                isMicMuted = !isMicMuted;
                break;
            case R.id.loudspeaker_button:
                if(isPlaybackMuted) {
                    mRTCStreamingManager.unMute(RTCAudioSource.SPEAKER);
                    loudspeakerButton.setImageResource(R.mipmap.loudspeaker);
                } else {
                    mRTCStreamingManager.mute(RTCAudioSource.SPEAKER);
                    loudspeakerButton.setImageResource(R.mipmap.loudspeaker_disable);
                }
                isPlaybackMuted = !isPlaybackMuted;
                break;
        }
    }

    /**
     * Non-null while the timer runs, which is what lets startTiming refuse to start a second loop.
     * timingCount holds the seconds shown since the owner joined.
     */
    private Handler timingHandler;
    private int timingCount = 0;
    private Runnable timingRunnable = new Runnable() {
        @Override
        public void run() {
            // The view is updated before the increment, so the first tick shows 00:00:00.
            updateTimingView(timingCount);
            timingCount += 1;
            // Reschedules itself every 1000 ms until cleanup removes the pending runnable and
            // clears the handler.
            timingHandler.postDelayed(timingRunnable, 1000);
        }
    };
    private void startTiming() {
        if(timingHandler != null) {
            return;
        }

        timingHandler = new Handler();
        timingHandler.post(timingRunnable);
    }

    /**
     * Splits the seconds into hours, minutes and seconds. For example, 3725 gives hour 1, minute
     * (3725-3600)/60 = 2 and second 3725-3600-120 = 5, shown as "01:02:05".
     */
    private void updateTimingView(int count) {
        int hour = count / 60 / 60;
        int minute = (count - hour * 60 * 60) / 60;
        int second = count - hour * 60 * 60 - minute * 60;

        String timestr = String.format("%02d:%02d:%02d", hour, minute, second);
        timeView.setText(timestr);
    }
}
