/*
 * Binds a list of Caller records to rows of list_call_item, each showing a short call number,
 * status text, waiting time and either a route or a voice prompt, with buttons chosen by the
 * caller's status. getView reads the caller from datas at the row's position, resets and rebuilds
 * the row's texts, drawables and visibility, then attaches new click listeners that capture that
 * caller and position. Those listeners reach the cancel and call-express services, CallDAO and the
 * dialer or SMS app. On a result they edit datas, ask the RefreshCount callback to refresh and
 * call notifyDataSetChanged to redraw.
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

public class CallAdapter extends BaseAdapter {
	/**
	 * The constructor stores the given list itself, so the removals and additions made here change
	 * the list the activity passed in.
	 */
	List<Caller> datas = null;// 用来导入数据源的
	
	boolean voiceCaller = false;
	private Context mActivity;
	
	// 构造函数
	public CallAdapter(Context context, CallListActivity.RefreshCount callback, List<Caller> orders) {
		datas = orders;
		mCallback = callback;
		mActivity = context;
		// One DAO per adapter, shared by every row's close and cancel handlers to look up a call's
		// stored CallInfo and update its state.
		mCallDao = new CallDAO(mActivity);
	}
	private CallDAO mCallDao = null;
	
	private CallListActivity.RefreshCount mCallback = null;

	@Override
	public int getCount() {
	
		// The count comes from MainActivity.gCallers while getItem and getView index datas, so
		// both lists must hold the same number of callers for every position to be valid.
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
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView close;
		Button first;
		Button second;
		TextView address;
		TextView itemNo;
		TextView pushCount;
		TextView waitTime;
		ImageView addprice;
	}

	// 在这里实现了抽象方法
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		Context context = parent.getContext();
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_call_item, null);
			holder.addprice = (ImageView) convertView
					.findViewById(R.id.img_addprice);
			holder.itemNo = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			holder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.first = (Button) convertView.findViewById(R.id.btn_first);
			holder.second = (Button) convertView.findViewById(R.id.btn_second);
			holder.pushCount = (TextView) convertView
					.findViewById(R.id.tv_pushinfo);
			holder.waitTime = (TextView) convertView
					.findViewById(R.id.tv_waittime);
			
			holder.close =  (ImageView)convertView.findViewById(R.id.btn_close);
			
			convertView.setTag(holder);

		} else {
			// 如果已经创建过了，直接复用
			holder = (ViewHolder) convertView.getTag();
		}
		// The background is reset on every bind because a recycled row may still carry the green
		// or gray background set for another caller further down.
		convertView.setBackgroundResource(R.drawable.list_item_background);
		final Caller caller = datas.get(position);
		holder.addprice.setImageResource(getAddpriceRes(caller
				.getAddprice()));
		String callid = String.valueOf(caller.getCallid());
		// Keeps only the last four digits of the call id for display; for 1234567 this gives
		// "4567", so the id needs at least four digits.
		callid = callid.substring(callid.length() - 4, callid.length());
		// Button text and visibility are reset before the status branches because a recycled row
		// may keep the buttons of another status; each branch then overrides only what its status
		// needs.
		holder.first.setVisibility(View.VISIBLE);
		holder.first.setText("取消订单");
		holder.second.setVisibility(View.GONE);
		if (caller.getStatus() == 0) {
			holder.first.setText("取消订单");
			holder.first.setCompoundDrawables(null, null, null, null);
			holder.close.setVisibility(View.GONE);
			// A push count of zero or below is shown as 1, so a new order always reads as pushed
			// to at least one person.
			int i = caller.getPushcount() > 0 ? caller.getPushcount() : 1;
			holder.pushCount.setText("订单已推送到" + i + "个业务员");
			holder.pushCount.setCompoundDrawables(null, null, null, null);
			holder.itemNo.setText("呼叫编号：" + callid);
		} else if (caller.getStatus() == 2) {
			// A pickup name longer than one character is cut to its first character plus 师傅; for
			// example, expresscode "A12" and name "王明" give "A12王师傅". Names of length 0 or 1 get
			// the generic label instead.
			if (caller.getPickuper().length() > 1) {
				holder.pushCount.setText(caller.getExpresscode()
						+ caller.getPickuper().substring(0, 1) + "师傅");
			} else {
				holder.pushCount.setText(caller.getExpresscode()
						+ "   快递师傅");
			}
			Drawable drawble = mActivity.getResources().getDrawable(
					R.drawable.ic_start_5);
			// setCompoundDrawables draws with each drawable's own bounds, so bounds are set first;
			// without them the icon would have no size.
			drawble.setBounds(0, 0, drawble.getMinimumWidth(),
					drawble.getMinimumHeight());
		
			holder.close.setVisibility(View.GONE);
			holder.pushCount.setCompoundDrawables(null, null, drawble, null);
			holder.first.setVisibility(View.VISIBLE);
			holder.first.setText("打电话");
			Drawable drawble_first = mActivity.getResources().getDrawable(
					R.drawable.btn_phone_selector);
			drawble_first.setBounds(0, 0, 48, 48);

			holder.first.setCompoundDrawables(drawble_first, null, null, null);
			holder.second.setVisibility(View.VISIBLE);
			holder.second.setText("发短信");
			Drawable drawble_second = mActivity.getResources()
					.getDrawable(R.drawable.btn_sms_selector);
			drawble_second.setBounds(0, 0, 48, 48);
			holder.second.setCompoundDrawables(drawble_second, null, null, null);
			holder.itemNo.setText("业务员已接单");
			drawble_first.setBounds(0, 0, 48, 48);
			convertView.setBackgroundResource(R.color.callbggreen);
		} else if (caller.getStatus() == 3) {
			holder.itemNo.setText("呼叫编号：" + callid);
			holder.pushCount.setText("订单已经失效");
			holder.pushCount.setCompoundDrawables(null, null, null, null);
			holder.close.setVisibility(View.VISIBLE);
			holder.first.setVisibility(View.GONE);
			holder.first.setText("重新呼叫");
			holder.first.setCompoundDrawables(null, null, null, null);
		}
		Calendar calendar = Calendar.getInstance();
		String strwaittime = "已等待"
				+ TransferUtils
						.getTimeSpan(caller.getIdatetime(), calendar.getTimeInMillis());
		holder.waitTime.setText(strwaittime);

		// Once the waiting-time text contains 小时, any caller not in status 2 is grayed and set to
		// status 3 in MainActivity.gCallers at the same position, so the next bind takes the
		// status-3 branch.
		if (strwaittime.contains("小时") && caller.getStatus() != 2) {
			convertView.setBackgroundResource(R.color.callbggray);
			holder.pushCount.setText("订单已经失效");

			MainActivity.gCallers.get(position).setStatus(3);
		}
		
		// This field is shared by all rows and reset before each row is bound, so it tells only of
		// the row bound last; the retry button reads its own caller's voice file.
		voiceCaller = false;
		if (caller.getVoicefile().length()>0) {
			voiceCaller = true;
			SpannableStringBuilder sp =new SpannableStringBuilder("语音订单");
			// The span covers indexes 0 to 4, all four characters of the label, enlarging them by
			// 1.5.
			sp.setSpan(new RelativeSizeSpan(1.5f), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.address.setText(sp);
			Drawable drawble = convertView.getResources().getDrawable(
					R.drawable.btn_listen_selector
					);
			drawble.setBounds(0, 0, drawble.getMinimumWidth(),
					drawble.getMinimumHeight());
			holder.address.setCompoundDrawables(null,  null,  drawble,  null);
			holder.address.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Plays the local recording stored in AppContext's records table under this
					// caller's call id.
					String record = AppContext.getInstance().mRecordsTable.get(caller.getCallid());
					AudioPlayer.getInstance().play(record);
				}});
			
		}else {
			SpannableStringBuilder sp =new SpannableStringBuilder("从"+caller.getSendaddress()+"发往"+caller.getReceiveaddress());
			int length0 =caller.getSendaddress().length();
			// The spans enlarge just the two addresses: the send address starts after the
			// one-character prefix and the receive address after it plus the two-character joiner.
			// For a send address "北京" of length 2, the spans are 1 to 3 and 5 to the end.
			sp.setSpan(new RelativeSizeSpan(1.5f), 1, length0+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(1.5f), length0+3, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.address.setText(sp);
			holder.address.setCompoundDrawables(null,  null,  null,  null);
			// Clearing the listener keeps a recycled row from playing another caller's recording.
			holder.address.setOnClickListener(null);
		}
		// Status 2 opens SMS and statuses 0 and 3 do nothing. Any other status places a new call.
		// On success this row's caller is removed and the response is appended at the end of the
		// list.
		holder.second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (caller.getStatus() == 2) {
					sms(caller.getPickuperphone());
				}  else if (caller.getStatus() == 0 || caller.getStatus() == 3) {
					
				} else {
					CallExpressService callExpressService = new CallExpressService();
					ServiceCallback callback = new ServiceCallback() {

						@Override
						public void response(boolean reslut, Object obj) {
							if (reslut) {
								datas.remove(caller);
								Caller newCaller = Caller.fromJson(obj.toString());
								datas.add(newCaller);
								// When the old caller had a voice file, the new caller's recording
								// path is built as LocalFilePath/<voicefile>.au and stored under
								// the new call id, so its listen button can find it.
								if(caller.getVoicefile().length()>0)
								{
									String newVoiceName = AppContext.LocalFilePath+"/"+newCaller.getVoicefile()+".au";
									AppContext.getInstance().mRecordsTable.put(newCaller.getCallid(), newVoiceName);
								}
								mCallback.refresh();
								CallAdapter.this.notifyDataSetChanged();
							}
								
						}

					};
					if (caller.getVoicefile().length() == 0)
						callExpressService.callExpress(caller,
								caller.getCallcount(), caller.getAddprice(),
								callback);
					else
						callExpressService.voiceCallExpress(caller.getVoicefile(), callback);
				}
			}

		});
		
		holder.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the stored call as state 3, removes the item at the position captured when
				// this row was bound, then refreshes the count and the list.
				long callid =  caller.getCallid();
				CallInfo info = mCallDao.Find(callid);
				info.setState(3);
				mCallDao.Update(info);
				datas.remove(position);
				mCallback.refresh();
				CallAdapter.this.notifyDataSetChanged();
			}
		});
		
		holder.first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (caller.getStatus() == 2) {
					call(caller.getPickuperphone());
				} else if (caller.getStatus() == 0) {
					// Logs a cancelorder analytics event, then sends the cancel request for this
					// call id; the handler below acts on the stored record found by that id.
					MobclickAgent.onEvent(mActivity, "cancelorder");

					CancelExpressService cancelservie = new CancelExpressService();
					final long callid =  caller.getCallid();
					cancelservie.cancel(String.valueOf(callid),
							new ServiceCallback() {
								@Override
								public void response(boolean reslut, Object obj) {
									// A successful cancel stores state 1 and a failed one stores
									// state 3. Both outcomes remove this row's caller, wherever
									// other removals have moved it.
									if (reslut) {

										CallInfo info_new = mCallDao.Find(callid);
										info_new.setState(1);
										mCallDao.Update(info_new);
										datas.remove(caller);
										mCallback.refresh();
										CallAdapter.this.notifyDataSetChanged();
									}else {
										long  callid =  caller.getCallid();
										CallInfo info = mCallDao.Find(callid);
										info.setState(3);
										mCallDao.Update(info);
										datas.remove(caller);
										mCallback.refresh();
										CallAdapter.this.notifyDataSetChanged();
									}
								}

							});
				} else if (caller.getStatus() == 3) {
					
				}else {
					// Any status other than 0, 2 and 3 opens OrderActivity with Type 1.
					Intent intent = new Intent();
					intent.setClass(mActivity, OrderActivity.class);
					intent.putExtra("Type", 1);
					mActivity.startActivity(intent);
				}
			}

		});
		return convertView;

	}

	/**
	 * Maps the add-price value to its badge: 1, 3 and 5 each have their own icon, and any other
	 * value, such as 0, 2 or a negative, gets ic0.
	 */
	private int getAddpriceRes(int i) {
		int res = R.drawable.ic0;

		switch (i) {
		case 1:
			res = R.drawable.ic1;
			break;
		case 3:
			res = R.drawable.ic3;
			break;
		case 5:
			res = R.drawable.ic5;
			break;
		default:
			res = R.drawable.ic0;
			break;
		}

		return res;
	}

	private void call(String tel) {

		// ACTION_CALL starts the call without a confirmation screen, which Android allows only
		// when the app holds the CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + tel);
		Intent it = new Intent();
		it.setAction("android.intent.action.CALL");

		it.setData(uri);
		mActivity.startActivity(it);

	}

	/**
	 * Opens an SMS composer addressed to the number with an empty sms_body.
	 */
	private void sms(String tel) {
		Uri uri = Uri.parse("smsto:" + tel);
		Intent it = new Intent();
		it.setAction("android.intent.action.SENDTO");
		it.putExtra("sms_body", "");
		it.setType("vnd.android-dir/mms-sms");
		// Intent.setData clears any type set before it, so this intent is resolved by the smsto
		// URI alone.
		it.setData(uri);
		mActivity.startActivity(it);
	}
}
