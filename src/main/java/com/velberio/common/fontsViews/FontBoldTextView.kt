/*
 * A text view that applies the extra-bold font file from FontsGetter in each of its three
 * constructors, so the font is set whether the view is built in code or inflated from XML.
 */
package com.velberio.common.fontsViews

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.velberio.common.FontsGetter

class FontBoldTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        typeface = FontsGetter.getTypeface("averta_cyrillic_extra_bold.otf",context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        typeface = FontsGetter.getTypeface("averta_cyrillic_extra_bold.otf",context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        typeface = FontsGetter.getTypeface("averta_cyrillic_extra_bold.otf",context)
    }
}
