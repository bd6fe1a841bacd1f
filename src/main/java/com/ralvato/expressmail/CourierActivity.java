/*
 * Shows one courier's details, passed in through the "courierinfo" extra, and lets the user mark
 * that courier as a favourite. onCreate reads the courier, binds the views through initUI, fills
 * in the text fields and then fetches the courier's past evaluations asynchronously into the list.
 * The favourite checkbox keeps the local CourierDAO and the server in step: each toggle updates
 * the icon and label, calls MyExpressService, and saves a sync flag through Utils. The choose
 * button finishes the screen when the user is registered, and otherwise goes through
 * RegisterActivity first and resumes in onActivityResult.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.CourierAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.CourierDAO;
import com.ralvato.model.Courier;
import com.ralvato.model.Praise;
import com.ralvato.service.EvaluationService;
import com.ralvato.service.MyExpressService;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.ImageLoader;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourierActivity extends Activity implements View.OnClickListener {

	private TextView mTvName = null;
	private ImageView mIvLevel = null;
	private TextView mTvExpress = null;
	private TextView mTvOrderCount = null;
	private ListView mLvPraise = null;
	private Button mbtnChoseCourier = null;
	private ImageButton mbtnBack = null;
	private TextView mTvTitle = null;
	private ImageView mIvFav = null;
	private CheckBox check_Fav = null;
	private Courier courier = null;
	private CourierDAO mCourierDao = null;
	private ImageView iv_head;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courier);
		// mCourierDao and imageLoader must exist before initUI runs, because initUI uses both of
		// them.
		mCourierDao = new CourierDAO(this);
		imageLoader = ImageLoader.getInstance();
		myexpressService = new MyExpressService();
		// The courier must be read before initUI, because initUI dereferences it for the image
		// path and the favourite lookup, and the setText calls below need it too.
		courier = (Courier) getIntent().getSerializableExtra("courierinfo");
		initUI();
		mTvTitle.setText("快递员详细信息");
		mTvName.setText(courier.getName());
		mIvLevel.setImageResource(getLevelImage(courier.getLevel()));
		mTvOrderCount.setText("完成单数：" + courier.getOrderCount());
		mTvExpress.setText(courier.getOrg_name());
		evaluationService = new EvaluationService();
		// Runs asynchronously. Only a reply whose "result" is 1 installs a new CourierAdapter
		// built from the "data" array, so any other result leaves the list empty. A JSON parse
		// error is only printed.
		evaluationService.getEvaluationList(courier.getUserkey(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							if (json.getInt("result") == 1) {
								String data = json.getString("data");
								List<Praise> list = GsonUtils.json2List(data,
										new TypeToken<List<Praise>>() {
										});
								mLvPraise.setAdapter(new CourierAdapter(list));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initUI() {
		mTvName = (TextView) findViewById(R.id.tv_courier_name);
		mIvLevel = (ImageView) findViewById(R.id.img_courier_level);
		mTvExpress = (TextView) findViewById(R.id.tv_courier_express);
		mTvOrderCount = (TextView) findViewById(R.id.tv_courier_order_count);
		mLvPraise = (ListView) findViewById(R.id.list_history_score);
		mbtnChoseCourier = (Button) findViewById(R.id.btn_chose_this_courier);
		mbtnBack = (ImageButton) findViewById(R.id.common_title)
				.findViewById(R.id.btn_back);
		mTvTitle = (TextView) findViewById(R.id.common_title).findViewById(
				R.id.tv_title);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		Bitmap bm = null;
		// The head image is looked up only in the memory cache, keyed by PLATE_URL plus the
		// courier's image path. On a miss the view keeps whatever the layout gives it, and nothing
		// is downloaded here.
		bm = imageLoader.getBitmapFromMemoryCache(HttpRestClient.PLATE_URL+courier.getImgpath());
		if(bm!=null){
			iv_head.setImageBitmap(bm);
		}
		mIvFav = (ImageView) findViewById(R.id.iv_fav);
		// The icon shows whether the courier's userkey is already stored in the local DAO.
		if (mCourierDao.isExist(courier.getUserkey())) {
			mIvFav.setImageResource(R.drawable.fav);
		} else {
			mIvFav.setImageResource(R.drawable.unfav);
		}

		check_Fav = (CheckBox) findViewById(R.id.check_fav);

		mbtnChoseCourier.setOnClickListener(this);
		mbtnBack.setOnClickListener(this);
		// The initial checked state is set before the listener is attached below, so this
		// setChecked does not trigger an add or remove call.
		if (mCourierDao.isExist(courier.getUserkey())) {
			check_Fav.setChecked(true);
			check_Fav.setText("取消收藏");
			check_Fav.setTextColor(getResources().getColor(R.color.searchresult_item_textcolor));
		} else {
			check_Fav.setChecked(false);
			check_Fav.setText("收藏");
			check_Fav.setTextColor(Color.WHITE);
		}
		check_Fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
				// The checked branch adds the courier. It requires a logged-in user, meaning a
				// non-empty user key in AppContext.userinfo; without one it only shows a toast.
				if(ischecked){
					if (AppContext.userinfo.getUserkey().equals("")) {
						AppContext.showToast("请先登录");
					} else {
						mIvFav.setImageResource(R.drawable.fav);
						check_Fav.setText("取消收藏");
						check_Fav.setTextColor(getResources().getColor(R.color.searchresult_item_textcolor));
						// The server add runs asynchronously, and its outcome sets the sync flag.
						// The flag is false only when the reply parses and "result" is 1, and it
						// is true for any other result, a JSON error or a network failure.
						myexpressService.add(courier.getUsercode(),
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										super.onSuccess(content);
										try {
											JSONObject jsonObject = new JSONObject(
													content);
											int result = jsonObject
													.getInt("result");
											if (result == 1) {
												Utils.saveSynchronousFavCouriers(
														getApplicationContext(),
														false);
											} else {
												Utils.saveSynchronousFavCouriers(
														getApplicationContext(),
														true);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Utils.saveSynchronousFavCouriers(
													getApplicationContext(),
													true);
										}
									}
		
									@Override
									public void onFailure(Throwable error,
											String content) {
										Utils.saveSynchronousFavCouriers(
												getApplicationContext(), true);
									}
								});
						// The local save does not wait for the server reply. The courier is stored
						// with isdefault 0 and tagged with the current user key, so each user's
						// favourites stay separate in the DAO.
						courier.setIsdefault(0);
						String userkey = AppContext.userinfo.getUserkey();
						if ((userkey != null) && (!userkey.equals(""))) {
							courier.setKey(userkey);
							mCourierDao.Add(courier);
							AppContext.showToast("添加到常用快递员成功！");
						}
					}
				}else{
					// The unchecked branch mirrors the add path: it updates the UI, removes the
					// courier on the server under the same sync-flag rule, then deletes the
					// courier locally at once, keyed by usercode and the current user key.
					mIvFav.setImageResource(R.drawable.unfav);
					check_Fav.setText("收藏");
					check_Fav.setTextColor(Color.WHITE);
					myexpressService.remove(courier.getUsercode(),
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										int result = jsonObject
												.getInt("result");
										if (result == 1) {
											Utils.saveSynchronousFavCouriers(
													getApplicationContext(),
													false);
										} else {
											Utils.saveSynchronousFavCouriers(
													getApplicationContext(),
													true);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Utils.saveSynchronousFavCouriers(
												getApplicationContext(), true);
									}
	
								}
	
								@Override
								public void onFailure(Throwable error,
										String content) {
									AppContext.showToast("移除常用快递员成功！");
									Utils.saveSynchronousFavCouriers(
											getApplicationContext(), true);
								}
							});
					mCourierDao.delete(courier.getUsercode(),
							AppContext.userinfo.getUserkey());
					AppContext.showToast("移除常用快递员成功！");
				}
				
			}
		});

	}

	/**
	 * Maps levels 1 to 4 to their star drawables. Any other value falls through to ic_start_5,
	 * including 0, 5 and negatives. For example, level 3 gives ic_start_3 and level 7 gives
	 * ic_start_5.
	 */
	private int getLevelImage(int level) {
		int i = R.drawable.ic_start_5;
		switch (level) {
		case 1:
			i = R.drawable.ic_start_1;
			break;
		case 2:
			i = R.drawable.ic_start_2;
			break;
		case 3:
			i = R.drawable.ic_start_3;
			break;
		case 4:
			i = R.drawable.ic_start_4;
			break;
		default:
		}
		return i;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An unregistered user is sent to RegisterActivity with request code 0, and the button id
		// goes along as "FromUIID". onActivityResult continues the action when that id comes back
		// as the result code.
		case R.id.btn_chose_this_courier:
			if (AppContext.getInstance().hasRegister()) {
				choseThisCourier();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, RegisterActivity.class);
				intent.putExtra("FromUIID", R.id.btn_chose_this_courier);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			// A result code equal to the button id means registration came back for this action,
			// so the courier choice goes ahead. Every path still reaches super.
			case R.id.btn_chose_this_courier:
				choseThisCourier();
				super.onActivityResult(requestCode, resultCode, data);
				return;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only closes this screen; no result is set for the caller.
	 */
	private void choseThisCourier() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The Umeng analytics agent is told of each pause and resume so that it can track
		// sessions; the two calls are paired.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Both service fields are created in onCreate. myexpressService is assigned there before
	 * initUI, because initUI attaches the favourite listener that uses it.
	 */
	EvaluationService evaluationService;
	MyExpressService myexpressService;
}
