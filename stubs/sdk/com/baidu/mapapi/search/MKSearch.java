package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK: the geocoder. Each request is answered on the main thread with
 * the address and point of the stand-in phone's position (LocationClient.currentFix(), i.e. the
 * stub.location.* settings).
 */
public class MKSearch {
	private MKSearchListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
	}

	/** Answers type 0 with the current location's point. */
	public void geocode(String addr, String city) {
		BDLocation loc = LocationClient.currentFix();
		answer(0, new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6)), loc);
	}

	/** Answers type 1 with pt and the current location's address. */
	public void reverseGeocode(GeoPoint pt) {
		answer(1, pt, LocationClient.currentFix());
	}

	private void answer(int type, GeoPoint pt, BDLocation loc) {
		final MKAddrInfo info = new MKAddrInfo();
		info.type = type;
		info.geoPt = pt;
		info.strAddr = loc.getAddrStr();
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.province = loc.getProvince();
		info.addressComponents.city = loc.getCity();
		info.addressComponents.district = loc.getDistrict();
		info.addressComponents.street = loc.getStreet();
		info.addressComponents.streetNumber = "";
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onGetAddrResult(info, 0);
			}
		});
	}

	/** After this, pending and later requests get no answer. */
	public void destory() {
		mListener = null;
	}
}
