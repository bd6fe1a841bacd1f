/*
 * Places courier pickup orders with the server. voiceCallExpress builds a request from a voice
 * file value and the current location, while the public callExpress builds one from a Caller's
 * typed details. Both convert coordinates with TransferUtils.CoordTransfer, stamp send and update
 * times with the same millisecond value, and pass the params to the private callExpress, which
 * GETs "call/express" and reports through ServiceCallback. After a successful order the chosen
 * courier and company held in AppContext are cleared.
 */
package com.ralvato.service;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.model.Caller;
import com.ralvato.utils.GeoPoint;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.TransferUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CallExpressService {
	private RequestParams params = null;
	public void voiceCallExpress(String voicefile,final ServiceCallback callback){
		long date = System.currentTimeMillis();
		AppContext.getInstance().log(CallExpressService.class, "进入语音呼叫服务");
		params = new RequestParams(); //编辑params数组
		params.put("key", AppContext.userkey);
		params.put("calltype", String.valueOf(AppContext.callType));
		params.put("usercode", AppContext.userinfo.getUsercode());
		params.put("voicefile", voicefile);
		params.put("senderphone", AppContext.userinfo.getCellphone());
		BDLocation location = AppContext.getInstance().getCurrentLoction();
		// Without a current location no request is sent: a toast reports the failure and the
		// callback is never called.
		if(location != null){
			//坐标转换
			GeoPoint gp=TransferUtils.CoordTransfer(location.getLongitude(),location.getLatitude());
			String lng=String.valueOf(gp.getLon());
			String lat=String.valueOf(gp.getLat());
			params.put("calllat",lat);
			params.put("calllng",lng);
			try {
				if (location.getAddrStr() != null){ 
					// The address is URL-encoded as UTF-8 before it is added, and omitted entirely
					// when the fix has no address string.
					String sendaddress = URLEncoder.encode(location.getAddrStr(), "UTF-8");
					params.put("sendaddress", sendaddress); //定位地址编码转换
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("idatetime",String.valueOf(date)); //发单时间
			params.put("updatetime",String.valueOf(date)); //更新时间
			// An empty AppContext.sendExpressCode means no company was picked, so the fixed code
			// "YT" is sent instead.
			if(!AppContext.sendExpressCode.equals("")){  //指定快递公司
				params.put("express",AppContext.sendExpressCode);
			}else{  //未指定快递公司
				params.put("express","YT");
			}
			
			// A non-empty courier key sends pushtype 1 with pushto set to that key; otherwise,
			// e.g. sendCourierKey "", only pushtype=0 is sent.
			if(!AppContext.sendCourierKey.equals("")){ //指定快递小哥
				params.put("pushtype","1");
				params.put("pushto",AppContext.sendCourierKey);
			}else{
				params.put("pushtype","0");
			}
			Log.e("callparam", params.toString());
			callExpress(params, callback);//调用呼叫服务
		}else{
			AppContext.showToast("订单提交失败！");
		}
	}
	public void callExpress(Caller caller,int count,int addprice,final ServiceCallback callback){
		long date = System.currentTimeMillis();
		AppContext.getInstance().log(CallExpressService.class, "进入文字下单呼叫服务");
		params = new RequestParams(); //编辑params
		params.put("key", AppContext.userkey);
		params.put("calltype", String.valueOf(AppContext.callType));
		params.put("usercode", AppContext.userinfo.getUsercode());
		params.put("goodsdesc", TransferUtils.Encode(caller.getGoodsdesc()));
		params.put("idatetime",String.valueOf(date));
		params.put("updatetime",String.valueOf(date));
		
		// CoordTransfer takes longitude first; the converted pair is sent both as call and as send
		// coordinates.
		GeoPoint gp=TransferUtils.CoordTransfer(caller.getCalllng(),caller.getCalllat()); //坐标转换
		String lng=String.valueOf(gp.getLon());
		String lat=String.valueOf(gp.getLat());
		params.put("calllat",lat);
		params.put("calllng",lng);
		
		params.put("senderphone", caller.getSenderphone());
		params.put("sendlat", lat);
		params.put("sendlng", lng);
		try {
			String sendaddress = URLEncoder.encode(caller.getSendaddress(), "UTF-8");
			params.put("sendaddress", sendaddress); //取货地址编码转换
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The express code must not be null here, and an empty code leaves the express parameter
		// out instead of using a default.
		if(!caller.getExpresscode().equals("")){
			params.put("express",caller.getExpresscode());
		}
		params.put("packagecount", String.valueOf(count)); //件数
		params.put("addprice", String.valueOf(addprice)); //加价
		// Unlike the voice path, no pushtype at all is sent when no courier key is given.
		if(caller.getCourierkey()!=null&&!caller.getCourierkey().equals("")){ //指定快递小哥
			params.put("pushtype","1");
			params.put("pushto",caller.getCourierkey());
		}
		// Sender, receiver and region details are added only when non-null, so empty strings are
		// still sent.
		if(caller.getSendName()!=null){
			params.put("sendername",caller.getSendName());
		}
		if(caller.getReceiveaddress()!=null){
			params.put("receiveaddress",caller.getReceiveaddress());
		}
		if(caller.getReceiveName()!=null){
			params.put("receivename",caller.getReceiveName());
		}
		if(caller.getReceivePhone()!=null){
			params.put("receivephone",caller.getReceivePhone());
		}
		if(caller.getSendprovince()!=null){
			params.put("sendprovince",caller.getSendprovince());
		}
		if (caller.getSendcity()!=null) {
			params.put("sendcity", caller.getSendcity());
		}
		if (caller.getSenddistrict()!=null) {
			params.put("senddistrict", caller.getSenddistrict());
		}
		callExpress(params, callback);
		
	}
	
	private void callExpress(RequestParams params, final ServiceCallback callback){
		HttpRestClient.get("call/express", params,  new AsyncHttpResponseHandler(){

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("System.out",content);
				try {
					JSONObject json = new JSONObject(content);
					String result = json.getString("result");
					Log.e("System.out",content);
					// Only result "1" counts as success: the callback gets the data object and the
					// AppContext selections are reset so the next order is not aimed at the same
					// courier or company. Any other result passes the error value with false.
					if(result.equals("1")){  //下单成功
						callback.response(true, json.getJSONObject("data"));
						AppContext.sendCourierKey = ""; //重置指定小哥key为空
						AppContext.sendExpressCode = ""; //重置指定快递公司Code为空
						AppContext.getInstance().log(CallExpressService.class, "呼叫成功："+content);
					}else{  //下单失败
						callback.response(false, json.get("error"));
						AppContext.getInstance().log(CallExpressService.class, "呼叫失败："+content);
					}
				} catch (JSONException e) {
					// Content that is not JSON or lacks result leaves the callback uncalled.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Network failures report false with the exception text rather than the response
				// body.
				callback.response(false, error.toString());
				AppContext.getInstance().log(CallExpressService.class, "呼叫失败："+content);
			}
			
		});
	}
}
