/*
 * Lists the current user's addresses of kind 2 from the local AddressDAO. AddressService is asked
 * for them only when the local store has none; fetched rows are decoded, added to the DAO and
 * re-read. Tapping a row returns its address to the calling activity as a result and finishes that
 * activity. Long-pressing a row asks for confirmation and then deletes it from the DAO and the
 * list, with no server request. Rows are recycled through ViewHolder, whose Index tells the shared
 * listeners which address was touched.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.AddressDAO;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.ralvato.model.Address;
import com.ralvato.service.AddressService;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.TransferUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistorySenderDBAdapter extends BaseAdapter
{
	private Activity mActivity = null;
	private List<Address> mSenderAddress = new ArrayList<Address>();
	private LayoutInflater mInflater = null;
	private AddressService addrService = null;
	private AddressDAO addressDao=null;

	public HistorySenderDBAdapter(Activity act)
	{
		mActivity = act;
		mInflater = LayoutInflater.from(mActivity);
		addressDao=new AddressDAO(mActivity);
		addrService=new AddressService();
		refresh();
	}

	@Override
	public int getCount() 
	{
		return mSenderAddress.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return mSenderAddress.get(index);
	}

	@Override
	public long getItemId(int index) 
	{
		// Every row reports id 0. Listeners find rows by ViewHolder.Index instead.
		return 0;			 
	}

	public void refresh() 
	{
		// Kind 2 scoped to the logged-in user's key. A null or empty result falls through to the
		// server request.
		mSenderAddress=addressDao.getData(2, AppContext.userinfo.getUserkey());
		if(mSenderAddress!=null&&mSenderAddress.size()>=1)
		{
			notifyDataSetChanged();
		}
		else
		{
			// Decoded addresses are stored in the DAO, and the rows are re-read from it, so getID() on
			// these rows is the local id that the delete below uses.
			addrService.get(2, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);					
					
					try {
						JSONObject json=new JSONObject(content);
						int result=json.getInt("result");
						// The list is replaced only when result is 1. Otherwise, or on a
						// JSONException, mSenderAddress stays as the DAO returned it.
						if(result==1)
						{
							String data=json.getString("data");
							Log.e("send",data);
							mSenderAddress= GsonUtils.json2List(data,
									new TypeToken<List<Address>>(){});
							
							for(Address address:mSenderAddress)
							{
								// Address and area arrive encoded and are decoded before storing.
								// Bak copies the decoded address, and the user key ties the row to
								// this user in the DAO.
								address.setAddress(TransferUtils.Decode(address.getAddress()));
								address.setArea(TransferUtils.Decode(address.getArea()));
								address.setBak(address.getAddress());
								address.setKey(AppContext.userinfo.getUserkey());
								// the server-side id is kept in the name field
								address.setName(address.getID()+"");
								address.setIsdefault(address.getIsdefault());
								addressDao.Add(address);
							}
							mSenderAddress=addressDao.getData(2, AppContext.userinfo.getUserkey());
							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}						
			});
		}
       
	}

	@Override
	public View getView(final int index, View convetView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if (convetView == null) 
		{
			convetView = mInflater.inflate(R.layout.list_history_item, null);
			holder = new ViewHolder();
			holder.Area = (TextView) convetView.findViewById(R.id.tv_area);
			holder.Address = (TextView) convetView.findViewById(R.id.tv_history_address);
			holder.Date = (TextView) convetView.findViewById(R.id.tv_date);
			convetView.setTag(holder);
			
			convetView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// the row's current position, set on every bind, as recycled rows keep this listener
					int index = ((ViewHolder) v.getTag()).Index;
					Intent intent = new Intent();
					intent.putExtra("Address",mSenderAddress.get(index).getAddress());
					// The result code is the caller's FromUIID extra, or -1 when the caller did
					// not set it.
					int reslut = mActivity.getIntent().getIntExtra("FromUIID", -1);
					mActivity.setResult(reslut,intent);
					mActivity.finish();
				}				
			});
			
			convetView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(final View v) 
				{
					// Highlights the row while the dialog is open. Both buttons clear the
					// highlight again.
					v.setBackgroundResource(R.drawable.list_item_background_pressed);
					// Captured at long-press time and used later by the confirm button.
					final int index = ((ViewHolder) v.getTag()).Index;
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("删除历史地址");
					builder.setMessage("是否删除历史地址?");
					builder.setCancelable(false);
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The row is deleted from the DAO by its local ID, then removed from
							// the list by position.
							addressDao.delete(mSenderAddress.get(index).getID());
							mSenderAddress.remove(index);
							notifyDataSetChanged();
							v.setBackgroundDrawable(null);
						}
					});
					
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							v.setBackgroundDrawable(null);
							dialog.cancel();
						}
					});
					
					builder.create().show();
					
					return true;
				}				
			});
		} else 
		{
			holder = (ViewHolder) convetView.getTag();
		}
		// Set on every bind, new or recycled, so the listeners attached at inflation always read
		// this row's current position.
		holder.Index = index;
		
		holder.Address.setText(mSenderAddress.get(index).getAddress());
		if (mSenderAddress.get(index).getArea().length() > 0)
		{
			holder.Area.setText(mSenderAddress.get(index).getArea());
			// getDate is divided by 1000 before TransferUtils.getTime formats it. Area and time
			// are left blank when the area is empty.
			holder.Date.setText(TransferUtils.getTime(mSenderAddress.get(index).getDate()/1000));
		}
		else
		{
			holder.Area.setText("");
			holder.Date.setText("");
		}

		return convetView;
	}
	
	private class ViewHolder
	{
		TextView Address;
		TextView Area;
		TextView Date;
		int Index;
	}
}
