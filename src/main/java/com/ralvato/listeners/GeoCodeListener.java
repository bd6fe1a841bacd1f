/*
 * Callback for Baidu geocoding results: a GeoPoint for forward lookups and address components for
 * reverse lookups.
 */
package com.ralvato.listeners;

import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface GeoCodeListener {

	public void onGeocode(GeoPoint result);
	public void onReverseGeocode(MKGeocoderAddressComponent result);
}
