/*
 * Stand-in for the Baidu map SDK's GeoCoder, backed by Android's Geocoder: a reverse lookup runs
 * off the main thread and its result is delivered on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = addressOf(option.location.latitude, option.location.longitude);
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address == null
                        ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, address);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onGetReverseGeoCodeResult(result);
                    }
                });
            }
        }).start();
    }

    /** Drops the listener: a lookup still running delivers to no one. */
    public void destroy() {
        listener = null;
    }

    private static String addressOf(double latitude, double longitude) {
        try {
            // newInstance() gets no context, so the application's is used.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return LocationClient.addressOf(context, latitude, longitude);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
