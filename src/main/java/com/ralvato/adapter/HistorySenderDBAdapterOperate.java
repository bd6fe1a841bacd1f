/*
 * Lists the signed-in user's sender addresses and lets each row be made the default or deleted.
 * refresh fills mSenderAddress from AddressDAO. Only when that comes back null or empty does it
 * fetch the list from AddressService, store each entry locally and reload from the DAO, so the
 * rows shown are always read from local storage. A row click opens a dialog whose actions change
 * the in-memory list and the local database first and redraw, then send the matching request to
 * the server with the ID parsed from the row's Name.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class HistorySenderDBAdapterOperate extends BaseAdapter {
	
	private Activity mActivity = null;
	/**
	 * Replaced wholesale by refresh and changed in place by the dialog actions, updateOldDefault
	 * and updateDefault; getCount and getView read it by position.
	 */
	private List<Address> mSenderAddress = new ArrayList<Address>();
	private LayoutInflater mInflater = null;
	private AddressService addrService;
	private AddressDAO  addressDao;
	/**
	 * AppContext.userinfo must already be set, because the constructor ends with refresh, which
	 * reads its user key.
	 */
	public HistorySenderDBAdapterOperate(Activity act){
		this.mActivity = act;
		mInflater = LayoutInflater.from(mActivity);
		addressDao = new AddressDAO(mActivity);
		addrService = new AddressService();
		refresh();
	}
	
	public int getCount() {
		return mSenderAddress.size();
	}
	
	public Object getItem(int index) {
		return mSenderAddress.get(index);
	}
	
	/**
	 * Every row reports id 0; the adapter finds rows by position and by Address IDs, not by this
	 * value.
	 */
	public long getItemId(int index) {
		return 0;
	}
	
	/**
	 * The same value 2 is passed to both the DAO query and the server request.
	 */
	public void refresh(){
		mSenderAddress =addressDao.getData(2, AppContext.userinfo.getUserkey());
		
		if (mSenderAddress==null || mSenderAddress.size()<1) {
			
			// The request is asynchronous, so refresh returns at once; the list is filled and
			// redrawn only when the callback sees result 1.
			addrService.get(2,new AsyncHttpResponseHandler() {


				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json = new JSONObject(content);
						int result = json.getInt("result");
						// Any other result value leaves the list as the DAO returned it.
						if (result == 1) {
							String jsonValue = json.getString("data");
							mSenderAddress = GsonUtils.json2List(jsonValue,
									new TypeToken<List<Address>>(){});
							
							for(Address address : mSenderAddress){
								// Address and area arrive encoded and are decoded before storage;
								// Bak then keeps a copy of the decoded address.
								address.setAddress(TransferUtils.Decode(address.getAddress()));
								address.setArea(TransferUtils.Decode(address.getArea()));
								address.setBak(address.getAddress());
								// Stamping the current user key makes each stored row match the
								// user filter of the reload below.
								address.setKey(AppContext.userinfo.getUserkey());
								// Name carries the server ID as text. The click handler parses it
								// back into serverID for the server update and remove calls.
								address.setName(address.getID()+"");
								address.setIsdefault(address.getIsdefault());
								addressDao.Add(address);
							}
						
							// Reloading replaces the parsed list with the rows as stored, the same
							// source the non-empty path uses.
							mSenderAddress =addressDao.getData(2, AppContext.userinfo.getUserkey());
							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// A malformed response is only printed; the list keeps whatever was last
						// assigned to it.
						e.printStackTrace();
					}
				};
			});
				
		}else notifyDataSetChanged();
	}
	
	/**
	 * Inflates a row or reuses a recycled one; the ViewHolder spares findViewById calls on reuse.
	 */
	public View getView(final int index, View convetView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convetView == null) {
					
					convetView = mInflater.inflate(R.layout.list_history_item,
							null);

					holder = new ViewHolder();
				

					holder.Area = (TextView) convetView.findViewById(R.id.tv_area);
					holder.Address = (TextView) convetView.findViewById(R.id.tv_history_address);
					holder.Date = (TextView) convetView.findViewById(R.id.tv_date);
					holder.isDefault=(ImageView) convetView.findViewById(R.id.iv_isdefault_address);
					convetView.setTag(holder);
				} else {
					holder = (ViewHolder) convetView.getTag();

				}
				// set on every call so recycled rows act on their current position
				convetView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Read at click time from the current list, so the entry reflects edits
						// made since the row was bound.
						final Address comaddr = mSenderAddress.get(index);
						final int id = comaddr.getID();
						int temp = -1;
						// An empty Name gives serverID -1. A non-numeric Name makes parseInt throw
						// NumberFormatException.
						if (comaddr.getName().length() > 0) {
							temp = Integer.parseInt(comaddr.getName());
						}
						final int serverID = temp;

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						builder.setTitle("发件地址");
						builder.setMessage("请选择操作类型");
						builder.setCancelable(false);

						builder.setNeutralButton(
								"设为默认地址",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Order matters: updateOldDefault clears previous defaults
										// in memory and in the DAO, updateDefault sets only the
										// chosen entry to 1 in memory, and then the DAO row is
										// marked "1". The redraw follows before the server
										// answers.
										updateOldDefault();
										updateDefault(id);
										addressDao.UpdateDefault(id, "1");
										notifyDataSetChanged();
										// The server update is sent after the local change, and
										// its outcome never undoes it; a response without a
										// numeric result key is caught and printed.
										addrService.update(serverID,new AsyncHttpResponseHandler() {

											public void onFinish() {
												super.onFinish();
											}

											@Override
											public void onSuccess(
													String content) {
												super.onSuccess(content);
												try {
													JSONObject json = new JSONObject(
															content);
													json.getInt("result");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});

									}
								});
						builder.setNegativeButton(
								"删除地址",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The local row is deleted by local ID and removed from
										// the list by position. The server is asked to remove
										// serverID, the server ID, not id.
										addressDao.delete(id);
										// Removing by position shifts later entries down;
										// notifyDataSetChanged rebinds the rows so their listeners
										// capture the new positions.
										mSenderAddress.remove(index);
										notifyDataSetChanged();

										addrService.remove(serverID,
												new AsyncHttpResponseHandler() {

													public void onFinish() {
														super.onFinish();
													}

													@Override
													public void onSuccess(
															String content) {
														super.onSuccess(content);
														try {
															JSONObject json = new JSONObject(
																	content);
															json.getInt("result");
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
									}
								});
						builder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Cancel only closes the dialog; nothing has been changed
										// at this point.
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();

					}
				});
				holder.Address.setText(mSenderAddress.get(index).getAddress());
				if (mSenderAddress.get(index).getArea().length() > 0) {
					holder.Area.setText(mSenderAddress.get(index).getArea());
					// getDate is divided by 1000 with integer division before
					// TransferUtils.getTime formats it; for example, 1700 becomes 1.
					holder.Date.setText(TransferUtils.getTime(mSenderAddress.get(index).getDate()/1000));
				} else {
					// a recycled row must not keep the area and date of the address it showed before
					holder.Area.setText("");
					holder.Date.setText("");
				}
				// INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
				// not they are the default.
				if(mSenderAddress.get(index).getIsdefault() == 1)
				{
					holder.isDefault.setVisibility(View.VISIBLE);
					
				}else
				{
					holder.isDefault.setVisibility(View.INVISIBLE);
				}
		return convetView;
	}

	/**
	 * Sets isdefault to 1 on every entry whose ID equals id and to 0 on all others; with no match,
	 * no entry is default. Only memory changes here, and the caller writes the DAO.
	 */
	private void updateDefault(int id){
		for(Address addr : mSenderAddress) {
			if(addr.getID() == id) {
				addr.setIsdefault(1);
			} else {
				addr.setIsdefault(0);
			}
		}
	}
	
	/**
	 * For each entry flagged 1, clears the flag in memory and writes "0" to the DAO, so the
	 * database loses its old default before a new one is set.
	 */
	private void updateOldDefault(){
		
		for(Address addr : mSenderAddress)
		{
			if(String.valueOf(addr.getIsdefault()).equals("1")){
				addr.setIsdefault(0);
				addressDao.UpdateDefault(addr.getID(), "0");
			}
		}
	}

	/**
	 * Holds a row's views, looked up once when the row is inflated and stored as the row's tag.
	 */
	private class ViewHolder {
		private TextView Address;
		private TextView Area;
		private TextView Date;
		private ImageView isDefault;
	}
	
}
