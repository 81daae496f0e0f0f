// Stand-in for the Qiniu PLDroid streaming SDK's StreamingProfile (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {

    public enum EncoderRCModes {
        QUALITY_PRIORITY,
        BITRATE_PRIORITY
    }

    private int videoQuality;
    private int encodingSizeLevel;
    private int audioQuality;
    private EncoderRCModes encoderRCMode = EncoderRCModes.QUALITY_PRIORITY;
    private String publishUrl;

    public StreamingProfile setVideoQuality(int quality) {
        this.videoQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        this.encodingSizeLevel = level;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        this.audioQuality = quality;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        this.encoderRCMode = mode;
        return this;
    }

    /** Accepts only a parseable rtmp:// URL with a host; anything else is refused with URISyntaxException. */
    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        String input = String.valueOf(url);
        if (url == null) {
            throw new URISyntaxException(input, "publish url is null");
        }
        URI uri = new URI(url);
        if (!"rtmp".equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(input, "publish url scheme must be rtmp");
        }
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            throw new URISyntaxException(input, "publish url has no host");
        }
        this.publishUrl = url;
        return this;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getEncodingSizeLevel() {
        return encodingSizeLevel;
    }

    public int getAudioQuality() {
        return audioQuality;
    }

    public EncoderRCModes getEncoderRCMode() {
        return encoderRCMode;
    }
}
