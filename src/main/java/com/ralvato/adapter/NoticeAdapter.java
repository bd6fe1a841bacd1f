package com.ralvato.adapter;

import android.view.View;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.Notice;

import java.util.List;

/**
 * System notices by title; a tapped row is opened by its url (NoticeActivity).
 */
public class NoticeAdapter extends ListRowAdapter<Notice, TextView> {

	public NoticeAdapter(List<Notice> notices) {
		super(notices, R.layout.pp_list_notice_item);
	}

	@Override
	TextView newHolder(View row) {
		return (TextView) row.findViewById(R.id.tv_notice_title);
	}

	@Override
	void bind(TextView holder, Notice item) {
		holder.setText(item.getTitle());
	}
}
