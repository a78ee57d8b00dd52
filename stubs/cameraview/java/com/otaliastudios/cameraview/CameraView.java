// Stand-in for the CameraView library (com.otaliastudios:cameraview; its camera device can't run here): only the members the app calls.
// The device is a camera that frames a plain grey picture. open() needs the CAMERA permission (without it the
// permission is asked from the activity, as the library does); takePicture() on an open camera hands the JPEG to the
// listeners on the main thread, after the call returns, as the device answers later.
package com.otaliastudios.cameraview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private static final int PERMISSION_REQUEST_CODE = 16;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean opened;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    /** Opens when the owner resumes, closes when it pauses, is destroyed with it. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) open();
                else if (event == Lifecycle.Event.ON_PAUSE) close();
                else if (event == Lifecycle.Event.ON_DESTROY) destroy();
            }
        });
    }

    /** Gestures are not played here; the mapping is taken. */
    public boolean mapGesture(Gesture gesture, GestureAction action) {
        return true;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void open() {
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            opened = true;
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    public void close() {
        opened = false;
    }

    public void destroy() {
        close();
        listeners.clear();
    }

    /** A closed camera takes nothing. */
    public void takePicture() {
        if (!opened) return;
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final PictureResult result = new PictureResult(jpeg.toByteArray());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) listener.onPictureTaken(result);
            }
        });
    }
}
