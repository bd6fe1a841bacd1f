/*
 * Lists the names from a string-array resource as rows with a logo and a check box, and keeps one
 * checked flag per name in a list of the same length that the constructor builds. Callers can
 * preselect rows from a "; "-joined string, tick or clear every row, and read back the checked
 * names. Row taps and box toggles update the same flags. Each row's logo is read from a second
 * array at the same index, so the two arrays are expected to line up.
 */
package com.ralvato.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.expressmail.R;

import java.util.ArrayList;

public class ExpressAdapter extends BaseAdapter {
	private String[] mExpress = null;
	private Activity mActivity = null;
	/**
	 * Holds one flag per entry of mExpress at the same index. The constructor fills it with false,
	 * so later set and get calls stay within its size.
	 */
	private ArrayList<Boolean> mCheckedIndos = new ArrayList<Boolean>();
	private LayoutInflater mInflater = null;

	private class ViewHolder {
		TextView Name;
		ImageView Logo;
		CheckBox Check;
	}

	public ExpressAdapter(Activity act) {

		mActivity = act;
		mExpress = mActivity.getResources().getStringArray(R.array.Express);
		mInflater = LayoutInflater.from(mActivity);

		for (int i = 0; i < getCount(); i++) {
			mCheckedIndos.add(false);
		}
	}

	// 根据选中的列表数据设置勾选状态
	public void checkedItems(String express) {
		// For example "A; B" splits into "A" and "B", while "A;B" stays one token because the
		// separator needs the space.
		String[] es = express.split("; ");
		int j = 0;
		for (String e : es) {
			// The search resumes at the last match, so names must come in array order: with the
			// array [A, B], the input "B; A" checks only B.
			for (int i = j; i < mExpress.length; i++) {
				if (mExpress[i].equals(e)) {
					mCheckedIndos.set(i, true);
					j = i;
					break;
				}
			}
		}
	}

	// 获得选中的值
	public ArrayList<String> getCheckedReslut() {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			if (mCheckedIndos.get(i)) {
				result.add(mExpress[i]);
			}
		}

		return result;
	}

	@Override
	public int getCount() {

		return mExpress.length;
	}

	@Override
	public Object getItem(int index) {

		return mExpress[index];
	}

	@Override
	public long getItemId(int index) {

		return 0;
	}

	@Override
	public View getView(final int index, View convetView, ViewGroup parent) {
		ViewHolder holder;

		if (convetView == null) {
			convetView = mInflater.inflate(R.layout.list_expresscompany_item,
					null);
			holder = new ViewHolder();
			holder.Name = (TextView) convetView.findViewById(R.id.tv_value);
			holder.Logo = (ImageView) convetView.findViewById(R.id.icon_to);
			holder.Check = (CheckBox) convetView
					.findViewById(R.id.check_express);
			convetView.setTag(holder);
		} else {
			holder = (ViewHolder) convetView.getTag();
		}

		// The listener is replaced for this index before setChecked below. When a recycled box
		// changes state, the callback then writes to this row's flag and not to the row the view
		// showed before.
		holder.Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mCheckedIndos.set(index, isChecked);
			}
		});

		convetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheckedIndos.get(index)) {
					mCheckedIndos.set(index, false);
				} else {
					mCheckedIndos.set(index, true);
				}

				// Redraws the rows so the box shows the flag that was just flipped.
				notifyDataSetChanged();
			}
		});

		holder.Check.setChecked(mCheckedIndos.get(index));
		holder.Name.setText(mExpress[index]);

		TypedArray icons = mActivity.getResources().obtainTypedArray(
				R.array.ExpressLogo);
		// The call returns -1 when the logo array has no resource at this index, which selects the
		// icon_pp fallback.
		int resID = icons.getResourceId(index, -1);
		if (resID == -1) {
			holder.Logo.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.icon_pp));
		} else {
			Drawable icon = mActivity.getResources().getDrawable(resID);
			if (icon != null) {
				holder.Logo.setImageDrawable(icon);
			} else {
				holder.Logo.setImageDrawable(mActivity.getResources()
						.getDrawable(R.drawable.icon_pp));
			}
		}

		return convetView;
	}

	// 设置全选or不全选
	public void checkAll(boolean isChecked) {
		for (int i = 0; i < getCount(); i++) {
			mCheckedIndos.set(i, isChecked);
		}
		
		notifyDataSetChanged();
	}
}
