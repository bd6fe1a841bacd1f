/*
 * Lists regions and, on a row click, drives a step-by-step region picker according to flag. "shi"
 * opens NewSurfaceShiActivity for the clicked code, "qu" opens NewSurfaceQuActivity, and "to"
 * hands the finished text back and closes. The text travels in the "result" extra, and each step
 * appends the clicked name and a dash. requestCode is passed along so the last screen returns with
 * it.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.dorlevex.express.newsurface.NewSurfaceQuActivity;
import com.dorlevex.express.newsurface.NewSurfaceShiActivity;
import com.dorlevex.view.Cityinfo;

import java.util.List;

public class SurfaceCityAdapter extends BaseAdapter {

	List<Cityinfo> datas = null;
	String flag;
	Activity activity;
	String requestCode;
	String result;

	/**
	 * Leaves flag null, so clicks on rows built this way do nothing.
	 */
	public SurfaceCityAdapter(List<Cityinfo> datas) {
		this.datas = datas;
	}

	public SurfaceCityAdapter(List<Cityinfo> datas, String flag,
			Activity activity, String requestCode) {
		this.datas = datas;
		this.flag = flag;
		this.activity = activity;
		this.requestCode = requestCode;

	}

	/**
	 * result is the text built by earlier steps; it is prefixed to the clicked name in the "qu"
	 * and "to" branches.
	 */
	public SurfaceCityAdapter(List<Cityinfo> datas, String flag, String result,
			Activity activity, String requestCode) {
		this.datas = datas;
		this.flag = flag;
		this.result = result;
		this.activity = activity;
		this.requestCode = requestCode;

	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Context context = parent.getContext();

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.surface_city_item, null);
			holder.id = (TextView) convertView.findViewById(R.id.id);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.item = (LinearLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Cityinfo item = datas.get(position);

		holder.name.setText(item.getCity_name());
		// getId is a String here; it is both shown and passed on as the "code" extra.
		holder.id.setText(item.getId());
		holder.item.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (flag != null) {
					if (flag.equals("shi")) {
						String code = item.getId();
						Intent shiIntent = new Intent(context,
								NewSurfaceShiActivity.class);
						shiIntent.putExtra("code", code);
						// The "shi" step starts the text fresh: clicking "A" sends "A-".
						shiIntent.putExtra("result", item.getCity_name() + "-");
						shiIntent.putExtra("requestCode", requestCode);
						// Only "100" and "101" start the next screen, as request code 100 or 101;
						// any other value starts nothing.
						if (requestCode.equals("100")) {
							activity.startActivityForResult(shiIntent, 100);
						} else if (requestCode.equals("101")) {
							activity.startActivityForResult(shiIntent, 101);
						}

					} else if (flag.equals("qu")) {
						String code = item.getId();
						Intent quIntent = new Intent(context,
								NewSurfaceQuActivity.class);
						quIntent.putExtra("code", code);
						// The "qu" step extends the text: a result of "A-" and a click on "B" send
						// "A-B-".
						quIntent.putExtra("result", result + item.getCity_name()
								+ "-");
						quIntent.putExtra("requestCode", requestCode);
						if (requestCode.equals("100")) {
							activity.startActivityForResult(quIntent, 100);
						} else if (requestCode.equals("101")) {
							activity.startActivityForResult(quIntent, 101);
						}

					} else if (flag.equals("to")) {

						Intent toIntent = new Intent();

						// No trailing dash is added on the last step: "A-B-" plus "C" returns
						// "A-B-C".
						toIntent.putExtra("result", result
								+ item.getCity_name());
						toIntent.putExtra("requestCode", requestCode);
						// The string request code becomes the result code. For any other value,
						// finish still runs but no result is set here.
						if (requestCode.equals("100")) {
							activity.setResult(100, toIntent);
						} else if (requestCode.equals("101")) {
							activity.setResult(101, toIntent);
						}
						activity.finish();

					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView id;
		LinearLayout item;
	}
}
