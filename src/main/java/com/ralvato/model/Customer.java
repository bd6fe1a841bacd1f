/*
 * Customer contact details plus an optional Baidu location. toJsonXML and fromJsonXML round-trip
 * only the name, phone and address under the keys Name, PhoneNumber and Address; the location is
 * never part of that JSON.
 */
package com.ralvato.model;

import com.baidu.location.BDLocation;
import com.ralvato.utils.InfoCheckUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {
	private String mName = "";
	private String mTelphone = "";
	private BDLocation mCurrentLocation;
	private String mAddress = "";

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getTelphone() {
		return mTelphone;
	}

	/**
	 * Ignores a number that fails InfoCheckUtils.isCellphoneNoCorrect without any signal and keeps
	 * the previous value, which starts as ""; Driver throws in the same case.
	 */
	public void setTelphone(String telphone) {
		if (InfoCheckUtils.isCellphoneNoCorrect(telphone))
			this.mTelphone = telphone;
	}

	public BDLocation getCurrentLocation() {
		return mCurrentLocation;
	}

	public void setCurrentLocation(BDLocation currentLocation) {

		this.mCurrentLocation = currentLocation;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public String toJsonXML() {
		JSONObject json = new JSONObject();
		try {
			json.put("Name", this.mName);
			json.put("PhoneNumber", this.mTelphone);
			json.put("Address", this.mAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * Bypasses the phone check in setTelphone. Fields are assigned in order, so if "Address" is
	 * missing, name and phone are already replaced while the address keeps its old value; the
	 * error is only printed, not thrown.
	 */
	public void fromJsonXML(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			this.mName = json.getString("Name");
			this.mTelphone = json.getString("PhoneNumber");
			this.mAddress = json.getString("Address");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		
	}

}
