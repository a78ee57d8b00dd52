package com.velberio.common

import android.content.Context
import android.graphics.Typeface

/**
 * Loads font files from the assets once and keeps them.
 */
object FontsGetter {
    private val typefaces = HashMap<String, Typeface>()

    fun getTypeface(name: String, context: Context): Typeface =
        typefaces.getOrPut(name) { Typeface.createFromAsset(context.assets, name) }
}
