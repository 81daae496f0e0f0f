/*
 * Checks the photo and video notice screens. A push carrying the notice's JSON makes the app open
 * the screen, which shows the content and reports the notice id to the server with GET
 * /publish/completed/<id>. The closing rules are tested by advancing the main looper's clock: a
 * screen stays at least 30 s, otherwise closes at its endDate, and closes when the next notice
 * screen opens. Bad or missing content gives the empty_param toast and the screen is finishing
 * right after setup.
 */
package com.belvarex.lamp.mastercontrol;

import android.content.Intent;

import com.belvarex.lamp.mastercontrol.information.photo.PhotoViewActivity;
import com.belvarex.lamp.mastercontrol.information.video.EmptyControlVideo;
import com.belvarex.lamp.mastercontrol.information.video.VideoViewActivity;
import com.belvarex.lamp.mastercontrol.utilitys.DateUtil;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NoticeTest extends LampTestBase {

    @Test
    public void photoNoticeShowsItsPhotosInTurnAndIsReportedCompleted() throws Exception {
        startDevice(true);
        push("msg.photo", "{\"id\":7,\"endDate\":\"" + inSeconds(3600) + "\",\"items\":["
                + "{\"title\":\"早安\",\"url\":\"" + server.url() + "/a.jpg\"},"
                + "{\"title\":\"晚安\",\"url\":\"" + server.url() + "/b.jpg\"}]}");
        PhotoViewActivity photo = launch(PhotoViewActivity.class);

        waitFor(() -> server.received("GET /publish/completed/7").size() == 1);
        Banner banner = photo.findViewById(R.id.banner);
        assertEquals(0, banner.getCurrentItem());
        // After 7 s of looper time the banner has turned to the second photo, while the endDate an
        // hour ahead keeps the screen open.
        idleFor(7);
        assertEquals(1, banner.getCurrentItem());
        assertFalse(photo.isFinishing());
    }

    @Test
    public void videoNoticePlaysItsVideoAndIsReportedCompleted() throws Exception {
        startDevice(true);
        String url = server.url() + "/v.mp4";
        // Robolectric's media player only plays sources registered with addMediaInfo; this makes
        // the URL a 60,000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        push("msg.video", "{\"id\":8,\"url\":\"" + url + "\",\"title\":\"新闻\"}");
        VideoViewActivity video = launch(VideoViewActivity.class);

        waitFor(() -> server.received("GET /publish/completed/8").size() == 1);
        EmptyControlVideo player = video.findViewById(R.id.video_player);
        waitFor(player::isPlaying);
    }

    @Test
    public void noticeClosesAtItsEndDateButNotWithinThirtySecondsAndOnTheNextNotice() throws Exception {
        startDevice(true);
        PhotoViewActivity soon = photo("{\"id\":1,\"endDate\":\"" + inSeconds(-10) + "\",\"items\":[]}");
        // Although the endDate is already 10 s past, the screen stays until 30 s have run: it is
        // still open at 29 s and finishing at 30 s.
        idleFor(29);
        assertFalse(soon.isFinishing());
        idleFor(1);
        assertTrue(soon.isFinishing());

        PhotoViewActivity later = photo("{\"id\":2,\"endDate\":\"" + inSeconds(60) + "\",\"items\":[]}");
        // With the endDate 60 s ahead, the end date decides instead of the 30 s minimum: the
        // screen is open at 50 s and finishing at 60 s.
        idleFor(50);
        assertFalse(later.isFinishing());
        idleFor(10);
        assertTrue(later.isFinishing());

        // A paused and stopped screen still closes once its 30 s have run.
        ActivityController<PhotoViewActivity> away =
                photoScreen("{\"id\":5,\"endDate\":\"" + inSeconds(-10) + "\",\"items\":[]}").pause().stop();
        idleFor(30);
        assertTrue(away.get().isFinishing());

        // Notices without an endDate stay open until the next notice screen is created, which
        // finishes the first.
        PhotoViewActivity first = photo("{\"id\":3,\"items\":[]}");
        photo("{\"id\":4,\"items\":[]}");
        assertTrue(first.isFinishing());
    }

    @Test
    public void badOrMissingNoticeContentShowsTheTipAndCloses() throws Exception {
        startDevice(true);
        PhotoViewActivity photo = photo("{not json");
        assertEquals(photo.getString(R.string.empty_param), ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isFinishing());

        ShadowToast.reset();
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent(app(), VideoViewActivity.class)).setup().get();
        assertEquals(video.getString(R.string.empty_param), ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
    }

    private static PhotoViewActivity photo(String content) {
        return photoScreen(content).get();
    }

    /**
     * Builds the screen straight from an intent with a content extra, skipping the push and the
     * server, and runs it through create, start and resume.
     */
    private static ActivityController<PhotoViewActivity> photoScreen(String content) {
        return Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(app(), PhotoViewActivity.class).putExtra("content", content)).setup();
    }

    /**
     * Formats now plus the given seconds in DateUtil.FORMAT, e.g. -10 for ten seconds ago;
     * multiplying by 1000L does the product in long arithmetic.
     */
    private static String inSeconds(int seconds) {
        return new SimpleDateFormat(DateUtil.FORMAT, Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }
}
