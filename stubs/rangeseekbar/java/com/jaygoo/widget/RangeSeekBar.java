// Stand-in for the RangeSeekBar library (com.github.Jay-Goo:RangeSeekBar is not served): only the members the app calls.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Two thumbs on one line over the range 0..100. A touch takes the nearer thumb, which then
 * follows the finger without passing the other one. Drawn as a gray line, a violet segment
 * between the thumbs and two violet circles.
 */
public class RangeSeekBar extends View {
    /**
     * The range is fixed at 0..100 in this stub, while the library's RangeSeekBar starts at these
     * values but lets them be changed through its own setters and XML attributes.
     */
    private static final float MIN = 0f;
    private static final float MAX = 100f;

    private final float radius;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float leftValue = MIN;
    private float rightValue = MAX;
    // The thumb being dragged: true for the left one, null when none is.
    private Boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // attrs goes only to View here, so the library's own XML attributes for range, colours and
        // thumb size are ignored, and the sizes and colours below are always fixed.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 10 * density;
        linePaint.setColor(0xFFD3D3D3);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(0xFF6C4CE0);
        rangePaint.setStrokeWidth(3 * density);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(0xFF6C4CE0);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** The smaller value goes to the left thumb; both are clamped to the range. */
    public void setProgress(float leftValue, float rightValue) {
        this.leftValue = clamp(Math.min(leftValue, rightValue));
        this.rightValue = clamp(Math.max(leftValue, rightValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, this.leftValue, this.rightValue, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lx = valueToX(leftValue);
        float rx = valueToX(rightValue);
        canvas.drawLine(startX(), cy, endX(), cy, linePaint);
        canvas.drawLine(lx, cy, rx, cy, rangePaint);
        canvas.drawCircle(lx, cy, radius, thumbPaint);
        canvas.drawCircle(rx, cy, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = isLeftNearer(event.getX());
                disallowParentIntercept(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft != null) {
                    moveThumb(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingLeft != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumb(event.getX());
                    }
                    boolean wasLeft = draggingLeft;
                    draggingLeft = null;
                    disallowParentIntercept(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, wasLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = xToValue(x);
        if (draggingLeft) {
            value = Math.min(value, rightValue);
            if (value == leftValue) {
                return;
            }
            leftValue = value;
        } else {
            value = Math.max(value, leftValue);
            if (value == rightValue) {
                return;
            }
            rightValue = value;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }

    private boolean isLeftNearer(float x) {
        float lx = valueToX(leftValue);
        float dl = Math.abs(x - lx);
        float dr = Math.abs(x - valueToX(rightValue));
        if (dl != dr) {
            return dl < dr;
        }
        // Both thumbs on one spot: take the one that can move towards the touch.
        if (x != lx) {
            return x < lx;
        }
        return rightValue >= MAX;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float startX() {
        return getPaddingLeft() + radius;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - radius;
    }

    private float valueToX(float value) {
        return startX() + (value - MIN) / (MAX - MIN) * (endX() - startX());
    }

    private float xToValue(float x) {
        float width = endX() - startX();
        if (width <= 0) {
            return MIN;
        }
        return clamp(MIN + (x - startX()) / width * (MAX - MIN));
    }

    private static float clamp(float value) {
        return Math.max(MIN, Math.min(MAX, value));
    }
}
