/*
 * Full-screen slideshow for a photo information item that arrives as JSON in the "content" intent
 * extra. onCreate sets the layout. onPostCreate then hides the action bar, applies immersive flags
 * and calls startPlay. startPlay parses the JSON, feeds image URLs and titles into the Banner,
 * then passes the item to onPlay, which reports it and schedules the timed close. onStart and
 * onStop resume and pause the automatic rotation.
 */
package com.belvarex.lamp.mastercontrol.information.photo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.belvarex.lamp.mastercontrol.R;
import com.belvarex.lamp.mastercontrol.information.InfBaseActivity;
import com.belvarex.lamp.mastercontrol.information.model.PhotoContent;
import com.belvarex.lamp.mastercontrol.information.model.PhotoItem;
import com.belvarex.lamp.mastercontrol.utilitys.GsonUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends InfBaseActivity {
    Banner mBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        mBanner = findViewById(R.id.banner);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mBanner.setSystemUiVisibility(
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
        PhotoContent playContent = getPlayContent();
        // On a missing or unreadable item the screen shows a toast and finishes, and onPlay is
        // never called.
        if (playContent == null) {
            Toast.makeText(this, R.string.empty_param, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Titles and urls are filled in the same order, so the banner pairs each title with its
        // image by index.
        List<PhotoItem> items = playContent.getItems();
        List<String> titles = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (int i=0; i < items.size(); i++) {
            PhotoItem item = items.get(i);
            titles.add(item.getTitle());
            urls.add(item.getUrl());
        }

        // 圆形指示器带标题
        mBanner.setBannerStyle(4);
        //设置图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        mBanner.setImages(urls);
        mBanner.setBannerAnimation(Transformer.DepthPage);
        //设置标题集合（当banner样式有显示title时）
        mBanner.setBannerTitles(titles);
        //设置自动轮播
        mBanner.isAutoPlay(true);
        //设置轮播时间
        mBanner.setDelayTime(7 * 1000);
        //设置指示器位置
        mBanner.setIndicatorGravity(6);
        //启动banner
        mBanner.start();

        // This runs only after the banner has started and parsing succeeded. PhotoContent is
        // passed as the BaseModel that onPlay expects.
        onPlay(playContent);
    }

    private PhotoContent getPlayContent() {
        String jsonContent = getIntent().getStringExtra("content");
        PhotoContent content = null;
        try {
            // A missing extra yields a null string, which Gson maps to null. Malformed JSON throws
            // JsonSyntaxException and also leaves null. Both cases end in the null check of
            // startPlay.
            content = GsonUtil.getBuilder().create().fromJson(jsonContent, PhotoContent.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return content;
    }

    @Override
    protected void onStart() {
        // On first launch the lifecycle calls this before onPostCreate has configured the banner.
        // After a return from the background, it resumes the rotation that onStop paused.
        super.onStart();
        //开始轮播
        mBanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //结束轮播
        mBanner.stopAutoPlay();
    }
}
