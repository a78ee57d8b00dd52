/*
 * A Picasso load callback for popup images: success does nothing, and failure writes one verbose
 * log line.
 */
package com.velberio.presentation.fragment

import android.util.Log
import com.squareup.picasso.Callback

class LoadPopupImageErrorCallback : Callback {
    override fun onSuccess() {
    }

    override fun onError() {
        Log.v("Picasso", "Could not fetch image")
    }

}
