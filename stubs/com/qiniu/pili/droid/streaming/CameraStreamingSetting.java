// Stand-in for the Qiniu PLDroid streaming SDK's CameraStreamingSetting (not served by any registry): only the members this app calls.
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {

    public enum PREVIEW_SIZE_LEVEL {
        MEDIUM
    }

    public enum PREVIEW_SIZE_RATIO {
        RATIO_4_3
    }

    private int cameraId;
    private boolean continuousFocusModeEnabled;
    private String focusMode;
    private PREVIEW_SIZE_LEVEL prvSizeLevel = PREVIEW_SIZE_LEVEL.MEDIUM;
    private PREVIEW_SIZE_RATIO prvSizeRatio = PREVIEW_SIZE_RATIO.RATIO_4_3;

    public CameraStreamingSetting setCameraId(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        this.continuousFocusModeEnabled = enabled;
        return this;
    }

    public CameraStreamingSetting setFocusMode(String focusMode) {
        this.focusMode = focusMode;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        this.prvSizeLevel = level;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        this.prvSizeRatio = ratio;
        return this;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isContinuousFocusModeEnabled() {
        return continuousFocusModeEnabled;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public PREVIEW_SIZE_LEVEL getCameraPrvSizeLevel() {
        return prvSizeLevel;
    }

    public PREVIEW_SIZE_RATIO getCameraPrvSizeRatio() {
        return prvSizeRatio;
    }
}
