/*
 * Binds each Message into a pp_list_msg_item row through the shared ListRowAdapter holder pattern.
 * The holder keeps the three text views, and bind sets the sender, the formatted time and the
 * content.
 */
package com.ralvato.adapter;

import android.view.View;
import android.widget.TextView;

import com.ralvato.expressmail.R;
import com.ralvato.model.Message;
import com.ralvato.utils.TransferUtils;

import java.util.List;

/**
 * Messages of one order: sender, time and text of each.
 */
public class MessageAdapter extends ListRowAdapter<Message, MessageAdapter.ViewHolder> {

	public MessageAdapter(List<Message> msgs) {
		super(msgs, R.layout.pp_list_msg_item);
	}

	@Override
	ViewHolder newHolder(View row) {
		return new ViewHolder(row);
	}

	@Override
	void bind(ViewHolder holder, Message item) {
		holder.Sender.setText(item.getUsername());
		// msgdatetime is in milliseconds; getTime takes seconds.
		Long time = item.getMsgdatetime();
		// A missing time shows as empty; otherwise, for example, 12345678000 ms is passed on as
		// 12345678.
		holder.Time.setText(time == null ? "" : TransferUtils.getTime(time / 1000));
		holder.Content.setText(item.getMsgcontent());
	}

	/**
	 * Looked up once per inflated row and stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView Sender;
		TextView Time;
		TextView Content;

		ViewHolder(View row) {
			Sender = (TextView) row.findViewById(R.id.tv_notice_sender);
			Time = (TextView) row.findViewById(R.id.tv_noticetime);
			Content = (TextView) row.findViewById(R.id.tv_notice_content);
		}
	}
}
