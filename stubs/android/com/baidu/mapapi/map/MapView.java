/*
 * Stand-in for the Baidu map SDK's MapView: a plain view over one BaiduMap that draws a plain
 * background with the markers and the user's position as dots. Touches go to the map's touch
 * listener; a long press reports the pressed point, worked out from the centre and zoom with a
 * simple scale of 360 / (256 * 2^zoom) degrees per pixel, y going south.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDE9E1);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.longClickListener != null)
                    map.longClickListener.onMapLongClick(toLatLng(e.getX(), e.getY()));
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, as are onResume and onDestroy; the SDK's MapView pauses, resumes and frees its
     * map engine in these calls.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null)
            map.touchListener.onTouch(event);
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 6 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.RED);
        for (OverlayOptions overlay : map.overlays) {
            if (overlay instanceof MarkerOptions && ((MarkerOptions) overlay).position != null)
                drawDot(canvas, ((MarkerOptions) overlay).position.latitude, ((MarkerOptions) overlay).position.longitude, radius);
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            paint.setColor(Color.BLUE);
            drawDot(canvas, map.myLocationData.latitude, map.myLocationData.longitude, radius);
        }
    }

    private void drawDot(Canvas canvas, double latitude, double longitude, float radius) {
        MapStatus status = map.getMapStatus();
        double degrees = degreesPerPixel(status.zoom);
        float x = (float) (getWidth() / 2f + (longitude - status.target.longitude) / degrees);
        float y = (float) (getHeight() / 2f - (latitude - status.target.latitude) / degrees);
        canvas.drawCircle(x, y, radius, paint);
    }

    private LatLng toLatLng(float x, float y) {
        MapStatus status = map.getMapStatus();
        double degrees = degreesPerPixel(status.zoom);
        return new LatLng(status.target.latitude - (y - getHeight() / 2f) * degrees,
                status.target.longitude + (x - getWidth() / 2f) * degrees);
    }

    /**
     * Latitude and longitude share this one scale, unlike the SDK's Mercator map, where a degree
     * of latitude spans more pixels farther from the equator.
     */
    private static double degreesPerPixel(float zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }
}
