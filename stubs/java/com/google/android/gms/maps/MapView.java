// Stand-in for the Maps API v2 MapView (map renderer not available): a plain view without tiles that draws its
// GoogleMap's visible markers (icon, or a dot for the default marker, and the shown info window's text) and turns
// touches into the map's events: a tap on a marker clicks it, a long press on a draggable marker drags it until
// the finger lifts, a long press elsewhere is a long click on the map at that point.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMarkerSize;
    private final GestureDetector mGestures;
    private Marker mDragged;

    public MapView(Context context) {
        super(context);
        mMarkerSize = 32 * getResources().getDisplayMetrics().density;
        mPaint.setTextSize(mMarkerSize / 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY(), false);
                // A tap away from markers does nothing here; the Maps API passes it to the map
                // click listener and hides any shown info window.
                if (marker != null)
                    mMap.clickMarker(marker);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mDragged = markerAt(e.getX(), e.getY(), true);
                if (mDragged != null)
                    mMap.dragStart(mDragged);
                else
                    mMap.longClick(mMap.fromScreen(e.getX(), e.getY()));
            }
        });
    }

    /**
     * Never null here; the Maps API's MapView.getMap() gives null until the map is ready.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragged == null)
            return mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            mMap.dragTo(mDragged, mMap.fromScreen(event.getX(), event.getY()));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mMap.dragEnd(mDragged);
            mDragged = null;
        }
        return true;
    }

    /** The topmost visible marker whose icon (drawn above its point) is under x, y. */
    private Marker markerAt(float x, float y, boolean draggableOnly) {
        for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMap.mMarkers.get(i);
            PointF p = mMap.toScreen(marker.getPosition());
            if (marker.isVisible() && (marker.isDraggable() || !draggableOnly) && Math.abs(x - p.x) <= mMarkerSize / 2
                    && y <= p.y && y >= p.y - mMarkerSize)
                return marker;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        float half = mMarkerSize / 2;
        for (Marker marker : mMap.mMarkers) {
            if (!marker.isVisible())
                continue;
            PointF p = mMap.toScreen(marker.getPosition());
            if (marker.getIcon() == null) {
                mPaint.setColor(0xFFD32F2F);
                canvas.drawCircle(p.x, p.y - half, half / 2, mPaint);
            } else {
                Drawable icon = getResources().getDrawable(marker.getIcon().getResourceId(), null);
                icon.setBounds((int) (p.x - half), (int) (p.y - mMarkerSize), (int) (p.x + half), (int) p.y);
                icon.draw(canvas);
            }
            if (marker.isInfoWindowShown()) {
                String text = marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + ": " + marker.getSnippet();
                mPaint.setColor(0xFF000000);
                canvas.drawText(String.valueOf(text), p.x, p.y - mMarkerSize - mPaint.descent(), mPaint);
            }
        }
    }
}
