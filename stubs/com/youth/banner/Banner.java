// Stand-in for the youth Banner library's (1.4 API) Banner view (not served by any registry): only the members this app calls.
// One ImageView and one title TextView; auto-play moves to the next image every delay on the main looper.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final String TAG = "Banner";
    private static final int DEFAULT_DELAY_MS = 2000;

    private final ImageView imageView;
    private final TextView titleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<Object>();
    private final List<String> titles = new ArrayList<String>();
    private ImageLoader imageLoader;
    private Class<?> bannerAnimation;
    private boolean autoPlayEnabled = true;
    private int delayTime = DEFAULT_DELAY_MS;
    private int currentItem = -1;
    private boolean started;
    private boolean playing;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (!playing || images.isEmpty()) {
                playing = false;
                return;
            }
            show((currentItem + 1) % images.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** No indicator is drawn here: the style is taken and not kept, as is the indicator's gravity. */
    public Banner setBannerStyle(int style) {
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    /**
     * The class is only stored and named in the start log; unlike the Banner library, no page
     * transformer is applied, since no ViewPager exists here.
     */
    public Banner setBannerAnimation(Class<?> transformer) {
        this.bannerAnimation = transformer;
        return this;
    }

    public Banner setBannerTitles(List<String> bannerTitles) {
        titles.clear();
        if (bannerTitles != null) {
            titles.addAll(bannerTitles);
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.autoPlayEnabled = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime > 0 ? delayTime : DEFAULT_DELAY_MS;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    /** Shows the first image and starts auto-play when enabled. */
    public Banner start() {
        started = true;
        stopAutoPlay();
        if (images.isEmpty()) {
            Log.w(TAG, "start with no images");
            currentItem = -1;
            imageView.setImageDrawable(null);
            titleView.setVisibility(GONE);
            return this;
        }
        Log.d(TAG, "start: " + images.size() + " image(s), animation "
                + (bannerAnimation == null ? "none" : bannerAnimation.getSimpleName()));
        show(0);
        if (autoPlayEnabled) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        if (!started || !autoPlayEnabled || images.size() < 2) {
            return;
        }
        handler.removeCallbacks(advance);
        playing = true;
        handler.postDelayed(advance, delayTime);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(advance);
    }

    /** Index of the image shown, or -1 when none is. */
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Images are swapped in place with no animation, and no swipe moves between them, unlike the
     * Banner library's paged view.
     */
    private void show(int index) {
        currentItem = index;
        Object path = images.get(index);
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), path, imageView);
        } else {
            Log.w(TAG, "no image loader set; cannot show " + path);
        }
        if (index < titles.size() && titles.get(index) != null) {
            titleView.setText(titles.get(index));
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setText(null);
            titleView.setVisibility(GONE);
        }
    }
}
