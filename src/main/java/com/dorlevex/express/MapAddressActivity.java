/*
 * Shows a map on which a tap is reverse-geocoded and marked with a pin, and hands the found
 * address back to the screen that opened it. A map tap calls mSearch.reverseGeocode, and its
 * result arrives in onGetAddrResult. That callback stores the text in addressInfo, rebuilds every
 * overlay and creates the popup view and PopupOverlay that AddressOverlay.ShowPop later fills when
 * the pin is tapped. Tapping the popup finishes the activity with the address as the
 * "SenderAddress" extra. Location fixes from the app-wide listener reach the my-location overlay
 * only on the first fix or after the locate button sets isRequstLoc.
 */
package com.dorlevex.express;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;

/**
 * Map screen; the search callback and the nested AddressOverlay share addressInfo,
 * mDetailedAddressView and mDetailedAddressOverlay.
 */
public class MapAddressActivity extends Activity implements View.OnClickListener {

	Button mBtnReverseGeoCode = null;
	Button mBtnGeoCode = null;
	MapView mMapView = null;
	BDLocationListener listener = null;

	MKSearch mSearch = null;
	private String addressInfo;
	private View mDetailedAddressView = null;
	private PopupOverlay mDetailedAddressOverlay = null;
	/**
	 * Y offset handed to showPopup for the address popup.
	 */
	private static int YOFFSET = 85;
	private MapController mMapController = null;
	private MyLocationOverlay myLocationOverlay = null;
	/**
	 * Together with isRequstLoc, this gates onReceiveLocation so that only the first fix, or the
	 * first fix after a btn_loc press, is pushed to the overlay.
	 */
	private boolean isFirstLocated = true;
	private boolean isRequstLoc = false;
	private GeoPoint mGeoPoint = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the map manager that mSearch.init needs later in this method.
		AppContext app = (AppContext)this.getApplication();
		setContentView(R.layout.pp_geocoder_activity);
		// Runs after setContentView, because init looks up btn_back in the inflated layout.
		init();
		setTitle("地理编码功能");
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapView.getController().enableClick(true);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(18);
		double cLat = 39.945;
		double cLon = 116.404;
		// GeoPoint takes integer microdegrees, so 39.945 becomes 39945000 and 116.404 becomes
		// 116404000.
		GeoPoint p = new GeoPoint((int) (cLat * 1E6), (int) (cLon * 1E6));
		mMapController.setCenter(p);

		// 点击地图时反查该坐标的地址
		mMapView.regMapTouchListner(new MKMapTouchListener() {
			
			public void onMapLongClick(GeoPoint arg0) {
				
			}
			
			public void onMapDoubleClick(GeoPoint arg0) {
				
			}
			
			// mSearch is assigned further down in onCreate, before the activity can receive
			// touches.
			public void onMapClick(GeoPoint gp) {
				mSearch.reverseGeocode(gp);
			}
		});
		myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
	
		// 初始化搜索模块，注册事件监听
		mSearch = new MKSearch();
		mSearch.init(app.getMapManager(), new MKSearchListener() {
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			// Handles both lookup kinds: type 0 comes from an address-to-point search and type 1
			// from reverseGeocode.
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// On a nonzero error only a toast is shown, and the previous marker and address
				// stay as they were.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(MapAddressActivity.this, str,
							Toast.LENGTH_LONG).show();
					return;
				}
				mMapView.getController().animateTo(res.geoPt);
				if (res.type == 0) {
					// 地理编码：通过地址检索坐标点
					String strInfo = String.format("纬度：%f 经度：%f",
							res.geoPt.getLatitudeE6() / 1e6,
							res.geoPt.getLongitudeE6() / 1e6);
					Toast.makeText(MapAddressActivity.this, strInfo,
							Toast.LENGTH_LONG).show();
				}
				if (res.type == 1) {
					// 反地理编码：通过坐标点检索详细地址
					String strAddr = res.strAddr;
					// ShowPop displays this value, and the popup click returns it to the caller.
					addressInfo = res.strAddr;
					if(mDetailedAddressOverlay!=null){
						// Hides any popup still showing for the previous point before its overlay
						// is replaced below.
						mDetailedAddressOverlay.hidePop();
					}
				}
				// Clearing removes the old pin and also the location overlay, so a fresh location
				// overlay is added again. It gets data only when the next fix passes the gate in
				// onReceiveLocation.
				mMapView.getOverlays().clear();
				myLocationOverlay = new MyLocationOverlay(mMapView);
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
				mMapView.getOverlays().add(myLocationOverlay);
				//添加图标
				AddressOverlay itemOverlay = new AddressOverlay(null, mMapView);
				OverlayItem item = new OverlayItem(res.geoPt, "", null);
				Drawable marker = getResources().getDrawable(R.drawable.pp_ic_map_mark);
				// Gives the drawable its natural size as bounds so the marker is drawn at that
				// size.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
				item.setMarker(marker);
				itemOverlay.addItem(item);

