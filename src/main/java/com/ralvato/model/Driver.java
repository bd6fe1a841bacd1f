/*
 * Driver profile: identity, licence number, driving years, score, level, order count, password,
 * the ExpressCompany the driver belongs to, a Baidu location and an ID card photo. Only the phone
 * setter checks its input; every other accessor stores and returns values unchanged. All fields
 * start as null or 0 until set, and no constructor or JSON conversion is defined here.
 */
package com.ralvato.model;

import android.graphics.Bitmap;

import com.baidu.location.BDLocation;
import com.ralvato.utils.InfoCheckUtils;

public class Driver {
	private String mID;
	private String mName;
	private int mDriveYears;
	private int mOrderCount;
	private int mScore;// 司机积分
	private int mLevel;// 司机级别
	private String mDrivingLicenseNo;
	private String mTelphoneNumber;
	private String mPassword;// 司机密码
	private ExpressCompany mExpressCompany;
	private BDLocation mCurrentLocation;
	/**
	 * The ID card photo is kept as a decoded Android Bitmap in memory rather than as a file path.
	 */
	private Bitmap mIDcardPhone;
	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public int getScore() {
		return mScore;
	}

	public void setScore(int score) {
		this.mScore = score;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		this.mLevel = level;
	}

	public int getOrderCount() {
		return mOrderCount;
	}

	public void setOrderCount(int orderCount) {
		this.mOrderCount = orderCount;
	}

	public ExpressCompany getExpressCompany() {
		return mExpressCompany;
	}

	public void setExpressCompany(ExpressCompany expressCompany) {
		this.mExpressCompany = expressCompany;
	}

	public String getTelphoneNumber() {
		return mTelphoneNumber;
	}

	/**
	 * Throws IllegalArgumentException, whose message says the phone number is wrong, when
	 * InfoCheckUtils rejects the number. The stored number is then left unchanged, so it stays
	 * null until a valid one is set. Unlike Customer.setTelphone, callers must handle the
	 * exception.
	 */
	public void setTelphoneNumber(String telphoneNumber)
			throws IllegalArgumentException {
		if (InfoCheckUtils.isCellphoneNoCorrect(telphoneNumber))
			this.mTelphoneNumber = telphoneNumber;
		else
			throw new IllegalArgumentException("错误的手机号");
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public BDLocation getCurrentLocation() {
		return mCurrentLocation;
	}

	public void setCurrentLocation(BDLocation currentLocation) {
		this.mCurrentLocation = currentLocation;
	}

	public String getID() {
		return mID;
	}

	public void setID(String iD) {
		this.mID = iD;
	}

	public int getDriveYears() {
		return mDriveYears;
	}

	public void setDriveYears(int driveYears) {
		this.mDriveYears = driveYears;
	}

	public String getDrivingLicenseNo() {
		return mDrivingLicenseNo;
	}

	public void setDrivingLicenseNo(String drivingLicenseNo) {
		this.mDrivingLicenseNo = drivingLicenseNo;
	}

	public Bitmap getIDcardPhone() {
		return mIDcardPhone;
	}

	public void setIDcardPhone(Bitmap iDcardPhone) {
		this.mIDcardPhone = iDcardPhone;
	}
	
	

}
