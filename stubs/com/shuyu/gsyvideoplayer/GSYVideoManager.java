// Stand-in for the GSYVideoPlayer library's GSYVideoManager (not served by any registry): only the members this app calls.
package com.shuyu.gsyvideoplayer;

import android.util.Log;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GSYVideoManager {

    private static final String TAG = "GSYVideoManager";
    private static final Set<StandardGSYVideoPlayer> PLAYERS = new LinkedHashSet<StandardGSYVideoPlayer>();

    private GSYVideoManager() {
    }

    /** Called by a player once it is set up. */
    public static void register(StandardGSYVideoPlayer player) {
        synchronized (PLAYERS) {
            PLAYERS.add(player);
        }
    }

    /** Called by a player when it is released. */
    public static void unregister(StandardGSYVideoPlayer player) {
        synchronized (PLAYERS) {
            PLAYERS.remove(player);
        }
    }

    /** Releases every player that is set up and not yet released. */
    public static void releaseAllVideos() {
        List<StandardGSYVideoPlayer> copy;
        synchronized (PLAYERS) {
            copy = new ArrayList<StandardGSYVideoPlayer>(PLAYERS);
        }
        for (StandardGSYVideoPlayer player : copy) {
            player.release();
        }
        Log.d(TAG, "released " + copy.size() + " player(s)");
    }
}
