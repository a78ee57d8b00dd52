/*
 * A Picasso image-load callback that ignores success and logs a verbose message on failure.
 */
package com.velberio.presentation.fragment

import android.util.Log
import com.squareup.picasso.Callback

class LoadImageErrorCallback : Callback {
    override fun onSuccess() {
    }

    override fun onError() {
        Log.v("Picasso", "Could not fetch image")
    }

}
