package com.ralvato.expressmail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvato.service.AddLocationService;
import com.ralvato.service.GetNearByUserService;

/**
 * Each alarm broadcast starts a location upload through AddLocationService and a search for
 * nearby couriers through GetNearByUserService.
 */
public class AlarmReceiver extends BroadcastReceiver{
	private AddLocationService mAddLocSerice;
	private GetNearByUserService mGetNearByUserService;
	
	public AlarmReceiver(){
		mAddLocSerice=new AddLocationService();
		mGetNearByUserService=new GetNearByUserService();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//开始上传定位信息
		mAddLocSerice.addLocation();
		mGetNearByUserService.findAround();
	}
}
