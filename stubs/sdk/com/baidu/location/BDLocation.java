package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: one position fix. A new BDLocation has location type 0
 * (no fix); LocationClient fills the fields from the stub.location.* settings.
 */
public class BDLocation {
	int locType;
	double latitude;
	double longitude;
	float radius;
	float direction;
	double altitude;
	float speed;
	String addrStr;
	String province;
	String city;
	String district;
	String street;

	/** 161 (network fix), 66 or 61 count as a fix for the app; 0 is none. */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}

	public float getDirection() {
		return direction;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
