// Stand-in for the Qiniu PLDroid streaming SDK's MicrophoneStreamingSetting (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {

    private int audioSource;

    public MicrophoneStreamingSetting setAudioSource(int audioSource) {
        this.audioSource = audioSource;
        return this;
    }

    public int getAudioSource() {
        return audioSource;
    }
}
