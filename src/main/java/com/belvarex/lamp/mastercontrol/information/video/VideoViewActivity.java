/*
 * Full-screen looping player for a video information item. As on the photo screen, onPostCreate
 * hides the action bar, applies immersive flags and calls startPlay. startPlay parses the
 * "content" JSON extra, resolves the URL, starts playback, and passes the item to onPlay for
 * reporting and the timed close. The player is released in onDestroy, and a back press also
 * releases all GSY videos before leaving.
 */
package com.belvarex.lamp.mastercontrol.information.video;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.belvarex.lamp.mastercontrol.R;
import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.information.InfBaseActivity;
import com.belvarex.lamp.mastercontrol.information.model.VideoContent;
import com.belvarex.lamp.mastercontrol.utilitys.GsonUtil;

public class VideoViewActivity extends InfBaseActivity {
    EmptyControlVideo videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoPlayer = findViewById(R.id.video_player);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        findViewById(R.id.activity_play).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        startPlay();
    }

    private void startPlay() {
        VideoContent playContent = getPlayContent();
        if (playContent == null) {
            Toast.makeText(this, R.string.empty_param, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String url = playContent.getUrl();
        // Server-relative paths get the base URL, so "/v/a.mp4" becomes BASE_URL + "/v/a.mp4".
        // Absolute URLs are left as they are.
        if (url.startsWith("/")) {
            url = ServiceUtil.BASE_URL + url;
        }

        //设置视频地址和 Title
        videoPlayer.setUp(url, true, playContent.getTitle() );

        //设置是否循环播放
        videoPlayer.setLooping(true);

        //直接启动
        videoPlayer.startPlayLogic();

        // Because playback loops, the close comes from the timer that onPlay schedules. An item
        // without an end date stays until a newer item or the back key replaces it.
        onPlay(playContent);
    }

    private VideoContent getPlayContent() {
        String jsonContent = getIntent().getStringExtra("content");
        VideoContent content = null;
        try {
            // Any exception is caught here, so every parse failure reaches the null check in
            // startPlay as a missing item.
            content = GsonUtil.getBuilder().create().fromJson(jsonContent, VideoContent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs when startPlay finished the screen early. videoPlayer is assigned in
        // onCreate, so it is set in both cases.
        videoPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // Callbacks are cleared and all players released through GSYVideoManager before the
        // default back handling finishes the activity.
        videoPlayer.setVideoAllCallBack(null);
        GSYVideoManager.releaseAllVideos();
        super.onBackPressed();
    }
}
