// Stand-in for the RangeSeekBar library (com.github.Jay-Goo:RangeSeekBar is not served): only the members the app calls.
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    /** isFromUser is true for a thumb dragged by touch and false for setProgress. */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
