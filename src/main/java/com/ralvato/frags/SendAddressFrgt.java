/*
 * Fills a list view with a HistorySenderDBAdapterOperate once the host activity has been created,
 * using the same frgt_address layout as ReciveAddressFrgt. The host must be a
 * ComonAddressActivity: onCreateView casts to it and builds the ProgressDialog behind openDialog
 * and dismissDialog.
 */
package com.ralvato.frags;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvato.adapter.ComonAddressAdapter;
import com.ralvato.adapter.HistorySenderDBAdapterOperate;
import com.ralvato.expressmail.ComonAddressActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.CommonAddress;
import com.ralvato.service.AddressService;

import java.util.List;

/**
 * 历史发件人
 */
public class SendAddressFrgt extends Fragment {
	private View rootView;

	private ListView lv_address;
	private List<CommonAddress> listAddress;
	/**
	 * Kept as a field so the sender adapter stays reachable after setUpViews.
	 */
	private HistorySenderDBAdapterOperate mAdpapter;
	private ComonAddressAdapter addrAdapter;
	private ComonAddressActivity activity;
	private ProgressDialog dialog;
	private AddressService addrService;



	public static SendAddressFrgt newInstance() {
		return new SendAddressFrgt();
	}

	/**
	 * Uses dialog, so it works only after onCreateView has run.
	 */
	public void openDialog(String content) {
		dialog.setMessage(content);
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Throws ClassCastException if any other activity hosts this fragment.
		this.activity = (ComonAddressActivity) getActivity();
		dialog = new ProgressDialog(activity);
		rootView = inflater.inflate(R.layout.frgt_address, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView exists by now, because onCreateView runs before onActivityCreated.
		setUpViews();
	}

	private void setUpViews() {
		lv_address = (ListView) rootView.findViewById(R.id.list_address);
		mAdpapter = new HistorySenderDBAdapterOperate(getActivity());
		lv_address.setAdapter(mAdpapter);  
	}
	/**
	 * Sets isdefault to 1 on the entries whose id equals did and to 0 on all others; for ids 3, 5
	 * and 7 with did 5 the flags become 0, 1, 0. listAddress must be filled first.
	 */
	private void updateDefault(int did) {
		for (CommonAddress addr : listAddress) {
			if (addr.getId() == did) {
				addr.setIsdefault(1);
			} else {
				addr.setIsdefault(0);
			}
		}
	}
	
	
}
