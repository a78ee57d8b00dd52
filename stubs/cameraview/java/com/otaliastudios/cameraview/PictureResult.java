// Stand-in for the CameraView library (com.otaliastudios:cameraview; its camera device can't run here): only the members the app calls.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A taken picture (JPEG bytes); its callbacks arrive on the main thread, after the call returns. */
public class PictureResult {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    /** The stand-in's frame is within the bounds the app asks for, so it is not scaled down. */
    public void toBitmap(int maxWidth, int maxHeight, final BitmapCallback callback) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(bitmap);
            }
        });
    }

    /** Writes the JPEG to the file; the callback gets the file, or null when it could not be written. */
    public void toFile(File file, final FileCallback callback) {
        File written = file;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            written = null;
        }
        final File result = written;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFileReady(result);
            }
        });
    }
}
