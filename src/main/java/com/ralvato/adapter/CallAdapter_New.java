/*
 * Binds each Caller in the list to a call-list row whose text, buttons and background depend on
 * its status: 0 is waiting for a courier and offers cancel, 2 has been accepted and offers call
 * and SMS, and 3 has expired and offers a close icon. Click handlers run the cancel or re-send
 * services, update the stored CallInfo through CallDAO and change the shared list. They then call
 * the RefreshCount callback and notifyDataSetChanged so the screen and its count redraw. The row
 * count comes from MainActivity.gCallers while rows are bound from the constructor's list, so the
 * two are expected to hold the same callers in the same order.
 */
package com.ralvato.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.audio.AudioPlayer;
import com.ralvato.dao.CallDAO;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.CallListActivity;
import com.ralvato.expressmail.MainActivity;
import com.ralvato.expressmail.OrderActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.CallInfo;
import com.ralvato.model.Caller;
import com.ralvato.service.CallExpressService;
import com.ralvato.service.CancelExpressService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.utils.TransferUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAdapter_New extends BaseAdapter {
	
	/**
	 * Context used for resources, for the DAO and for starting the phone, SMS and order screens.
	 */
	private Context mActivity;
	/**
	 * Kept by reference, so the removals and additions done in the click callbacks change the
	 * caller's own list.
	 */
	List<Caller> datas = null;
	/**
	 * A single field overwritten on every getView call, so it holds the value from the last row
	 * bound, not necessarily the clicked row; the second button reads its own caller's voice file.
	 */
	boolean voiceCaller = false;
	private CallDAO mCallDao = null;
	/**
	 * Called after every change to the list so the owning screen can update its count.
	 */
	private CallListActivity.RefreshCount mCallback = null;
	
	/**
	 * Holds a row's child views once they are found; it is stored as the row's tag so recycled
	 * rows skip the lookups.
	 */
	class ViewHolder
	{
		TextView address;
		TextView itemNo;
		Button first;
		Button second;
		TextView pushCount;
		TextView waitTime;
		ImageView addprice;
		ImageView close;
	}
	
	

	/**
	 * The DAO is built once here and shared by every row's close and cancel handlers.
	 */
	public CallAdapter_New(Context context,CallListActivity.RefreshCount callback,List<Caller> orders)
	{
		this.datas = orders;
		this.mCallback = callback;
		this.mActivity = context;
		mCallDao = new CallDAO(mActivity);
	}

	@Override
	public int getCount() {
		// Counts MainActivity.gCallers, not datas, while getView indexes datas with the same
		// position.
		return MainActivity.gCallers.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every bind resets the parts that differ between statuses, because a recycled row still
	 * carries the previous caller's texts, visibility, drawables and listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Context context = parent.getContext();
		
		ViewHolder holder;
		if(null == convertView)
		{
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_call_item, null);
			holder.addprice = (ImageView) convertView.findViewById(R.id.img_addprice);
			holder.itemNo = (TextView) convertView.findViewById(R.id.tv_order_number);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.first = (Button) convertView.findViewById(R.id.btn_first);
			holder.second = (Button) convertView.findViewById(R.id.btn_second);
			holder.pushCount = (TextView) convertView.findViewById(R.id.tv_pushinfo);
			holder.waitTime = (TextView) convertView.findViewById(R.id.tv_waittime);
			holder.close = (ImageView) convertView.findViewById(R.id.btn_close);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Restores the default background, since an earlier bind may have left the green accepted
		// colour or the gray expired colour.
		convertView.setBackgroundResource(R.drawable.list_item_background);
		final Caller caller = datas.get(position);
		holder.addprice.setImageResource(getAddpriceRes(caller.getAddprice()));
		String callid = String.valueOf(caller.getCallid());
		// Only the last four digits are shown, e.g. call id 51234 gives "1234"; the id needs at
		// least four digits, or substring gets a negative start and throws.
		callid  = callid.substring(callid.length()-4, callid.length());
		// Defaults for every row are a visible cancel button and a hidden SMS button; a status
		// other than 0, 2 or 3 keeps these.
		holder.first.setVisibility(View.VISIBLE);
		holder.first.setText("取消订单");
		holder.second.setVisibility(View.GONE);
		if(caller.getStatus() == 0)
		{
			holder.first.setText("取消订单");
			holder.first.setCompoundDrawables(null, null, null, null);
			holder.close.setVisibility(View.GONE);
			try {
				// A type of "1" shows how many couriers received the push, and any other type
				// shows the JSON's tips text. If parsing fails, only the stack trace is printed
				// and the push text keeps its previous value.
				JSONObject json = new JSONObject(caller.getCallJson());
				if(json.getString("type").equals("1"))
				{
					int i = 1;
					
					// A push count of zero or less still shows one courier, e.g. 0 gives
					// "订单已推送到1个业务员".
					if(caller.getPushcount() > 0)
						i = caller.getPushcount();
					
					holder.pushCount.setText("订单已推送到" + i + "个业务员");
					
				}else{
					holder.pushCount.setText(""+json.getString("tips"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			holder.pushCount.setCompoundDrawables(null, null, null, null);
			holder.itemNo.setText("呼叫编号：" + callid);
		}else if(caller.getStatus() == 2)
		{
			// A name longer than one character shows the express code, the name's first character
			// and 师傅; a one-character or empty name shows a generic courier label instead.
			if(caller.getPickuper().length() > 1)
				holder.pushCount.setText(caller.getExpresscode()+caller.getPickuper().substring(0, 1) + "师傅");
			else
				holder.pushCount.setText(caller.getExpresscode()+"   快递师傅");
			
			final Drawable drawble = mActivity.getResources().getDrawable(R.drawable.ic_start_5);
			// Bounds must be set for setCompoundDrawables to draw the drawable; here they come
			// from its minimum size.
			drawble.setBounds(0, 0, drawble.getMinimumWidth(), drawble.getMinimumHeight());
			holder.close.setVisibility(View.GONE);
			holder.pushCount.setCompoundDrawables(null, null, drawble, null);
			//业务员已接单
			holder.first.setVisibility(View.VISIBLE);
			holder.first.setText("打电话");
			Drawable drawble_first = mActivity.getResources().getDrawable(R.drawable.btn_phone_selector);
			// Fixed 48 by 48 pixel bounds, the same as for the SMS icon below.
			drawble_first.setBounds(0, 0, 48, 48);
			holder.first.setCompoundDrawables(drawble_first, null, null, null);
			holder.second.setVisibility(View.VISIBLE);
			holder.second.setText("发短信");
			Drawable drawble_second = mActivity.getResources().getDrawable(R.drawable.btn_sms_selector);
			drawble_second.setBounds(0, 0, 48, 48);
			holder.second.setCompoundDrawables(drawble_second, null, null, null);
		
			holder.itemNo.setText("业务员已接单");
			drawble_first.setBounds(0, 0, 48, 48);
			
			// Replaces the default background set earlier, so accepted rows are green.
			convertView.setBackgroundResource(R.color.callbggreen);
			
		}else if(caller.getStatus() == 3)
		{
			holder.itemNo.setText("呼叫编号：" + callid);
			holder.pushCount.setText("订单已经失效");
			holder.pushCount.setCompoundDrawables(null, null, null, null);
			holder.close.setVisibility(View.VISIBLE);
			// The first button is hidden for expired rows, so only the close icon acts on them.
			holder.first.setVisibility(View.GONE);
			holder.first.setText("重新呼叫");
			holder.first.setCompoundDrawables(null, null, null, null);
			
		}
		
		Calendar calendar = Calendar.getInstance();
		// The wait runs from the caller's idatetime to the current time, as formatted by
		// TransferUtils.getTimeSpan.
		String strwaittime = "已等待" + TransferUtils.getTimeSpan(caller.getIdatetime(),calendar.getTimeInMillis());
		
		holder.waitTime.setText(strwaittime);
		
		// A wait text that mentions hours marks any row not yet accepted as expired: it gets the
		// gray background, the expired text, and status 3 written into MainActivity.gCallers at
		// this position. The buttons bound for the earlier status are left as they are in this
		// pass.
		if(strwaittime.contains("小时") && (caller.getStatus() != 2))
		{
			convertView.setBackgroundResource(R.color.callbggray);
			holder.pushCount.setText("订单已经失效");
			MainActivity.gCallers.get(position).setStatus(3);
			
		}
		
		voiceCaller = false;  //重置
		
		// A non-empty voice file makes this a voice order, so the address area shows an enlarged
		// label and a listen icon instead of the route.
		if( caller.getVoicefile().length() > 0)
		{
			voiceCaller = true;
			
			SpannableStringBuilder sp = new SpannableStringBuilder("语音订单");
			// The span from 0 to 4 covers all four characters of the label.
			sp.setSpan(new RelativeSizeSpan(1.5f), 0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			holder.address.setText(sp);
			
			Drawable drawable = convertView.getResources().getDrawable(R.drawable.btn_listen_selector);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			
			holder.address.setCompoundDrawables(null, null, drawable, null);
			
			holder.address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The recording path is looked up by call id in AppContext's records table;
					// the re-send handler below also adds paths to this table.
					String record = AppContext.getInstance().mRecordsTable.get(caller.getCallid());
					
					AudioPlayer.getInstance().play(record);
					
				}
			});
			
		}else
		{
			SpannableStringBuilder sp = new SpannableStringBuilder("从" + caller.getSendaddress() + "发往" + caller.getReceiveaddress());
			int length0 = caller.getSendaddress().length();
			// The send address starts after the one-character "从" and the receive address after
			// the two-character "发往", and both are enlarged 1.5x. For example, a send address of
			// length 2 spans 1 to 3 and the receive address starts at 5.
			sp.setSpan(new RelativeSizeSpan(1.5f), 1,length0 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(1.5f), length0 + 3,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
			holder.address.setText(sp);
			
			holder.address.setCompoundDrawables(null, null, null, null);
			// Clears any listener that a recycled voice row may still carry.
			holder.address.setOnClickListener(null);
		}
		
		// Status 2 opens an SMS to the courier and a status other than 0, 2 or 3 re-sends the
		// call; statuses 0 and 3 do nothing.
		holder.second.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				if(caller.getStatus() == 2)
				{
					//发短信
					sms(caller.getPickuperphone());
					
				}else if(caller.getStatus() != 0 && caller.getStatus() != 3)
				{
					

					// Re-send path: a successful result replaces this caller with a new one built
					// from the response.
					CallExpressService callExpressService = new CallExpressService();
					ServiceCallback callback = new ServiceCallback()
					{
						@Override
						public void response(boolean reslut,Object obj) {
							
							if(reslut)
							{
								// On success the old row's caller is removed and its replacement
								// is appended at the end, so the row's position changes.
								datas.remove(caller);
								
								Caller newCaller = Caller.fromJson(obj.toString());

								datas.add(newCaller);
								
								// For a voice call, the new caller's recording path is built as
								// LocalFilePath + "/" + voicefile + ".au" and stored under its new
								// call id so playback can find it.
								if(caller.getVoicefile().length() > 0)
								{
									String newVoiceName = AppContext.LocalFilePath + "/" + newCaller.getVoicefile() + ".au";
									AppContext.getInstance().mRecordsTable.put(newCaller.getCallid(), newVoiceName);
								
								}
								
								mCallback.refresh();
								notifyDataSetChanged();
							}
						}
					};
					// A text call is re-sent with its call count and added price; a voice call is
					// re-sent with only its voice file name.
					if(caller.getVoicefile().length() == 0)
						callExpressService.callExpress(caller,caller.getCallcount(),caller.getAddprice(), callback);
					else
						callExpressService.voiceCallExpress(caller.getVoicefile(),callback);
				
				}
				
			}});
		
		// Marks the stored record as state 3, then removes the entry at the position captured when
		// this row was bound.
		holder.close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				long callid = caller.getCallid();
				
				CallInfo info = mCallDao.Find(callid);
				info.setState(3);
				mCallDao.Update(info);
				datas.remove(position);
				mCallback.refresh();
				notifyDataSetChanged();
			}});
		
		// Status 2 dials the courier and status 0 cancels the call; any other status except 3
		// opens OrderActivity with Type 1 for a new order.
		holder.first.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				if(caller.getStatus() == 2)
				{
					//打电话
					call(caller.getPickuperphone());
					
				}else if(caller.getStatus() == 0)
				{
					//取消订单
					MobclickAgent.onEvent(mActivity, "cancelorder");
				
					// The cancel is logged as the "cancelorder" analytics event before the service
					// is called.
					CancelExpressService cancelservie = new CancelExpressService();
					// The id is captured here so the success branch of the callback can find the
					// stored record.
					final long callid = caller.getCallid();
					cancelservie.cancel(String.valueOf(callid), new ServiceCallback()
					{

						@Override
						public void response(boolean reslut, Object obj) {
							
							// Success stores state 1 and failure stores state 3. Either way the
							// row's caller is removed, wherever other removals have moved it.
							if(reslut == true)
							{
								CallInfo info = mCallDao.Find(callid);
								info.setState(1);
								mCallDao.Update(info);
								
								datas.remove(caller);
								mCallback.refresh();
								notifyDataSetChanged();
								
							}else
							{
								long callid = caller.getCallid();
								CallInfo info = mCallDao.Find(callid);
								info.setState(3);
								mCallDao.Update(info);
								datas.remove(caller);
								mCallback.refresh();
								notifyDataSetChanged();
							}
							
						}});
				}else if(caller.getStatus() != 3)
				{
					//再来一单的逻辑
					
					Intent it = new Intent();
					it.setClass(mActivity, OrderActivity.class);
					it.putExtra("Type", 1);
					mActivity.startActivity(it);
				}
				
				
			}});
		
		return convertView;
	}
	
	/**
	 * Maps the added price to its badge: 1, 3 and 5 each have their own image, and any other
	 * value, e.g. 2 or 0, shows ic0.
	 */
	private int getAddpriceRes(int value)
	{
		int res = R.drawable.ic0;
		
		switch(value)
		{
		case 1:
			res = R.drawable.ic1;
			break;
		case 3:
			res = R.drawable.ic3;
			break;
		case 5:
			res = R.drawable.ic5;
			break;
		}
		
		return res;
	}

   
    /**
     * Uses android.intent.action.CALL, which places the call at once instead of opening the
     * dialer, so the app needs the CALL_PHONE permission.
     */
    private void call(String tel)
    {
    	Uri uri = Uri.parse("tel:" + tel);
		Intent it = new Intent();
		it.setAction("android.intent.action.CALL");
		it.setData(uri);
		mActivity.startActivity(it);
    }
    
    /**
     * Opens the messaging app addressed to tel with an empty message body.
     */
    private void sms(String tel)
    {
    	Uri uri = Uri.parse("smsto:"+tel);  
        Intent it = new Intent();
        it.setAction(Intent.ACTION_SENDTO);
        it.putExtra("sms_body", "");
        it.setType("vnd.android-dir/mms-sms");  
        it.setData(uri);  
        mActivity.startActivity(it);
    }
	
}
