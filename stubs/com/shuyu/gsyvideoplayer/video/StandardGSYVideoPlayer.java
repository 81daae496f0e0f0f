// Stand-in for the GSYVideoPlayer library's StandardGSYVideoPlayer view (not served by any registry): only the members
// this app calls. Plays through android.media.MediaPlayer onto a SurfaceView child; MediaPlayer failures go to
// VideoAllCallBack.onPlayError and are never thrown.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * Only a SurfaceView child is shown; unlike GSYVideoPlayer's standard player, there is no title
 * bar, play controls or progress UI.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private static final String TAG = "StandardGSYVideoPlayer";

    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private VideoAllCallBack callBack;
    private String url;
    private String title;
    private boolean looping;
    private boolean prepared;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                attachDisplay();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                MediaPlayer mp = mediaPlayer;
                if (mp != null) {
                    try {
                        mp.setDisplay(null);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "detaching display failed: " + e);
                    }
                }
            }
        });
    }

    /**
     * cacheWithPlay is ignored, so nothing is cached while playing, unlike GSYVideoPlayer; the
     * title is kept only for logs and callback arguments.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (url == null || url.isEmpty()) {
            Log.w(TAG, "setUp refused: empty url");
            return false;
        }
        releasePlayer();
        this.url = url;
        this.title = title;
        GSYVideoManager.register(this);
        Log.d(TAG, "set up " + url + (title != null ? " (" + title + ")" : ""));
        return true;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            try {
                mp.setLooping(looping);
            } catch (RuntimeException e) {
                Log.w(TAG, "setLooping failed: " + e);
            }
        }
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        if (url == null) {
            Log.w(TAG, "startPlayLogic before setUp");
            return;
        }
        releasePlayer();
        GSYVideoManager.register(this);
        final String playUrl = url;
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        try {
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (player != mediaPlayer) {
                        return;
                    }
                    try {
                        prepared = true;
                        player.start();
                        Log.i(TAG, "playing " + playUrl);
                    } catch (RuntimeException e) {
                        fail(playUrl, e);
                        return;
                    }
                    if (callBack != null) {
                        callBack.onPrepared(playUrl, title);
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    if (player != mediaPlayer) {
                        return true;
                    }
                    Log.w(TAG, "media error " + what + "/" + extra + " for " + playUrl);
                    releasePlayer();
                    if (callBack != null) {
                        callBack.onPlayError(playUrl, title, what, extra);
                    }
                    return true;
                }
            });
            mp.setDataSource(playUrl);
            mp.setLooping(looping);
            attachDisplay();
            mp.prepareAsync();
        } catch (Exception e) {
            fail(playUrl, e);
        }
    }

    public void release() {
        releasePlayer();
        GSYVideoManager.unregister(this);
        Log.d(TAG, "released " + url);
    }

    public boolean isPlaying() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null || !prepared) {
            return false;
        }
        try {
            return mp.isPlaying();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void attachDisplay() {
        MediaPlayer mp = mediaPlayer;
        SurfaceHolder holder = surfaceHolder;
        if (mp != null && holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            try {
                mp.setDisplay(holder);
            } catch (RuntimeException e) {
                Log.w(TAG, "setDisplay failed: " + e);
            }
        }
    }

    private void fail(String playUrl, Exception e) {
        Log.e(TAG, "cannot play " + playUrl + ": " + e, e);
        releasePlayer();
        if (callBack != null) {
            callBack.onPlayError(playUrl, title, e);
        }
    }

    private void releasePlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        if (mp != null) {
            try {
                mp.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "MediaPlayer release failed: " + e);
            }
        }
    }
}
