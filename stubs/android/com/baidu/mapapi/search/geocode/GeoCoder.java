/*
 * Stand-in for the Baidu map SDK's GeoCoder, backed by Android's Geocoder: a reverse lookup runs
 * off the main thread and its result is delivered on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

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

    @SuppressWarnings("deprecation")
    private static String addressOf(double latitude, double longitude) {
        try {
            // newInstance() gets no context, so the application's is used.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty())
                return null;
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                text.append(i == 0 ? "" : " ").append(address.getAddressLine(i));
            return text.length() == 0 ? null : text.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
