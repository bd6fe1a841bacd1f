package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK: the phone's positioning. start() and requestLocation()
 * each deliver one fix (type 161) to the registered listeners on the main thread. Where the phone
 * is comes from the Java system properties stub.location.lat, .lng, .addr, .province, .city,
 * .district and .street (default: Beijing, 东长安街).
 */
public class LocationClient {
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		requestLocation();
	}

	public void requestLocation() {
		mHandler.post(new Runnable() {
			public void run() {
				BDLocation loc = currentFix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners))
					l.onReceiveLocation(loc);
			}
		});
	}

	/**
	 * The fix the phone reports now, read from the stub.location.* system properties.
	 */
	public static BDLocation currentFix() {
		BDLocation loc = new BDLocation();
		loc.locType = 161;
		loc.latitude = Double.parseDouble(System.getProperty("stub.location.lat", "39.915"));
		loc.longitude = Double.parseDouble(System.getProperty("stub.location.lng", "116.404"));
		loc.radius = 40f;
		loc.province = System.getProperty("stub.location.province", "北京市");
		loc.city = System.getProperty("stub.location.city", "北京市");
		loc.district = System.getProperty("stub.location.district", "东城区");
		loc.street = System.getProperty("stub.location.street", "东长安街");
		loc.addrStr = System.getProperty("stub.location.addr", loc.province
				+ (loc.city.equals(loc.province) ? "" : loc.city) + loc.district + loc.street);
		return loc;
	}
}
