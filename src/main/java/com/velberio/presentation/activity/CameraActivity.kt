/*
 * Lets the user take a photo, review it and save it to a file path the caller passes in the
 * PHOTO_PATH extra. Taking a picture shows a downscaled preview and the ready button, and ready
 * writes the full picture to that path and finishes with OK or CANCELED. Close discards a pending
 * preview first and otherwise leaves the screen.
 */
package com.velberio.presentation.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.isVisible
import com.velberio.common.visible
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.File

class CameraActivity : BaseActivity() {

    /**
     * Destination file for the picture, read in onCreate; when the extra is missing the activity
     * finishes at once.
     */
    var path: String? = null

    override fun getLayoutId() = R.layout.activity_camera

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor(R.color.colorBlack)
            changeStatusBarTextColor(false)
        }

        camera.setLifecycleOwner(this)
        camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);

        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                // The preview is decoded within 1920 by 1920 pixels, not at full size; if decoding
                // yields null the preview stays hidden while ready is still shown.
                result.toBitmap(1920, 1920, object : BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        if (bitmap != null) {
                            preview.setImageBitmap(bitmap)
                            preview.visible()
                        }
                    }
                })
                // The click listener is replaced for every picture, so ready saves only the latest
                // result.
                ready.visible()
                // Saves the taken picture to the requested path and returns to the caller
                ready.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Copying the mutable property into a local lets the null check smart-cast
                        // it for File(path).
                        val path = path
                        if (path != null) {
                            progress.visible()
                            result.toFile(File(path), object : FileCallback {
                                override fun onFileReady(file: File?) {
                                    progress.gone()
                                    // The result carries no data; the caller reads the file at the
                                    // path it passed in. A file that could not be written cancels.
                                    setResult(if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent())
                                    finish()
                                }
                            })
                        }
                    }
                })
            }
        })


        // The camera listener only fires after takePicture, so reading the path after registering
        // it is still in time.
        path = intent.extras?.getString("PHOTO_PATH")

        if (path == null) {
            finish()
            return
        }

        // Keeps clicks from passing through the progress overlay
        progress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

            }
        })

        take_picture.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                camera.takePicture()
            }
        })

        btn_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // While a preview is shown, close acts as a retake and returns to the live camera;
                // a second press finishes.
                if (preview.isVisible()) {
                    preview.setImageBitmap(null)
                    preview.gone()
                    ready.gone()
                } else {
                    finish()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The camera is opened on resume and closed on pause, in step with the activity.
        camera.open()
    }

    override fun onPause() {
        super.onPause()
        camera.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        camera.destroy()
    }
}
