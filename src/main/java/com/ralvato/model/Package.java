/*
 * Groups Goods into one package with a promised time, a price markup and a delivery date. The
 * goods list is created in the constructor and is reached only through the add, remove and count
 * methods.
 */
package com.ralvato.model;

import java.util.ArrayList;
import java.util.Date;

public class Package {
	
	public Package() {
		mGoodsList = new ArrayList<Goods>();
	}
	
	private int mPromissTime;
	
	private int mPriceMarkup;
	
	private Date mDeliveryTime;
	
	private ArrayList<Goods> mGoodsList;
	
	public int getPromissTime() {
		return mPromissTime;
	}
	
	public void setPromissTime(int promissTime) {
		mPromissTime = promissTime;
	}

	public int getPriceMarkup() {
		return mPriceMarkup;
	}

	public void setPriceMarkup(int priceMarkup) {
		mPriceMarkup = priceMarkup;
	}
	
	public Date getDeliveryTime() {
		return mDeliveryTime;
	}
	
	public void setDeliveryTime(Date deliveryTime) {
		mDeliveryTime = deliveryTime;
	}
	
	/**
	 * Goods defines no equals, so contains compares instances: the same object cannot be added
	 * twice.
	 */
	public boolean addGoods(Goods goods) {
		if (mGoodsList.contains(goods)) {
			return false;
		}
		return mGoodsList.add(goods);
	}
	
	public boolean removeGoods(Goods goods) {
		if (!mGoodsList.contains(goods)) {
			return false;
		}
		return mGoodsList.remove(goods);
	}
	
	/**
	 * Returns false instead of throwing for an index outside 0 to size minus 1; with three goods,
	 * index 3 gives false.
	 */
	public boolean removeGoods(int index) {
		if (index < 0 || index >= mGoodsList.size()) {
			return false;
		}
		mGoodsList.remove(index);
		return true;
	}
	
	public int getGoodsCount() {
		return mGoodsList.size();
	}
}
