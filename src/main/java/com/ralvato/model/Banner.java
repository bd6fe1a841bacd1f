/*
 * Adds three image strings, each with a plain getter and setter, to the fields inherited from
 * ExpressStateInfo.
 */
package com.ralvato.model;

/**
 * 首页轮播图信息（三张图片及 isupdate、lotono、remark），由 Utils.saveBannerInfo/getBannerInfo 保存和读取。
 */
public class Banner extends ExpressStateInfo {
	private String firstImg;
	private String secondImg;
	private String thirdImg;

	public String getFirstImg() {
		return firstImg;
	}
	public void setFirstImg(String firstImg) {
		this.firstImg = firstImg;
	}
	public String getSecondImg() {
		return secondImg;
	}
	public void setSecondImg(String secondImg) {
		this.secondImg = secondImg;
	}
	public String getThirdImg() {
		return thirdImg;
	}
	public void setThirdImg(String thirdImg) {
		this.thirdImg = thirdImg;
	}
}
