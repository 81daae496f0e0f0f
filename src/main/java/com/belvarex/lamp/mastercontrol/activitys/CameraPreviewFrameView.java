/*
 * A GLSurfaceView that adds no behaviour of its own; the AttributeSet constructor lets a layout
 * file declare it, and the other serves creation in code.
 */
package com.belvarex.lamp.mastercontrol.activitys;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The camera preview that LiveActivity hands to MediaStreamingManager.
 */
public class CameraPreviewFrameView extends GLSurfaceView {
    public CameraPreviewFrameView(Context context) {
        super(context);
    }

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
