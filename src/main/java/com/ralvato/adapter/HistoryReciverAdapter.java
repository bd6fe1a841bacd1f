/*
 * Shows saved receiver addresses from the "HistoryReciver" preferences store, where each value is
 * normally "area,address,date". The constructor calls refresh, which loads and sorts the entries
 * in a background AsyncTask and swaps them into mRecivers on the UI thread, so the list stays
 * empty until that task finishes. Tapping a row returns its address to the calling activity and
 * rewrites its entry with the current time. A long press offers to delete the entry from both the
 * store and the list.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.utils.TransferUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class HistoryReciverAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private ArrayList<ReciverAddress> mRecivers = new ArrayList<ReciverAddress>();
	private LayoutInflater mInflater = null;

	/**
	 * key is the preference key the entry was read under, which the delete needs later. The other
	 * fields come from splitting the stored value and default to empty strings.
	 */
	private static class ReciverAddress {
		private String key = "";
		private String Area = "";
		private String Address = "";
		private String Date = "";
	}

	private class ViewHolder {
		TextView Area;
		TextView Address;
		TextView Date;
	}

	public HistoryReciverAdapter(Activity act) {

		mActivity = act;
		mInflater = LayoutInflater.from(mActivity);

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

	public void refresh() {
		ReadDataTask readTask = new ReadDataTask(this);
		readTask.execute();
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
				intent.putExtra("Address", mRecivers.get(index).Address);

				// The result code is the caller's "FromUIID" extra, or -1 when the starting intent
				// lacks it.
				int reslut = mActivity.getIntent().getIntExtra("FromUIID",
						-1);
				mActivity.setResult(reslut, intent);

				// 更新最后选择时间
				MySharedPreferences.getInstance()
						.open("HistoryReciver");
				// The entry is written under the address's hashCode, with the current time as its
				// third part.
				String key = String.valueOf(mRecivers.get(index).Address
						.hashCode());

				MySharedPreferences.getInstance().put(
						key,
						mRecivers.get(index).Area + ","
								+ mRecivers.get(index).Address + ","
								+ TransferUtils.getCurrentTime());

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
				// The negative button carries the confirm label and performs the delete, while the
				// positive one only cancels.
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 删除该数据
								MySharedPreferences.getInstance().open(
										"HistoryReciver");
								MySharedPreferences.getInstance().delete(
										mRecivers.get(index).key);
								// The preference key is removed first, then the row at this index
								// is dropped and the list redrawn, so the store and the list stay
								// matched.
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

		holder.Address.setText(mRecivers.get(index).Address);
		// Area and date are shown only when Area is non-empty. Values that did not split into three
		// parts have an empty Area, and a recycled row's area and date are cleared.
		if (mRecivers.get(index).Area.length() > 0) {
			holder.Area.setText(mRecivers.get(index).Area);
			holder.Date.setText(mRecivers.get(index).Date);
		} else {
			holder.Area.setText("");
			holder.Date.setText("");
		}

		return convetView;
	}

	private class ReadDataTask extends AsyncTask<Void, Void, ArrayList<ReciverAddress>> {
		
		private HistoryReciverAdapter mAdapter = null;
		
		public ReadDataTask(HistoryReciverAdapter adp) {
			mAdapter = adp;			
		}
		
		@Override
		protected ArrayList<ReciverAddress> doInBackground(Void... params) {
			// 在新列表中读取，界面线程读的列表在 onPostExecute 中才替换
			ArrayList<ReciverAddress> recivers = new ArrayList<ReciverAddress>();

			MySharedPreferences.getInstance().open("HistoryReciver");
			Map<String, ?> allData = MySharedPreferences.getInstance()
					.getAll();

			Iterator<String> iterator = allData.keySet().iterator();
			while (iterator.hasNext()) {
				ReciverAddress ra = new ReciverAddress();
				ra.key = iterator.next();
				// The cast assumes every value in this store is a String.
				String data = (String) allData.get(ra.key);
				String[] datas = data.split(",");

				// A value splits into three parts only when it holds exactly two commas. For
				// example, "A,B,C" gives area A, address B and date C, while "A,B,C,D" or a value
				// without commas is kept whole as the address, with an empty area and date.
				if (datas.length == 3) {
					ra.Area = datas[0];
					ra.Address = datas[1];
					ra.Date = datas[2];
				} else {
					ra.Address = data;
				}
				recivers.add(ra);
			}

			// 排序
			Comparator<ReciverAddress> comparator = new Comparator<ReciverAddress>() {
				@Override
				public int compare(ReciverAddress o1, ReciverAddress o2) {
					// Compares the Date strings with o2 first, which gives descending string
					// order. Entries with an empty Date sort after every dated one.
					return o2.Date.compareTo(o1.Date);
				}
			};
			Collections.sort(recivers, comparator);

			return recivers;
		}

		@Override
		protected void onPostExecute(ArrayList<ReciverAddress> result) {
			super.onPostExecute(result);

			// Runs on the UI thread after loading: the list is replaced and redrawn together.
			mRecivers = result;
			mAdapter.notifyDataSetChanged();
		}
	};
}
