// Stand-in for the GSYVideoPlayer library's VideoAllCallBack (not served by any registry): only the members this app calls.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
