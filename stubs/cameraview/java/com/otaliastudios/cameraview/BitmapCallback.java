// Stand-in for the CameraView library (com.otaliastudios:cameraview; its camera device can't run here): only the members the app calls.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
