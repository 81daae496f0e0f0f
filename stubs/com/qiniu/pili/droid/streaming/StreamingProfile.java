// Stand-in for the Qiniu PLDroid streaming SDK's StreamingProfile (not served by any registry): only the members this app calls.
// No encoder runs here: the publish URL is checked and kept, the quality settings are taken and not kept.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {

    public enum EncoderRCModes {
        QUALITY_PRIORITY,
        BITRATE_PRIORITY
    }

    private String publishUrl;

    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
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
}
