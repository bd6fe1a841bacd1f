/*
 * Shows the message-session list. getNewsSession asks MsgSessionService for sessions, parses the
 * "data" field of the JSON reply into msgsessions and posts message 1001 to the static handler,
 * which wraps that list in a new PPNewsAdapter on lvList. The list view, adapter, data and handler
 * are static so refreshList can trigger a reload without an instance. init runs the first load,
 * pull-to-refresh repeats it, and tapping a row opens a screen chosen by the session's user type.
 */
package com.ralvato.frags;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.PPNewsAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.expressmail.R;
import com.ralvato.model.MsgSession;
import com.ralvato.service.MsgSessionService;
import com.ralvato.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.dorlevex.express.MessageActivity;
import com.dorlevex.express.NoticeActivity;
import com.dorlevex.view.RefreshableView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {

	private View rootView;
	private RefreshableView refreshableView;
	/**
	 * Static, so it points at the list of the most recently created view; refreshList and handler
	 * always act on that one.
	 */
	private static ListView lvList;
	private static PPNewsAdapter mAdapter;
	static List<MsgSession> msgsessions;
	private static MsgSessionService sessionservice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.pp_pager_news, container, false);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		init();
		return rootView;
	}

	private void init() {

		((ImageView) rootView.findViewById(R.id.btn_back))
				.setVisibility(View.INVISIBLE);
		((TextView) rootView.findViewById(R.id.tv_title)).setText("消息");

		refreshableView = (RefreshableView) rootView
				.findViewById(R.id.refreshable_view);
		lvList = (ListView) rootView.findViewById(R.id.lv_list);

		msgsessions = new ArrayList<MsgSession>();

		// The sleep holds the refresh indicator for a second before the request; finishRefreshing
		// runs as soon as the request is sent, not when its reply arrives.
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							Thread.sleep(1000);
							getNewsSession();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						refreshableView.finishRefreshing();
					}
				}, 0);

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// "order" sessions open MessageActivity with the user code as "orderno"; "system"
				// sessions open NoticeActivity with the last message's title and abstract; any
				// other user type does nothing.
				if (mAdapter.getItem(position) != null) {
					MsgSession msgSession = (MsgSession) mAdapter.getItem(position);
					String usertype = msgSession.getUser().getUsertype();
					if (usertype.equals("order")) {
						String orderno = msgSession.getUser().getUsercode();
						openActivity(MessageActivity.class,orderno);
					}else if (usertype.equals("system")) {
						Intent intent = new Intent();
						intent.putExtra("title", msgSession.getLastMsgTitle());
						intent.putExtra("content", msgSession.getLastMsgAbtract());
						intent.setClass(getActivity(), NoticeActivity.class);
						startActivity(intent);
					}
					
				}
			}
		});

		getNewsSession();

	}

	// 刷新ListView
	public static void refreshList() {
		// getNewsSession only sends the request, so this notify redraws the current adapter with
		// its old list; new data appears when message 1001 later replaces the adapter.
		getNewsSession();
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Nothing reloads on resume; the list changes only through init, pull-to-refresh or
	 * refreshList.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	public void openActivity(Class<?> pClass) {
		Intent intent = new Intent().setClass(getActivity(), pClass);
		startActivity(intent);
	}
	/**
	 * Like openActivity(Class), but passes the order number as the "orderno" extra.
	 */
	public void openActivity(Class<?> pClass,String orderno) {
		Intent intent = new Intent().setClass(getActivity(), pClass);
		intent.putExtra("orderno", orderno);
		startActivity(intent);
	}
	
	private static void getNewsSession() {
		sessionservice = new MsgSessionService();
		sessionservice.getsession(0L, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// A reply that is not JSON or has no "data" field throws JSONException, which is
				// printed and leaves msgsessions and the list unchanged.
				try {
					JSONObject json = new JSONObject(content);
					String data = json.getString("data");
					msgsessions = GsonUtils.json2List(data,
							new TypeToken<List<MsgSession>>() {
							});
					// Handing off by message makes the adapter swap always run in handleMessage on
					// the handler's looper.
					handler.sendMessage(handler.obtainMessage(1001));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	// 设置列表
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// A new adapter is built for each reply rather than updating the old one, so the
				// whole list is replaced.
				mAdapter = new PPNewsAdapter(msgsessions);
				lvList.setAdapter(mAdapter);
				Log.e("刷新", "成功");
				break;

			default:
				break;
			}
		}
	};

}