				// The popup view and overlay are rebuilt for every result, and ShowPop reads these
				// fields when the pin is tapped.
				mDetailedAddressView = getLayoutInflater().inflate(
						R.layout.pp_pop_detailed_address, null);
				mDetailedAddressOverlay = new PopupOverlay(mMapView,
						new PopupClickListener() {
							public void onClickedPopup(int arg0) {
								Intent intent = new Intent();
								intent.putExtra("SenderAddress",addressInfo);
								// The result code is the caller's "FromUIID" extra, or -1 if it
								// was not sent. The caller can use it to tell which of its views
								// started this screen.
								int resultCode = getIntent().getIntExtra("FromUIID",-1);
								setResult(resultCode,intent);
								finish();
							}
						});
				mMapView.getOverlays().add(itemOverlay);
				// Redraws the map so the new pin and overlays appear.
				mMapView.refresh();
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}
		});
		listener = new BDLocationListener() {

			public void onReceivePoi(BDLocation loc) {
			}

			public void onReceiveLocation(BDLocation loc) {
				// Copies position, accuracy radius and bearing from the fix into the overlay's
				// data format.
				LocationData locData = new LocationData();
				locData.latitude = loc.getLatitude();
				locData.longitude = loc.getLongitude();
				// 如果不显示定位精度圈，将accuracy赋值为0即可
				locData.accuracy = loc.getRadius();
				// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
				locData.direction = loc.getDerect();
				// 更新定位数据
				if (isFirstLocated || isRequstLoc) {
					myLocationOverlay.setData(locData);
					isFirstLocated = false;
					isRequstLoc = false;
					mMapView.refresh();
				}
			}
		};
		// The listener is registered on the application, and onDestroy unregisters it.
		com.ralvato.expressmail.AppContext.getInstance().registAppLocationListener(listener);
		findViewById(R.id.btn_loc).setOnClickListener(this);
	}
	
	/**
	 * Holds the single pin added in onGetAddrResult, and a tap on that pin opens the address
	 * popup.
	 */
	class AddressOverlay extends ItemizedOverlay<OverlayItem> {

		public AddressOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		/**
		 * Returning true marks the tap as handled. A null item returns false.
		 */
		protected boolean onTap(int index) {
			OverlayItem item = getItem(index);
			if (item == null) {
				return false;
			}
			// Items created here carry an empty snippet, so the key is "".
			String key = item.getSnippet();
			ShowPop(key,item.getPoint());
			return true;
		}

		/**
		 * Writes the latest addressInfo into the popup view, shows the popup at the pin and pans
		 * the map there.
		 */
		private void ShowPop(String key, GeoPoint pt) {
			TextView address = (TextView) mDetailedAddressView.findViewById(R.id.address);
			address.setText(addressInfo);
			mDetailedAddressOverlay.showPopup(mDetailedAddressView, pt, YOFFSET);
			mMapController.animateTo(pt);
		}

	}
	
	private void init(){
		ImageView btnback = (ImageView) findViewById(R.id.btn_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Releases the map and the search module and detaches the app-wide location listener so it no
	 * longer receives fixes.
	 */
	protected void onDestroy() {
		mMapView.destroy();
		mSearch.destory();
		com.ralvato.expressmail.AppContext.getInstance().unregistAppLocationListener(listener);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Asks the app for a new fix and sets the flag that lets that fix through to the overlay.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_loc:
			com.ralvato.expressmail.AppContext.getInstance().requestLocation();
			isRequstLoc = true;
			break;
		}
		
	}
	

}
