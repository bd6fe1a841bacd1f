/*
 * Shows the user's receiver addresses from a local database through AddressDAO, using the same row
 * layout, tap and long-press handling as the preference-based list. refresh first asks the DAO for
 * rows matching 1 and the current user key. Only when that returns nothing does it request the
 * list from AddressService, decode and store each address locally, and read the rows back. Tapping
 * a row returns its address to the calling activity, and a long press offers to delete the row
 * from the database and the list.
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

public class HistoryReciverDBAdapter extends BaseAdapter {
	private Activity mActivity = null;
	/**
	 * Starts empty and is replaced by refresh with either the DAO's list or, briefly, the list
	 * built from the server response.
	 */
	private List<Address> mRecivers = new ArrayList<Address>();
	private LayoutInflater mInflater = null;

	private AddressDAO addressDao;
	private AddressService addrService;

	private class ViewHolder {
		TextView Area;
		TextView Address;
		TextView Date;
	}

	public HistoryReciverDBAdapter(Activity act) {

		mActivity = act;
		mInflater = LayoutInflater.from(mActivity);
		addressDao = new AddressDAO(mActivity);
		addrService = new AddressService();

		refresh();
	}

	@Override
	public int getCount() {
		return mRecivers.size();
	}

	@Override
	public Object getItem(int index) {
		return mRecivers.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	// 本地无收件地址时从服务器获取并存入本地
	public void refresh() {
		// Reads the local rows synchronously on the calling thread. The server request below runs
		// only for a null or empty result, so a user with stored addresses does not trigger one.
		mRecivers = addressDao.getData(1,
				AppContext.userinfo.getUserkey());
		if (mRecivers == null || mRecivers.size() < 1) {
			addrService.get(1, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json = new JSONObject(content);
						// Rows are stored only when the response's result field is 1. Any other
						// value, or a response that fails to parse as JSON, leaves mRecivers as
						// the DAO returned it and nothing is redrawn.
						if (json.getInt("result") == 1) {
							String data = json.getString("data");
							Log.e("recive", data);
							mRecivers = GsonUtils.json2List(data,
									new TypeToken<List<Address>>() {
									});
							// Each server address is decoded, tagged with the user key, named by
							// its ID and stored locally; the rows are then re-read from the DAO,
							// so their IDs are the local ones the delete below uses.
							for (Address address : mRecivers) {

								address.setAddress(TransferUtils
										.Decode(address.getAddress()));
								address.setArea(TransferUtils.Decode(address
										.getArea()));
								address.setBak(address.getAddress());
								address.setKey(AppContext.userinfo.getUserkey());
								address.setName(String.valueOf(address.getID()));
								address.setIsdefault(address.getIsdefault());

								addressDao.Add(address);
							}
							mRecivers = addressDao.getData(1,
									AppContext.userinfo.getUserkey());

							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			// Local rows were found, so the list is redrawn at once without a request.
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int index, View convetView, ViewGroup parent) {
		ViewHolder holder;

		if (convetView == null) {
			convetView = mInflater.inflate(R.layout.list_history_item, null);
			holder = new ViewHolder();

			holder.Area = (TextView) convetView.findViewById(R.id.tv_area);
			holder.Address = (TextView) convetView
					.findViewById(R.id.tv_history_address);
			holder.Date = (TextView) convetView.findViewById(R.id.tv_date);

			convetView.setTag(holder);
		} else {
			holder = (ViewHolder) convetView.getTag();
		}

		// 每次绑定时重设监听器，使复用的视图对应当前位置
		convetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Address", mRecivers.get(index)
						.getAddress());

				// The result code is the caller's "FromUIID" extra, or -1 when absent. Unlike the
				// preference-based list, selecting an address writes nothing back.
				int reslut = mActivity.getIntent().getIntExtra("FromUIID",
						-1);
				mActivity.setResult(reslut, intent);

				mActivity.finish();
			}
		});

		convetView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View view) {
				// Long press paints the pressed background, which both dialog buttons clear again.
				// setCancelable(false) keeps the dialog open until one of its buttons is used.
				view.setBackgroundResource(R.drawable.list_item_background_pressed);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mActivity);
				builder.setTitle("删除历史地址");
				builder.setMessage("是否删除历史地址?");
				builder.setCancelable(false);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes from the database first, then removes the entry at this
								// index and redraws. index is the position captured when the row
								// was last bound, which is why the listener is reset on every
								// bind.
								addressDao.delete(mRecivers.get(index)
										.getID());
								mRecivers.remove(index);

								notifyDataSetChanged();
								view.setBackgroundDrawable(null);
							}
						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								view.setBackgroundDrawable(null);
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		});

		holder.Address.setText(mRecivers.get(index).getAddress());
		// Area and date are set only when Area is non-empty, else cleared. The date is divided by
		// 1000 before formatting, e.g. 1500000000000 becomes 1500000000.
		if (mRecivers.get(index).getArea().length() > 0) {
			holder.Area.setText(mRecivers.get(index).getArea());
			holder.Date.setText(TransferUtils.getTime(mRecivers.get(index)
					.getDate() / 1000L));
		} else {
			holder.Area.setText("");
			holder.Date.setText("");
		}

		return convetView;
	}
}
