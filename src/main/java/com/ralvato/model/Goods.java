package com.ralvato.model;

// 物品
public class Goods {
	private String mDescription;
	private Customer mSender;// 寄件人
	private Customer mReceiver;// 收件人
	
	// 商品重量
    private String mWeight;
    
    // 商品体积
    private String mVolume;
    
    // 快递单号
    private String mExpressCode;    
    
    // 物流信息
    private String mLogisticsInfo;
    
    private String mExpress;
	public String getmExpress() {
		return mExpress;
	}
	public void setmExpress(String mExpress) {
		this.mExpress = mExpress;
	}
	public Goods() {
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String description) {
    	try {
    		mDescription = new String(description.getBytes(), "utf-8");
    	} catch (Exception e) {
    	}
	}
	
	/**
	 * 寄件人
	 * @return
	 */
	public Customer getSender() {
		return mSender;
	}
	
	/**
	 * 寄件人
	 * @param sender
	 */
	public void setSender(Customer sender) {
		this.mSender = sender;
	}
	
	/**
	 * 收件人
	 * @return
	 */
	public Customer getReceiver() {
		return mReceiver;
	}
	
	/**
	 * 收件人
	 * @param receiver
	 */
	public void setReceiver(Customer receiver) {
		this.mReceiver = receiver;
	}
	
	/**
	 * 收件人
	 * @return
	 */
	public Customer getConsignee() {
		return mReceiver;
	}
	
	/**
	 * 收件人
	 * @param consignee
	 */
	public void setConsignee(Customer consignee) {
		this.mReceiver = consignee;
	}

	/**
	 * 商品重量
	 * @return
	 */
	public String getWeight() {
		return mWeight;
	}
	
	/**
	 * 商品重量
	 * @param weight
	 */
	public void setWeight(String weight) {
		this.mWeight = weight;
	}

	/**
	 * 商品体积
	 * @return
	 */
	public String getVolume() {
		return mVolume;
	}
	
	/**
	 * 商品体积
	 * @param volume
	 */
	public void setVolume(String volume) {
		this.mVolume = volume;
	}
	
	/**
	 * 快递单号
	 * @return
	 */
	public String getExpressCode() {
		return mExpressCode;
	}

	/**
	 * 快递单号
	 * @param expressCode
	 */
	public void setExpressCode(String expressCode) {
		this.mExpressCode = expressCode;
	}


	/**
	 * 物流信息
	 * @return
	 */
	public String getLogisticsInfo() {
		return mLogisticsInfo;
	}
	
	/**
	 * 物流信息
	 * @param logisticsInfo
	 */
	public void setLogisticsInfo(String logisticsInfo) {
		this.mLogisticsInfo = logisticsInfo;
	}
}
