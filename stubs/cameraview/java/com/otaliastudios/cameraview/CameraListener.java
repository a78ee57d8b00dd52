// Stand-in for the CameraView library (com.otaliastudios:cameraview; its camera device can't run here): only the members the app calls.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(PictureResult result) {
    }
}
