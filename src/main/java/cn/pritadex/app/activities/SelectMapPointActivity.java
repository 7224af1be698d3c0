/*
 * Lets the user pick a place by long-pressing a map and returns that place's street address to the
 * caller. After the views are bound, initActivity sets the zoom, turns on the my-location layer,
 * creates the reverse geocoder and then wires the listeners. The user's own position comes from
 * saved preferences or, failing that, a fresh location request. Each long press stores the point
 * in currentPt, redraws a single marker there and starts a reverse geocode, whose callback fills
 * address and tvAddress. The confirm button returns address only when both currentPt and address
 * are set.
 */
package cn.pritadex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.utils.LocationManager;
import cn.pritadex.app.utils.PreferenceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.views.HeadView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_map_point)
public class SelectMapPointActivity extends BaseFragmentActivity implements OnGetGeoCoderResultListener {
	@ViewById
	HeadView headView;
	@ViewById
	MapView mMapView;
	@ViewById
	TextView tvAddress;

	private BaiduMap mBaiduMap;
	private LatLng currentPt;
	private GeoCoder mSearch = null;
	private String address;

	@AfterViews
	void initActivity() {
		headView.setTitle("选择饭局地点(长按地图)");
		headView.showConfirmMealMenu();
		headView.findViewById(R.id.confirmMealMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both must be set: currentPt alone is not enough, because address stays null
				// until a geocode succeeds and a failed geocode clears it again.
				if(currentPt==null||TextUtils.isEmpty(address)){
					UIHelper.toastMessage(mContext, "请选择正确的地址");
					return;
				}
				Intent data=new Intent();
				// The caller reads the result under the key "address"; the coordinates themselves
				// are not returned.
				data.putExtra("address",address);
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		});
		// 地图初始化
		mBaiduMap = mMapView.getMap();
        MapStatus mapStatus = (new MapStatus.Builder()).zoom(15).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		mBaiduMap.setMyLocationEnabled(true);

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// The geocoder must exist before initListener runs, since the long-press handler it
		// installs calls mSearch.reverseGeoCode.
		mSearch.setOnGetGeoCodeResultListener(this);

		initListener();
	}

	private void initListener() {
		String lat= PreferenceUtil.getPreferences(mContext, "loc_latitude");
		String lng=PreferenceUtil.getPreferences(mContext,"loc_longitude");
		// A saved position is used straight away, with no location request; only when both keys
		// are non-empty, otherwise a fresh fix is requested.
		if(!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(lng)){
			showMyLocation(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)));
		}else{
			LocationManager.init(mContext).requestLocation(new LocationManager.LocationResultListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// mMapView is set to null in onDestroy, so a fix that arrives after the screen
					// closes is dropped here.
					if (location == null || mMapView == null)
						return;
					showMyLocation(new LatLng(location.getLatitude(),location.getLongitude()));
				}
			});
		}
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {

			}
		});
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {
				currentPt = latLng;
				updateMapState();
			}
		});
	}

	private boolean isFirstLoc = true;

	/**
	 * Moves the my-location dot to latLng on every call, but pans the camera only on the first
	 * call, so later fixes don't pull the map away from where the user is looking.
	 */
	private void showMyLocation(LatLng latLng) {
		if (latLng == null || mMapView == null)
			return;
		MyLocationData locData = new MyLocationData.Builder().latitude(
				latLng.latitude).longitude(latLng.longitude)
				.build();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setMyLocationData(locData);
		if (isFirstLoc) {
			isFirstLoc = false;
			MapStatusUpdate msu = MapStatusUpdateFactory
					.newLatLng(latLng);
			mBaiduMap.animateMapStatus(msu);
		}
	}

	private void updateMapState() {
		if (currentPt == null) {
			return;
		}

		// Clearing all overlays first keeps only one marker on the map, the one for the newest
		// long press.
		mBaiduMap.clear();
		OverlayOptions marker = new MarkerOptions().position(currentPt)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding));
		mBaiduMap.addOverlay(marker);

		// 地图移动最中心
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(currentPt);
		mBaiduMap.setMapStatus(msu);
		// The lookup is asynchronous and its answer arrives in onGetReverseGeoCodeResult, so until
		// then address may still belong to the previous point.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(currentPt));
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		 mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// This null is what the location callback and showMyLocation check to ignore fixes that
		// arrive late.
		mMapView = null;
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure, the earlier point's address is dropped, so confirm asks for a point again.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			address = null;
			tvAddress.setText("");
			UIHelper.toastMessage(mContext, "抱歉，未能找到结果");
		}
		else{
			// On success the new address replaces any earlier one, is shown under the map and is
			// repeated as a toast.
			address=result.getAddress();
			tvAddress.setText(address);
			UIHelper.toastMessage(mContext,address);
		}
	}
}
