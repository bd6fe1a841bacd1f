package com.ralvato.asynchttp;

import android.os.Message;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * loopj android-async-http 1.4.4 under the name the code imports. loopj's Handler holds its
 * responder only weakly and the callers keep no reference, so a handler is held here from its
 * request until its finish message, lest the reply be lost to the garbage collector.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private static final Set<AsyncHttpResponseHandler> pending = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	@Override
	public void setRequestURI(URI requestURI) {
		pending.add(this);
		super.setRequestURI(requestURI);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			pending.remove(this);
		}
	}
}
