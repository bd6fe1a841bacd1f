/*
 * Immutable coordinate pair in degrees; the constructor takes longitude before latitude.
 */
package com.ralvato.utils;

/**
 * 经纬度坐标（度），由 TransferUtils.CoordTransfer 返回。
 */
public class GeoPoint {
	private double lon;
	private double lat;

	public GeoPoint(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
}
