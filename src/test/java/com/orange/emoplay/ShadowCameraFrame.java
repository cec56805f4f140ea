package com.orange.emoplay;

import android.graphics.Bitmap;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

/**
 * The camera's frame for tests: under Robolectric a TextureView holds no picture, so getBitmap()
 * answers the frame that a test sets.
 */
@Implements(TextureView.class)
public class ShadowCameraFrame extends ShadowTextureView {
    static Bitmap frame;

    @Implementation
    protected Bitmap getBitmap() {
        return frame;
    }
}
