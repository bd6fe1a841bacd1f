package com.ralvato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.Message;
import com.ralvato.utils.TransferUtils;

import java.util.List;

/**
 * Messages of one order: sender, time and text of each.
 */
public class MessageAdapter extends BaseAdapter {

	private List<Message> datas;

	public MessageAdapter(List<Message> msgs) {
		this.datas = msgs;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pp_list_msg_item, null);
			holder = new ViewHolder();
			holder.Sender = (TextView) convertView.findViewById(R.id.tv_notice_sender);
			holder.Time = (TextView) convertView.findViewById(R.id.tv_noticetime);
			holder.Content = (TextView) convertView.findViewById(R.id.tv_notice_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message msg = datas.get(position);
		holder.Sender.setText(msg.getUsername());
		// msgdatetime is in milliseconds; getTime takes seconds.
		Long time = msg.getMsgdatetime();
		holder.Time.setText(time == null ? "" : TransferUtils.getTime(time / 1000));
		holder.Content.setText(msg.getMsgcontent());
		return convertView;
	}

	private class ViewHolder {
		TextView Sender;
		TextView Time;
		TextView Content;
	}
}
