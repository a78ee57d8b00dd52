// Stand-in for the Google Maps SDK (the renderer, Google Play services, is absent here): markers, camera and listeners live in memory.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** A blank view holding one GoogleMap; a tap (down then up close by, soon after) goes to the map. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private float downX;
    private float downY;
    private long downTime = -1;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8E4DC);
    }

    /** Answers later on the main looper, as the real map does once it is loaded. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                boolean tap = downTime >= 0
                        && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()
                        && Math.hypot(event.getX() - downX, event.getY() - downY)
                                <= ViewConfiguration.get(getContext()).getScaledTouchSlop();
                downTime = -1;
                if (tap) {
                    map.onTap(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                downTime = -1;
                break;
            default:
                break;
        }
        return true;
    }
}
