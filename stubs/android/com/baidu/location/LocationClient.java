/*
 * Stand-in for the Baidu location SDK's LocationClient, backed by the device itself: a fix is the
 * last known location of Android's LocationManager, its address looked up with Android's Geocoder
 * off the main thread, and delivered once to the listener on the main thread while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;
    private LocationClientOption option;
    private boolean started;
    private boolean pending;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is kept but never read, so scanSpan brings no repeated fixes; the SDK repeats
     * them at a scanSpan of 1000 ms or more.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        if (!pending)
            fix();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started && !pending)
            fix();
    }

    private void fix() {
        final Location location = lastKnownLocation();
        // With no known location there is no callback here, whereas the SDK still calls back with
        // a failed fix.
        if (location == null)
            return;
        pending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The coordinates are Android's unchanged and are not converted to the option's
                // coordinate type as the SDK does.
                final BDLocation result = new BDLocation(location.getLatitude(), location.getLongitude(),
                        addressOf(context, location.getLatitude(), location.getLongitude()), location.getAccuracy());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending = false;
                        if (started && listener != null)
                            listener.onReceiveLocation(result);
                    }
                });
            }
        }).start();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null)
                return location;
        }
        return null;
    }

    /** The address lines Android's Geocoder gives for a point, or null; the map stand-in's GeoCoder uses it too. */
    @SuppressWarnings("deprecation")
    public static String addressOf(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty())
                return null;
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                text.append(i == 0 ? "" : " ").append(address.getAddressLine(i));
            return text.length() == 0 ? null : text.toString();
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
