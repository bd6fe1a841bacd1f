/*
 * Lists the phone's contacts with name and photo, loading them in a background task started by the
 * constructor and by refresh. Tapping a row returns that contact's name and phone number to the
 * hosting activity as its result, then closes the activity.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;
import com.ralvato.utils.PhoneUtils;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
	
	private Activity mActivity = null;
	/**
	 * Starts empty, so the list shows no rows until the first load finishes; each load then
	 * replaces it with a new list.
	 */
	private ArrayList<PhoneUtils.Contacts> mCantacts = new ArrayList<PhoneUtils.Contacts>();
	private LayoutInflater mInflater = null;
	
	public ContactsAdapter(Activity act)
	{
		mActivity = act;
		
		mInflater = LayoutInflater.from(mActivity);
		
		// Loading starts at construction, so the rows fill in asynchronously after the adapter is
		// attached.
		refresh();
	}

	@Override
	public int getCount() {
		return mCantacts.size();
	}

	@Override
	public Object getItem(int index) {
		return mCantacts.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}
	
	/**
	 * Each call starts a new task, and the result of whichever task finishes last is the one
	 * shown.
	 */
	public void refresh()
	{
		new ReadDataTask(this).execute();
	}

	@Override
	public View getView(final int index, View convetView, ViewGroup arg2) {
		
		ViewHolder holder;
		
		if(convetView == null)
		{
			convetView = mInflater.inflate(R.layout.list_contacts_item, null);
			holder = new ViewHolder();
			holder.Name = (TextView) convetView.findViewById(R.id.tv_contact_name);
			holder.Photo = (ImageView) convetView.findViewById(R.id.img_contact_photo);
			convetView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convetView.getTag();
		}
		
		// The listener is set on every bind so it reads the index this row shows now, not the one
		// it was created for.
		convetView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(); 
				intent.putExtra("Name", mCantacts.get(index).Name);
	    		intent.putExtra("PhoneNumber", mCantacts.get(index).PhoneNumber);
	    		
	    		// The result code is the FromUIID extra from the activity's intent; when that
	    		// extra is missing, -1 is used, which equals Activity.RESULT_OK.
	    		int reslut = mActivity.getIntent().getIntExtra("FromUIID", -1);
	    		
	    		mActivity.setResult(reslut, intent);
	    		mActivity.finish();
			}
		});
		
		holder.Name.setText(mCantacts.get(index).Name);
		holder.Photo.setImageBitmap(mCantacts.get(index).Photo);
		
		return convetView;
	}
	
	private class ViewHolder
	{
		TextView Name;
		ImageView Photo;
	}
	
	/**
	 * Keeps the adapter so it can notify it once the contacts arrive.
	 */
	private class ReadDataTask extends AsyncTask<Void, Void, ArrayList<PhoneUtils.Contacts>>
	{
		private ContactsAdapter mAdapter = null;
		
		public ReadDataTask(ContactsAdapter adp)
		{
			mAdapter = adp;
		}

		@Override
		protected ArrayList<PhoneUtils.Contacts> doInBackground(Void... params) {
			
			// The contacts are read on the background thread; the list is replaced and the adapter
			// notified together on the main thread in onPostExecute.
			return PhoneUtils.getPhoneContacts(AppContext.getInstance());
		}

		@Override
		protected void onPostExecute(ArrayList<PhoneUtils.Contacts> result) {
			super.onPostExecute(result);
			mCantacts = result;
			mAdapter.notifyDataSetChanged();
		}
		
	}

}
