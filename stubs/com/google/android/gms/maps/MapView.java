// Stand-in for Google Maps' MapView (play-services-maps): a plain View that holds one GoogleMap,
// draws a plain surface with the map's markers at their places, turns taps into the map's clicks,
// and keeps the camera across saved state.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    private static final String KEY_LATITUDE = "MapView.latitude";
    private static final String KEY_LONGITUDE = "MapView.longitude";
    private static final String KEY_ZOOM = "MapView.zoom";

    private final GoogleMap mMap = new GoogleMap(this);
    private final SparseArray<Drawable> mIcons = new SparseArray<>();
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX;
    private float mDownY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(170, 211, 223));
        mMarkerPaint.setColor(Color.rgb(204, 51, 51));
        setClickable(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(KEY_LATITUDE), savedInstanceState.getDouble(KEY_LONGITUDE)),
                    savedInstanceState.getFloat(KEY_ZOOM))));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDouble(KEY_LATITUDE, camera.target.latitude);
        outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    // The plain surface loads nothing and runs nothing in the background, so the lifecycle calls
    // below have nothing to start, stop or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** The map is ready at once; the callback runs on the main thread, after this call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    private Drawable getIcon(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        int id = marker.getIcon().getResourceId();
        Drawable icon = mIcons.get(id);
        if (icon == null) {
            icon = ContextCompat.getDrawable(getContext(), id);
            mIcons.put(id, icon);
        }
        return icon;
    }

    /** Where a marker is drawn: its icon stands on its point, centred; at least touchRadius around. */
    Rect getMarkerBounds(Marker marker, Projection projection, int minHalfSize) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Drawable icon = getIcon(marker);
        int halfWidth = Math.max(minHalfSize, icon != null ? icon.getIntrinsicWidth() / 2 : 0);
        int height = Math.max(2 * minHalfSize, icon != null ? icon.getIntrinsicHeight() : 0);
        return new Rect(point.x - halfWidth, point.y - height, point.x + halfWidth, point.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        int dotRadius = Math.round(6 * getResources().getDisplayMetrics().density);
        for (Marker marker : mMap.getMarkers()) {
            Drawable icon = getIcon(marker);
            if (icon != null && icon.getIntrinsicWidth() > 0) {
                icon.setBounds(getMarkerBounds(marker, projection, 0));
                icon.draw(canvas);
            } else {
                Point point = projection.toScreenLocation(marker.getPosition());
                // A marker with no icon, or an icon with no intrinsic width, is drawn as a red dot
                // resting on its point, not as Google Maps' default pin.
                canvas.drawCircle(point.x, point.y - dotRadius, dotRadius, mMarkerPaint);
            }
        }
    }

    /**
     * Only a tap with little movement does anything here: unlike Google Maps, dragging or pinching
     * never moves or zooms the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    mMap.onTap(Math.round(event.getX()), Math.round(event.getY()), slop);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
