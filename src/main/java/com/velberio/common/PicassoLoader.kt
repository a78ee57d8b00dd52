package com.velberio.common

import android.content.Context

import com.squareup.picasso.Picasso

/**
 * The app-wide Picasso, also used where no injected instance is at hand.
 */
object PicassoLoader {
    fun getInstance(context: Context): Picasso = Picasso.with(context)
}
