/*
 * Full-screen popup that lists courier companies for the user to pick one, driven by static state
 * on NewSurfaceSendExpressActivity. The constructor reads the static lists and seletedItem once,
 * to build the adapter. A tap on a row writes the position back to seletedItem, calls the static
 * setCompanySeleted, and closes the popup. A touch released below the list's bottom edge also
 * closes it, and showPopupWindow toggles between showing the popup under an anchor view and
 * dismissing it.
 */
package com.dorlevex.express.newsurface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralvato.adapter.SurfaceExpressCompanyAdapter;
import com.ralvato.expressmail.R;

public class NewSurfaceExpressPopWindow extends PopupWindow {

	private ListView listView;
	private SurfaceExpressCompanyAdapter adapter;
	/**
	 * Root of the inflated layout, kept so the touch listener can look up the list inside it.
	 */
	private View conentView;
	
	@SuppressLint("InflateParams")
	public NewSurfaceExpressPopWindow(Activity context) {

		LayoutInflater inflater = context.getLayoutInflater();
		conentView = inflater.inflate(R.layout.surface_express_popuwindow, null);

		this.setContentView(conentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);

		// The non-null, semi-transparent background dims what lies behind the popup and lets
		// outside touches dismiss it on older platform versions.
		this.setBackgroundDrawable(new ColorDrawable(0xa0c5c5c5));
		this.setAnimationStyle(R.style.NewExpressOpendPopupAnimation);

		this.setOutsideTouchable(true);
		conentView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The list's bottom is read on every touch, so it follows the list's current
				// height. getY is in the same view's coordinates: with the bottom at 600, a
				// release at y 750 dismisses the popup, and a release at 400 does not.
				int height = conentView.findViewById(R.id.listView)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, and only an ACTION_UP below the
				// list has any effect.
				return true;
			}
		});
		listView = (ListView)conentView.findViewById(R.id.listView);
		adapter = new SurfaceExpressCompanyAdapter(context, NewSurfaceSendExpressActivity.lists, "1", NewSurfaceSendExpressActivity.seletedItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored before setCompanySeleted runs, so that method and any
				// later popup's adapter both see the new index.
				NewSurfaceSendExpressActivity.seletedItem = position;
				NewSurfaceSendExpressActivity.setCompanySeleted(position);
				dismiss();
			}
		});
	}
	
	/**
	 * 显示或关闭popupWindow
	 */
	public void showPopupWindow(View parent) {
		// Repeated calls alternate between showing the popup below parent and closing it.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent);
		}else{
			this.dismiss();
		}
	}

}
