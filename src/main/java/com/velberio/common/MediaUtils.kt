package com.velberio.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.FileOutputStream

/**
 * Makes a smaller JPEG copy of a photo for upload.
 */
object MediaUtils {
    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /**
     * Returns the path of the copy, written to the cache folder; the caller deletes it when done.
     */
    fun compressImage(path: String, context: Context): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        val file = File(context.cacheDir, "compressed_" + File(path).nameWithoutExtension + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return file.path
    }
}
