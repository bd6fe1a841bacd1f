/*
 * Handles JPush custom-message broadcasts. When any of three main screens reports isForeground,
 * the message and extras strings are copied into a new broadcast that uses
 * NewSurfaceMainActivity's action and keys.
 */
package com.ralvato.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlevex.express.newsurface.NewSurfaceMainActivity;
import com.ralvato.expressmail.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush 自定义消息：主界面在前台时，以 MESSAGE_RECEIVED_ACTION 转给它的 MessageReceiver。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions, and messages that arrive while none of those screens is in front, are
		// dropped.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				&& (NewSurfaceMainActivity.isForeground || MainActivity.isForeground
						|| com.dorlevex.express.MainActivity.isForeground)) {
			Intent msgIntent = new Intent(NewSurfaceMainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(NewSurfaceMainActivity.KEY_MESSAGE,
					intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(NewSurfaceMainActivity.KEY_EXTRAS,
					intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		}
	}
}
