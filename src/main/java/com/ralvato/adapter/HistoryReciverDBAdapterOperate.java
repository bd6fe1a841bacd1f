/*
 * Shows the current user's addresses of kind 1. It reads them from the local AddressDAO and asks
 * AddressService for them only when the local store has none. Fetched rows are decoded, added to
 * the DAO and re-read, so the list holds the DAO's copies and their local ids. Tapping a row opens
 * a dialog that either makes it the default or deletes it. Each action updates the in-memory list
 * and the DAO, redraws, and then sends the change to the server using the server id kept in the
 * row's name. Rows are recycled through ViewHolder, whose Index tells the shared click listener
 * which address was tapped.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class HistoryReciverDBAdapterOperate extends BaseAdapter
{
	private Activity mActivity = null;
	/**
	 * Rows the list shows, read by position in getCount, getItem and getView. refresh and the
	 * server callback replace it as a whole, and the delete action removes from it in place.
	 */
	private List<Address> mRecivers = new ArrayList<Address>();
	private LayoutInflater mInflater = null;
	private AddressService addrService = null;
	private AddressDAO addressDao=null;
	
	public HistoryReciverDBAdapterOperate(Activity act)
	{
		mActivity = act;
		mInflater = LayoutInflater.from(mActivity);
		addressDao=new AddressDAO(mActivity);
		addrService=new AddressService();
		// Runs at construction, so the list is already filled from the DAO, or a server request is
		// already under way, when the adapter is handed to a view.
		refresh();
	}
	
	@Override
	public int getCount() 
	{
		return mRecivers.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return mRecivers.get(index);
	}

	@Override
	public long getItemId(int index) 
	{
		// Every row reports id 0. Rows are found by position through ViewHolder.Index instead.
		return 0;			 
	}

	public void refresh() 
	{
		// Kind 1 scoped to the logged-in user's key. A null or empty result falls through to the
		// server request below.
		mRecivers=addressDao.getData(1, AppContext.userinfo.getUserkey());
		if(mRecivers!=null&&mRecivers.size()>=1)
		{
			notifyDataSetChanged();
		}
		else
		{
			// The list is replaced only when the response parses and its result is 1. Any other
			// result, or a JSONException, leaves mRecivers as the DAO returned it.
			addrService.get(1, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);					
					
					try {
						JSONObject json=new JSONObject(content);
						int result=json.getInt("result");
						if(result==1)
						{
							String data=json.getString("data");
							Log.e("recive",data);
							mRecivers=GsonUtils.json2List(data,
									new TypeToken<List<Address>>(){});
							for(Address address:mRecivers)
							{
								// Address and area arrive encoded and are decoded before storing.
								// Bak gets a copy of the decoded address, and the user key ties
								// the row to this user in the DAO.
								address.setAddress(TransferUtils.Decode(address.getAddress()));
								address.setArea(TransferUtils.Decode(address.getArea()));
								address.setBak(address.getAddress());
								address.setKey(AppContext.userinfo.getUserkey());
								// the server-side id is kept in the name field
								address.setName(address.getID()+"");
								address.setIsdefault(address.getIsdefault());
								addressDao.Add(address);
							}
							// The list is re-read after the inserts, so each row carries the DAO's
							// id, which the dialog's update and delete actions pass to addressDao.
							mRecivers=addressDao.getData(1, AppContext.userinfo.getUserkey());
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
			holder.isDefault=(ImageView)convetView.findViewById(R.id.iv_isdefault_address);
			convetView.setTag(holder);
			
			convetView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					final int serverID;			
					// the row's current position, set on every bind, as recycled rows keep this listener
					Address comaddr=mRecivers.get(((ViewHolder) arg0.getTag()).Index);
					final int id=comaddr.getID();					
					// id is the local row id used with addressDao. serverID is the server id kept in
					// the name. An empty name gives -1, and a name that is not numeric makes
					// parseInt throw.
					serverID=Integer.parseInt(comaddr.getName().length()<=0?"-1":comaddr.getName());
					final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("发件地址");
					builder.setMessage("请选择操作类型");
					builder.setCancelable(false);
					builder.setNeutralButton("设为默认地址", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Order matters. updateOldDefault clears the previous default both in
							// memory and in the DAO. updateDefault marks only this row in memory,
							// so the DAO row is then set to "1" separately. The redraw happens
							// before the server call, so the icon moves at once whatever the
							// server answers.
							updateOldDefault();
							updateDefault(id);
							addressDao.UpdateDefault(id,"1");
							notifyDataSetChanged();
							// The response's result is parsed but does not change the list or the
							// DAO.
							addrService.update(serverID, new AsyncHttpResponseHandler(){

								@Override
								public void onFinish() 
								{
									super.onFinish();
								}

								@Override
								public void onSuccess(String content) 
								{
									super.onSuccess(content);
									try {
										JSONObject json=new JSONObject(content);
										json.getInt("result");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}									
							});
						}
					});
					builder.setNegativeButton("删除地址", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The local row goes first by DAO id. The list entry is then removed
							// by object rather than by index, so it matches even if positions have
							// shifted since the tap.
							addressDao.delete(id);
							mRecivers.remove(comaddr);
							notifyDataSetChanged();
							// serverID is -1 when the row's name was empty.
							addrService.remove(serverID,new AsyncHttpResponseHandler(){

								@Override
								public void onFinish() 
								{
									super.onFinish();
								}

								@Override
								public void onSuccess(String content) 
								{
									super.onSuccess(content);
									try {
										JSONObject json=new JSONObject(content);
										json.getInt("result");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}									
							});
						}
					});
					
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					
					final AlertDialog alert = builder.create();
					alert.show();
				}				
			});
		} else 
		{
			holder = (ViewHolder) convetView.getTag();
		}
		// Set on every bind, new or recycled, so the listener attached at inflation always reads
		// this row's current position.
		holder.Index = index;
		
		holder.Address.setText(mRecivers.get(index).getAddress());
		// Area and date are filled only when the area is non-empty, else cleared. The date is
		// divided by 1000 before formatting, so 5000 becomes 5.
		if (mRecivers.get(index).getArea().length() > 0)
		{
			holder.Area.setText(mRecivers.get(index).getArea());
			holder.Date.setText(TransferUtils.getTime(mRecivers.get(index).getDate()/1000));
		}
		else
		{
			holder.Area.setText("");
			holder.Date.setText("");
		}

		// The icon shows only when isdefault is exactly 1. INVISIBLE keeps its space, so row
		// layout does not shift between default and non-default rows.
		if(mRecivers.get(index).getIsdefault()==1)
		{
			holder.isDefault.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.isDefault.setVisibility(View.INVISIBLE);
		}
		
		return convetView;
	}
	
	/**
	 * Sets isdefault to 1 on every row whose local ID equals id and to 0 on all others. This
	 * touches memory only; the caller writes the DAO.
	 */
	private void updateDefault(int id)
	{
		for(Address addr:mRecivers)
		{
			if(addr.getID()==id)
			{				
				addr.setIsdefault(1);
			}
			else
			{
				addr.setIsdefault(0);
			}
		}
	}
	
	/**
	 * Clears every row flagged 1, both in memory and through addressDao.UpdateDefault.
	 * String.valueOf(...).equals("1") holds exactly when the flag is 1.
	 */
	private void updateOldDefault()
	{
		for(Address addr:mRecivers)
		{
			if(String.valueOf(addr.getIsdefault()).equals("1"))
			{				
				addr.setIsdefault(0);
				addressDao.UpdateDefault(addr.getID(),"0");
			}
		}
	}
	
	/**
	 * Created once per inflated row and stored with setTag, so recycled views skip the
	 * findViewById calls. Index is the row's position, set on every bind.
	 */
	private class ViewHolder
	{
		TextView Address;
		TextView Area;
		TextView Date;
		ImageView isDefault;
		int Index;
	}
}
