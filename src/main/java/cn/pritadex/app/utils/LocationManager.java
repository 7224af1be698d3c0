/*
 * Wraps a Baidu LocationClient for one-shot location requests. All of its fields are static, so
 * every instance shares one client, one internal listener and the last caller's result listener.
 * init builds the single instance, and requestLocation starts the client and asks for a fix. The
 * first non-null fix stops the client, goes to the result listener, and is saved in preferences as
 * strings.
 */
package cn.pritadex.app.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {

	public LocationManager(Context context) {
		// The context is kept statically because the listener writes preferences through it after
		// each fix.
		mContext = context;
		initLocation(context);
	}

	private static LocationManager instance;
	private static Context mContext;
	private static LocationClient mLocationClient;
	private static MyLocationListener myLocationListener;
	private static LocationResultListener resultListener;

	public interface LocationResultListener {
		public void onReceiveLocation(BDLocation location);
	}

	/**
	 * Synchronized, so concurrent first calls build only one instance. Later calls ignore their
	 * context argument.
	 */
	synchronized public static LocationManager init(Context context) {
		if (instance == null) {
			instance = new LocationManager(context);
		}
		return instance;
	}

	private void initLocation(Context context) {
		mLocationClient = new LocationClient(context);
		myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A 1000 ms scan span asks for a fix every second, but the listener stops the client after
		// the first one.
		option.setScanSpan(1000);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	public void requestLocation(LocationResultListener resultListener) {

		// Only one result listener is kept. A second request made before a fix arrives replaces
		// the first, and the first caller then receives nothing.
		LocationManager.resultListener = resultListener;
		if (mLocationClient != null) {
			if (!mLocationClient.isStarted())
				mLocationClient.start();
			mLocationClient.requestLocation();

		} else {
			initLocation(mContext);
			mLocationClient.start();
		}
	}

	private static class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(final BDLocation location) {
			if (location != null) {
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				if (mLocationClient != null)
					mLocationClient.stop();
				if (resultListener != null)
					resultListener.onReceiveLocation(location);
				
				// Values are stored as strings, for example latitude 31.2 becomes "31.2". Readers
				// must parse them back.
				PreferenceUtil.savePreference(mContext, "loc_latitude", lat + "");
				PreferenceUtil.savePreference(mContext, "loc_longitude", lng + "");
				PreferenceUtil.savePreference(mContext, "loc_address", location.getAddrStr());
				PreferenceUtil.savePreference(mContext, "loc_radius", location.getRadius() + "");
				
			}
		}
	}
}
