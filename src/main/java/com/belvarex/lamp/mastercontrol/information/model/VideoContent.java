package com.belvarex.lamp.mastercontrol.information.model;

/**
 * Content of a msg.video push: the video to play in a loop.
 */
public class VideoContent extends BaseModel {
    String url;
    String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
