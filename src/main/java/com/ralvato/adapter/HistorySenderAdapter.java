/*
 * Lists sender history held in the shared-preferences file "HistorySender", where each value is
 * stored as "area,address,time". refresh starts ReadDataTask, which parses every entry off the UI
 * thread, sorts them by the time text in descending order, and swaps the list in on completion.
 * Tapping a row returns its address to the calling activity in a result intent, rewrites the entry
 * with the current time, and finishes the activity. Long-pressing a row asks for confirmation and
 * then deletes the entry from both the preferences file and the list. Rows are recycled through
 * ViewHolder, whose Index tells the shared listeners which entry was touched.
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

public class HistorySenderAdapter extends BaseAdapter
{
	private Activity mActivity = null;
	private ArrayList<SenderAddress> mSenderAddress = new ArrayList<SenderAddress>();
	private LayoutInflater mInflater = null;

	/**
	 * One parsed entry. key is the preferences key, which delete needs. The fields default to "",
	 * so an entry without three parts keeps an empty Area and Date.
	 */
	private class SenderAddress
	{
		private String key = "";		
		private String Area = "";
		private String Address = "";
		private String Date = "";
	}

	public HistorySenderAdapter(Activity act)
	{
		mActivity = act;
		mInflater = LayoutInflater.from(mActivity);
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
        // Reading and sorting run off the UI thread. The list is replaced and redrawn only in
        // onPostExecute.
        new ReadDataTask(this).execute();	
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
					intent.putExtra("Address",mSenderAddress.get(index).Address);
					// The result code is the caller's FromUIID extra, or -1 when the caller did
					// not set it.
					int reslut = mActivity.getIntent().getIntExtra("FromUIID", -1);
					mActivity.setResult(reslut,intent);
					MySharedPreferences.getInstance().open("HistorySender");
					// The key is the address's hashCode as text, so tapping an address overwrites
					// its own entry instead of adding a new one. The fresh time moves the entry to
					// the top on the next refresh, but the current list is not re-sorted because
					// the activity finishes.
					String key = String.valueOf(mSenderAddress.get(index).Address.hashCode());
					MySharedPreferences.getInstance().put(key, mSenderAddress.get(index).Area + ","
							+ mSenderAddress.get(index).Address + "," + TransferUtils.getCurrentTime());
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
							MySharedPreferences.getInstance().open("HistorySender");
							// The preferences entry is deleted by its stored key, then the list
							// entry is removed by position.
							MySharedPreferences.getInstance().delete(mSenderAddress.get(index).key);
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
					
					final AlertDialog alert = builder.create();
					alert.show();
					
					return true;
				}				
			});
		} else 
		{
			holder = (ViewHolder) convetView.getTag();
		}
		holder.Index = index;
		
		holder.Address.setText(mSenderAddress.get(index).Address);
		// Area and time are shown only when the entry had an area. Single-part entries show just
		// the address.
		if (mSenderAddress.get(index).Area.length() > 0)
		{
			holder.Area.setText(mSenderAddress.get(index).Area);
			holder.Date.setText(mSenderAddress.get(index).Date);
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
	
	/**
	 * Holds the adapter so onPostExecute can redraw it after replacing mSenderAddress.
	 */
	private class ReadDataTask extends AsyncTask<Void, Void, ArrayList<SenderAddress>>
	{
		private HistorySenderAdapter mAdapter = null;
		
		public ReadDataTask(HistorySenderAdapter adp)
		{
			mAdapter = adp;
		}

		@Override
		protected ArrayList<SenderAddress> doInBackground(Void... params) 
		{
			// Read into a new list; the one the UI thread reads is replaced in onPostExecute.
			ArrayList<SenderAddress> senderAddress = new ArrayList<SenderAddress>();
			
			MySharedPreferences.getInstance().open("HistorySender");
			Map<String, ?> allData = MySharedPreferences.getInstance().getAll();
			for(Iterator<String> iter=allData.keySet().iterator();iter.hasNext();)
			{
				SenderAddress sa = new SenderAddress();
				sa.key = iter.next();
				// Every stored value is cast to String, so the file is expected to hold only
				// strings.
				String data = (String) allData.get(sa.key);
				// stored as "area,address,time"; older entries hold only the address
				String[] datas = data.split(",");
				// Only an exact three-part split fills all fields. String.split drops trailing
				// empty parts, so "x,y," yields two parts, and an address containing a comma
				// yields more than three. In both cases the whole raw value becomes the address.
				if(datas.length == 3)
				{
					sa.Area = datas[0];
					sa.Address = datas[1];
					sa.Date = datas[2];
				}
				else
				{
					sa.Address = data;
				}
				senderAddress.add(sa);
			}
			
			Comparator<SenderAddress> comparator = new Comparator<SenderAddress>() 
			{
				@Override
				public int compare(final SenderAddress lhs, final SenderAddress rhs) 
				{					
					// Compares lhs and rhs in reversed order on the time text, which gives newest
					// first by string order. An empty Date compares below any non-empty one, so
					// entries without a time sort last.
					return rhs.Date.compareTo(lhs.Date);
				}
			};
			Collections.sort(senderAddress, comparator);
			
			return senderAddress;
		}
		
		@Override
		protected void onPostExecute(ArrayList<SenderAddress> result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread, so the list the adapter reads is replaced and redrawn there.
			mSenderAddress = result;
			mAdapter.notifyDataSetChanged();
		}
	}
}
