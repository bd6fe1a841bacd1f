/*
 * Home screen that shows nearby couriers on a map and tracks the user's pending pickup calls.
 * onCreate wires the map, overlays and location listener, and when online it fetches remote
 * endpoint settings, syncs favourite couriers with the server and queries past orders. Courier
 * markers are rebuilt from the "aroundcourier" preference file on every onResume and on each
 * observer update that carries no call id. The static gCallers list holds pending calls:
 * onActivityResult and initOrder add to it, update/dealOrder mark entries as accepted, and
 * showCalllist displays it in a popup that redraws itself every second until dismissed.
 */
package com.ralvato.expressmail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralvato.adapter.CallAdapter_New;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.dao.CallDAO;
import com.ralvato.dao.CourierDAO;
import com.ralvato.file.MyResource;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.jpush.MessageWatched;
import com.ralvato.jpush.PushUtil;
import com.ralvato.model.CallInfo;
import com.ralvato.model.Caller;
import com.ralvato.model.Courier;
import com.ralvato.model.Order;
import com.ralvato.service.MyExpressService;
import com.ralvato.service.UpdateService;
import com.ralvato.utils.AppUtils;
import com.ralvato.utils.ConnectionDetector;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.ImageLoader;
import com.ralvato.utils.MulitUpdateAppTask;
import com.ralvato.utils.TransferUtils;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MainActivity
 * @Description: 首页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		Observer, CompoundButton.OnCheckedChangeListener {

	// 卡片
	private View btnRecord, btnEditMsg, btnMore, btnExpressquery;

	// 拨打电话按钮
	private ImageView callView;

	// 推送数量 稍后取消
	private TextView tv_pushCount;

	// 稍后再试列表
	private RelativeLayout rl_callist;

	/**
	 * Static so that the static showWarnToast can build views without an activity instance; set at
	 * the start of onCreate, so showWarnToast needs an onCreate to have run first.
	 */
	private static AppContext application;

	// 稍后再试列表适配器
	private CallAdapter_New resultAdapter;

	public RadioButton radio_logistics, radio_express;

	private ListView list_order;

	/**
	 * At most one list popup from this activity is shown at a time: showCalllist dismisses this
	 * one before replacing it.
	 */
	private PopupWindow popupWindow;

	private MapView mMapView = null;
	private BDLocationListener listener = null;

	private MapController mMapController = null;

	private MyLocationOverlay myLocationOverlay = null;

	// 只在首次定位时定位到我的位置
	private boolean isFirstLocated = true;

	/**
	 * Marker layer holding one item per nearby courier; resolveData empties and refills it on
	 * every courier refresh.
	 */
	private CourierOverlay mCourierOverlay = null;

	/**
	 * Detail bubble for a tapped courier; it shows mDetailedCourierView, and a tap on the bubble
	 * opens CourierActivity for the courier stored in that view's tag.
	 */
	private PopupOverlay mDetailedCourierOverlay = null;

	private View mDetailedCourierView = null;

	/**
	 * Remembers which courier bubble is open and where, so resolveData can reopen it at the
	 * courier's new position after the markers are rebuilt.
	 */
	private PopInfo mPopInfo = new PopInfo();

	// 推送提示对话框
	private PushInfoDialog mPushDialog = null;

	// 语音帮助提示框
	private HelpDialog mHelpDialog = null;

	// 隐藏推送提示小图标
	private Button mBtnShowPushDialog = null;

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_RECEIVED_ACTION = "com.ralvato.expressmail.MESSAGE_RECEIVED_ACTION";

	/**
	 * Pending calls, newest first because every insert is at index 0. Being static, the list
	 * outlives this activity, so initOrder checks call ids before adding stored calls again.
	 */
	public static List<Caller> gCallers = new ArrayList<Caller>();

	/**
	 * Vertical offset of the detail bubble above its marker; the 72 default is replaced in
	 * onCreate by the height of the ic_p_0 marker bitmap.
	 */
	private static int YOFFSET = 72;

	public static boolean isInfoRead = false;

	/**
	 * Set to true by checkOrderGet when a stored call turns out to have been accepted.
	 */
	public static boolean isNewInfo = false;

	/**
	 * True between onResume and onPause; public and static so it can be read without a reference
	 * to this activity.
	 */
	public static boolean isForeground = false;

	private ImageLoader imageLoader;

	// 震动
	private Vibrator vibrator;

	private long exitTime = 0;

	/**
	 * Shared by checkUpdate and queryOrder; each of them replaces it with a fresh RequestParams
	 * before filling it.
	 */
	private RequestParams params = null;

	/**
	 * Created in onCreate with this activity as its observer; update() reads the accepted order
	 * from it.
	 */
	public static MessageWatched watched;

	// 是否是请求定位引起的地图中心点改变
	private boolean isRequstLoc = false;

	/**
	 * Local store of the calls placed from this screen: a call is saved with state 0 and set to
	 * state 2 once an order for its call id is found.
	 */
	private CallDAO mCallDao = null;

	// 切换类型时对话框,
	private AlertDialog mSwitchTipDialog = null;
	// 当前用户的所有订单
	private List<Order> morders = new ArrayList<Order>();
	// 定时更新
	private Handler mHander = new Handler();

	private ImageView iv_newtips = null;

	ConnectionDetector cd;

	boolean isInternetPresent = false;

	private UpdateService updateService;

	// 当前地址周边快递员
	private Hashtable<String, Courier> mCouriers = new Hashtable<String, Courier>();

	/** 检查当前是否存在收藏快递员* */
	private CourierDAO mCourierDao = null;

	// 同步快递员
	private CourierDAO synCourierDao = null;
	// 本地快递员列表
	private List<Courier> nativeCourierList = null;
	// 网络快递员列表
	private List<Courier> netCourierList = null;
	private MyExpressService myexpressService=null;
	
	/*默认联系人*/
	private  String default_name;
	/**
	 * The default_* fields are filled by findUsefulFavCourier and passed as extras to FormActivity
	 * when a message order is started.
	 */
	private  String default_userkey; //默认快递员编号
	private  String default_orgcode;
	private String default_express;

	private List<Courier> mCourierList;

	/**
	 * Setup order matters: the map and its overlays are built before setUpView and the location
	 * listener, and mCallDao is created before queryOrder, whose onFinish reads stored calls
	 * through it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = AppContext.getInstance();

		imageLoader = ImageLoader.getInstance();

		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// 启动定时器
		PPTimer timer = PPTimer.getInstance();
		// Stopped again in onDestroy.
		timer.start();

		setContentView(R.layout.activity_main);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("周边快递员");

		// Cancelling a caller from the push dialog hides the button that reopens the pending-call
		// list.
		mPushDialog = new PushInfoDialog(this, R.style.dialog,
				new PushInfoDialog.CancelCallerCallback() {

					@Override
					public void onCancelCaller() {
						mBtnShowPushDialog.setVisibility(View.GONE);
					}
				});

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setClickable(true);
		mMapController = mMapView.getController();

		mMapController.setZoom(16);
		mMapController.setOverlookingGesturesEnabled(false);
		mMapController.setRotationGesturesEnabled(false);

		mMapView.setOnClickListener(this);

		watched = new MessageWatched();
		watched.addObserver(this);
		// Both observables deliver to update(), which reads its data through a MessageWatched
		// cast.
		AppContext.serviceWatched.addObserver(this);

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// When offline, the config fetch, push receiver registration and favourite sync are all
		// skipped for the lifetime of this activity, because they run only here.
		if (!isInternetPresent) {
			showToast("网络连接失败,请检查网络");
		} else {
			updateService = new UpdateService();
			// The reply's "data" array is read by position: index 0 carries download url and
			// title, which are only logged, and index 1 carries a nested JSON string of service
			// endpoints.
			updateService.update(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json = new JSONObject(content);
						int result = json.getInt("result");
						if (result == 1) {
							JSONArray datas = json.getJSONArray("data");
							for (int i = 0; i < datas.length(); i++) {

								// JSONArray.getString turns a JSON null into the text "null", so
								// null entries are skipped here rather than failing in
								// getJSONObject.
								if ((datas.getString(i)).equals("null")) {
									continue;
								} else {
									JSONObject jo = datas.getJSONObject(i);
									if (jo != null) {
										if (i == 0) {
											String downurl = jo
													.getString("downloadurl");
											Log.e("downurl", downurl);
											String title = jo
													.getString("title");
											Log.e("title", title);
										} else if (i == 1) {
											String remark = jo
													.getString("downloadurl");
											JSONObject jsonurl = new JSONObject(
													remark);
											String base_url = jsonurl
													.getString("BASE_URL");
											// Assigning the static fields changes the base
											// addresses of every later HttpRestClient request in
											// the process.
											HttpRestClient.BASE_URL = base_url;
											Log.e("base_url", base_url);
											String app_url = jsonurl
													.getString("APP_URL");
											HttpRestClient.APP_URL = app_url;
											Log.e("app_url", app_url);

											String lbs_base_url = jsonurl
													.getString("LBS_BASE_URL");
											HttpRestClient.LBS_BASE_URL = lbs_base_url;
											Log.e("lbs_base_url", lbs_base_url);

											String platform_url = jsonurl
													.getString("PLATEFPRM_URL");
											HttpRestClient.PLATEFPRM_URL = platform_url;
											Log.e("platform_url", platform_url);

											String express_url = jsonurl
													.getString("EXPRESS_URL");
											HttpRestClient.EXPRESS_URL = express_url;
											Log.e("express_url", express_url);

											String download_url = jsonurl
													.getString("DOWNLOAD_URL");
											Log.e("download_url", download_url);

											String base_update_url = jsonurl
													.getString("BASE_UPDATE_URL");
											Log.e("base_update_url",
													base_update_url);

											String plat_url = jsonurl
													.getString("PLATE_URL");
											Log.e("plat_url", plat_url);

											// The eight values are passed positionally in this
											// order; reordering the array changes which setting
											// each value is saved as.
											Utils.saveConfigInfo(
													AppContext.getInstance(),
													new String[] { base_url,
															app_url,
															lbs_base_url,
															platform_url,
															express_url,
															download_url,
															base_update_url,
															plat_url });
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// getString throws on a missing key, so a partial config keeps the static
						// urls assigned before that key and skips saving the whole set.
						e.printStackTrace();
					}
				}
			});
			// Registered only on the online path; onDestroy checks for null before unregistering.
			registerMessageReceiver();

			// 同步常用快递员
			SynchronousFavCouriers();
		}

		// 默认地图中心点
		double cLat = 39.945;
		double cLon = 116.404;
		// GeoPoint takes integer microdegrees: 39.945 * 1E6 gives 39945000 and 116.404 * 1E6 gives
		// 116404000.
		GeoPoint p = new GeoPoint((int) (cLat * 1E6), (int) (cLon * 1E6));
		mMapController.setCenter(p);
		mMapView.regMapViewListener(AppContext.getInstance().getMapManager(),
				mMapListener);
		mMapView.regMapTouchListner(new MKMapTouchListener() {

			@Override
			public void onMapLongClick(GeoPoint arg0) {

			}

			@Override
			public void onMapDoubleClick(GeoPoint arg0) {

			}

			@Override
			public void onMapClick(GeoPoint arg0) {
				// Any tap on the map background closes the courier detail bubble.
				mDetailedCourierOverlay.hidePop();
			}
		});
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// FOLLOWING keeps the map centred on the user's location when the overlay receives new
		// data.
		myLocationOverlay
				.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();

		mCourierOverlay = new CourierOverlay(MyResource.getInstance()
				.getDrawableResoure(R.drawable.courier_location), mMapView);
		mMapView.getOverlays().add(mCourierOverlay);

		mMapView.setOnClickListener(this);

		mDetailedCourierView = getLayoutInflater().inflate(
				R.layout.pop_detailed_courier, null);
		mDetailedCourierOverlay = new PopupOverlay(mMapView,
				new PopupClickListener() {

					@Override
					public void onClickedPopup(int arg0) {
						// The courier comes from the tag that ShowPop sets before showing the
						// bubble. Request code 2 matches no case in onActivityResult, so the
						// result is ignored.
						Courier courier = (Courier) mDetailedCourierView
								.getTag();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								CourierActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("courierinfo", courier);

						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
					}
				});

		listener = new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation loc) {
			}

			@Override
			// 地图SDK获取的当前地址
			public void onReceiveLocation(BDLocation loc) {
				LocationData locData = new LocationData();
				locData.latitude = loc.getLatitude();
				locData.longitude = loc.getLongitude();
				locData.accuracy = loc.getRadius();
				locData.direction = loc.getDerect();

				// Only the first fix and the fix right after the location button was pressed move
				// the overlay; later periodic fixes are dropped, so the map does not jump while
				// the user pans.
				if (isFirstLocated || isRequstLoc) {
					myLocationOverlay.setData(locData);
					isFirstLocated = false;
					isRequstLoc = false;
					mMapView.refresh();
				}
			}

		};

		// The same listener object is unregistered in onDestroy, so it must stay in this field.
		AppContext.getInstance().registAppLocationListener(listener);

		setUpView();

		mCallDao = new CallDAO(this);

		if (isInternetPresent) {
			// Queries all orders from time 0 up to now; the stored pending calls are listed from
			// that request's onFinish.
			queryOrder(0, System.currentTimeMillis());
		}
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_p_0);
		// Used as the bubble offset so the detail bubble sits just above the marker; the bitmap is
		// recycled because only its height was needed.
		YOFFSET = bmp.getHeight();
		bmp.recycle();
		// 极光推送 初始化
		init();
	}

	/**
	 * 注册极光推送消息接收器
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// A high priority lets this receiver handle the broadcast before lower-priority receivers
		// registered for the same action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/*
	 * 为极光推送注册
	 */
	private void init() {
		JPushInterface.init(getApplicationContext());
	}

	MKMapViewListener mMapListener = new MKMapViewListener() {

		@Override
		public void onMapMoveFinish() {
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			System.out.println(mapPoiInfo);
		}

		@Override
		public void onGetCurrentMap(Bitmap b) {

		}

		@Override
		public void onMapAnimationFinish() {
		}

		@Override
		public void onMapLoadFinish() {
		}

	};

	/**
	 * Rebuilds every courier marker from datas. The bubble is hidden and the layer cleared first;
	 * if the remembered courier is still present its point is updated, and after the loop the
	 * bubble is reopened there when it was showing.
	 */
	private void resolveData(Hashtable<String, Courier> datas) {
		mDetailedCourierOverlay.hidePop();
		mCourierOverlay.removeAll();
		for (Iterator<String> it = datas.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (mPopInfo.key != null && mPopInfo.key.equals(key)) {
				Courier courier = datas.get(key);
				GeoPoint p = new GeoPoint((int) (courier.getLat() * 1E6),
						(int) (courier.getLon() * 1E6));
				// The courier's stored coordinates are converted by TransferUtils.CoordToBd before
				// being placed on this map.
				p = TransferUtils.CoordToBd(p);
				mPopInfo.pt = p;
			}

			Courier courier = datas.get(key);
			GeoPoint p = new GeoPoint((int) (courier.getLat() * 1E6),
					(int) (courier.getLon() * 1E6));
			p = TransferUtils.CoordToBd(p);

			// The snippet is the courier's telephone number; onTap passes it to ShowPop as the
			// lookup key into mCouriers.
			OverlayItem item = new OverlayItem(p, courier.getName(),
					courier.getTelphoneNumber());

			// The marker image is chosen from the hash of the courier's express code, so couriers
			// of the same express company share one marker.
			Drawable drawable = getResources().getDrawable(
					randomPointID(courier.getExpresecode().hashCode()));
			item.setMarker(drawable);
			mCourierOverlay.addItem(item);
		}

		if (mPopInfo.isShow) {
			// Reopens the bubble in the courier layer at the updated point, which also recentres
			// the map on it.
			mCourierOverlay.ShowPop(mPopInfo.key, mPopInfo.pt);
		}

		mMapView.refresh();
	}

	private void setUpView() {
		btnRecord = findViewById(R.id.voicesender);
		btnEditMsg = findViewById(R.id.mesgsender);
		btnMore = findViewById(R.id.more);
		btnExpressquery = findViewById(R.id.expressquery);
		mBtnShowPushDialog = (Button) findViewById(R.id.btn_caller_timeout);
		mBtnShowPushDialog.setVisibility(View.GONE);
		// The final visibility is VISIBLE, so the reopen button shows after setup.
		mBtnShowPushDialog.setVisibility(View.VISIBLE);
		radio_logistics = (RadioButton) findViewById(R.id.radio_logistics);
		radio_express = (RadioButton) findViewById(R.id.radio_express);
		iv_newtips = (ImageView) findViewById(R.id.imagenew);

		btnRecord.setOnClickListener(this);
		btnEditMsg.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnExpressquery.setOnClickListener(this);
		findViewById(R.id.btn_loc).setOnClickListener(this);
		findViewById(R.id.btn_caller_timeout).setOnClickListener(this);
		radio_logistics.setOnCheckedChangeListener(this);
		radio_express.setOnCheckedChangeListener(this);

		rl_callist = (RelativeLayout) findViewById(R.id.layout_calllist);
		rl_callist.setVisibility(View.INVISIBLE);
		tv_pushCount = (TextView) findViewById(R.id.tv_pushcount);

		// 切换类型提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("PP速达");
		// Confirming flips AppContext.callType between 1 and 2; any other starting value becomes
		// 2.
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AppContext.callType == 2) {
							AppContext.callType = 1;
						} else {
							AppContext.callType = 2;
						}
						mSwitchTipDialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling leaves callType unchanged and puts the radio buttons back to
						// match it: type 2 checks logistics, any other type checks express.
						if (AppContext.callType == 2) {
							radio_logistics.setChecked(true);
							radio_express.setChecked(false);
						} else {
							radio_logistics.setChecked(false);
							radio_express.setChecked(true);
						}
						mSwitchTipDialog.dismiss();
					}
				});
		mSwitchTipDialog = builder.create();
	}

	/**
	 * Courier marker layer whose tap handler opens the detail bubble for the tapped courier.
	 */
	class CourierOverlay extends ItemizedOverlay<OverlayItem> {

		public CourierOverlay(Drawable drawable, MapView view) {
			super(drawable, view);
		}

		@Override
		protected boolean onTap(int index) {
			// A null item is reported as not handled so the tap can reach other layers.
			OverlayItem item = getItem(index);

			if (item == null)
				return false;

			String key = item.getSnippet();
			ShowPop(key, item.getPoint());

			return true;
		}

		/**
		 * Records the bubble state before the lookup, so mPopInfo keeps isShow true even when the
		 * key matches no courier and the bubble is hidden instead. ShowPop finds a courier only
		 * when the preference keys used to fill mCouriers match the marker snippet.
		 */
		private void ShowPop(String key, GeoPoint pt) {
			mPopInfo.isShow = true;
			mPopInfo.key = key;
			mPopInfo.pt = pt;
			final Courier courier = mCouriers.get(key);
			if (courier != null) {
				mDetailedCourierView.setTag(courier);
				TextView courierName = (TextView) mDetailedCourierView
						.findViewById(R.id.tv_courier_name);
				// Shows only the first character of the name plus 师傅, so a two-character name
				// becomes its first character followed by 师傅; names of length 0 or 1 show 未知快递员.
				if (courier.getName().length() > 1) {
					courierName.setText(courier.getName().substring(0, 1) + "师傅");
				} else {
					courierName.setText("未知快递员");
				}
				ImageView imgLevel = (ImageView) mDetailedCourierView
						.findViewById(R.id.img_level);
				imgLevel.setImageResource(getLevelImage(courier.getLevel()));
				TextView expressname = (TextView) mDetailedCourierView
						.findViewById(R.id.tv_express_name);
				expressname.setText(courier.getOrg_name());

				TextView orderCount = (TextView) mDetailedCourierView
						.findViewById(R.id.tv_courier_order_count);
				orderCount.setText(courier.getOrderCount() + "单");

				ImageView iv_head = (ImageView) mDetailedCourierView
						.findViewById(R.id.iv_head);
				// Only the in-memory cache is read; on a miss the reused view keeps whatever head
				// image it showed last.
				Bitmap bm = imageLoader.getBitmapFromMemoryCache(HttpRestClient.PLATE_URL+ courier.getImgpath());
				if (bm != null) {
					iv_head.setImageBitmap(bm);
				}
				
				// 拨号前去掉号码末位字符
				callView = (ImageView) mDetailedCourierView
						.findViewById(R.id.iv_phone);
				// The listener is replaced each time the bubble opens, so the call always goes to
				// the courier currently shown.
				callView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String phone = courier.getmTelphoneNumber();
						phone = phone.substring(0, phone.length() - 1);

						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phone));
						startActivity(intent);
					}
				});
				mDetailedCourierOverlay.showPopup(mDetailedCourierView, pt,
						YOFFSET);
				// Centres the map on the courier after the bubble opens.
				mMapController.animateTo(pt);
			} else {
				mDetailedCourierOverlay.hidePop();
			}
		}

		/**
		 * Levels 1 to 4 map to their own star images; every other value, including 0, 5 and
		 * negatives, falls back to ic_start_5.
		 */
		private int getLevelImage(int levelNumber) {
			int level = R.drawable.ic_start_5;
			switch (levelNumber) {
			case 1:
				level = R.drawable.ic_start_1;
				break;
			case 2:
				level = R.drawable.ic_start_2;
				break;
			case 3:
				level = R.drawable.ic_start_3;
				break;
			case 4:
				level = R.drawable.ic_start_4;
				break;
			}
			return level;
		}
	}

	/**
	 * Maps an int onto one of three marker images by id % 3. A negative hash gives remainder -1 or
	 * -2, which matches no case, so ic_p_0 is kept; for example -7 % 3 is -1.
	 */
	private int randomPointID(int id) {
		int pointResId = R.drawable.ic_p_0;
		switch (id % 3) {
		case 0:
			pointResId = R.drawable.ic_p_0;
			break;
		case 1:
			pointResId = R.drawable.ic_p_1;
			break;
		case 2:
			pointResId = R.drawable.ic_p_2;
			break;
		}
		return pointResId;
	}

	/**
	 * key is the courier's marker snippet, pt its converted map point, isShow whether the bubble
	 * should be reopened after a marker refresh.
	 */
	private class PopInfo {
		String key;
		GeoPoint pt;
		boolean isShow;
	}

	@Override
	protected void onPause() {
		isForeground = false;
		mMapView.onPause();
		super.onPause();
		// Analytics sessions are paired: paused here, resumed in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		mMapView.onResume();

		// Couriers are reloaded from preferences on every return to the screen, which also
		// refreshes the default courier through findUsefulFavCourier.
		getNearByCourier();

		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Tear-down mirrors onCreate: the map, timer, both observer registrations, location
		// listener and push receiver are released before the superclass call.
		mMapView.destroy();
		PPTimer.getInstance().stop();
		watched.deleteObserver(this);
		AppContext.serviceWatched.deleteObserver(this);
		AppContext.getInstance().unregistAppLocationListener(listener);
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_caller_timeout:
			// Shows the pending-call list anchored below its banner.
			showCalllist(this, rl_callist);
			break;

		// 点击定位
		case R.id.btn_loc:

			// The flag is set right after the request so the next fix, which normally arrives
			// later on the main thread, recentres the overlay.
			AppContext.getInstance().requestLocation();
			isRequstLoc = true;
			break;

		case R.id.mesgsender:

			// callType 1 opens the express form with request code 8, carrying the default courier
			// when findUsefulFavCourier found one with a non-empty name; callType 2 opens the
			// logistics form with request code 11. Any other type does nothing.
			if (AppContext.callType == 1) {
				if(default_name!=null && default_name.equals("")==false){
				 	Intent intent=new Intent();
	            	intent.putExtra("default_name", default_name);
	            	intent.putExtra("default_orgcode", default_orgcode);
	            	intent.putExtra("default_userkey", default_userkey);
	            	intent.putExtra("default_express", default_express);
	            	intent.setClass(this, FormActivity.class);
					startActivityForResult(intent, 8);
				}
				else {
					openActivityForResult(FormActivity.class, 8);
				}
				
			} else if (AppContext.callType == 2) {
				openActivityForResult(FormWLActivity.class, 11);
			}
			break;
		// 语音点单
		case R.id.voicesender:
			// Marks recording as active before the voice dialog opens.
			AppContext.isrecord = true;
			VoiceRecordDialoge dialog = new VoiceRecordDialoge(this,
					R.style.dialog);
			dialog.show();
			break;

		// 快递查询
		case R.id.expressquery:
			openActivity(QueryExpressActivity.class);
			break;

		// 更多
		case R.id.more:
			openActivity(MoreActivity.class);
			// Opening More hides the new-info dot.
			showInfoTips(false);
			break;

		default:
			break;
		}

	}

	/**
	 * @category 同步常用快递员
	 */
	private void SynchronousFavCouriers() {
		// Syncs only when the stored flag asks for it; the flag is cleared or set again by each
		// add or remove response.
		boolean isSynchronous=Utils.isSynchronousFavCouriers(getApplicationContext());
		if(isSynchronous) {
			myexpressService=new MyExpressService();
			this.synCourierDao = new CourierDAO(this);
			// The local list is read before the server request so getNetFavCouriers can compare
			// the two.
			this.nativeCourierList = synCourierDao.GetAllData(AppContext.userinfo.getUserkey());
			getNetFavCouriers();
		}
	}
	/**
	 * A reply with result 1 clears the sync flag; any other result, an unparsable reply or a
	 * network failure sets it so the sync runs again on the next launch.
	 */
	private void removeCourier(Courier courier) {
		myexpressService=new MyExpressService();
		myexpressService.remove(courier.getUsercode(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObj=new JSONObject(content);
					int result=jsonObj.getInt("result");
					if(result==1){
						Utils.saveSynchronousFavCouriers(getApplicationContext(), false);
					} else {
						Utils.saveSynchronousFavCouriers(getApplicationContext(), true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.saveSynchronousFavCouriers(getApplicationContext(), true);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.saveSynchronousFavCouriers(getApplicationContext(), true);
			}
		});
	}

	/**
	 * Uses the same flag rules as removeCourier; with several requests in flight, the last reply
	 * to arrive decides the stored flag.
	 */
	private void addCourier(Courier courier) {
		myexpressService=new MyExpressService();
		myexpressService.add(courier.getUsercode(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				try {
					JSONObject jsonObj=new JSONObject(content);
					int result=jsonObj.getInt("result");
					if(result==1) {
						Utils.saveSynchronousFavCouriers(getApplicationContext(), false);
					} else {
						Utils.saveSynchronousFavCouriers(getApplicationContext(), true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.saveSynchronousFavCouriers(getApplicationContext(), true);
				}
			}


			@Override
			public void onFailure(Throwable error, String content) {
				Utils.saveSynchronousFavCouriers(getApplicationContext(), true);
			}
		});
	}

	/**
	 * @category 获取网络常用快递员并与本地同步
	 */
	private void getNetFavCouriers() {
		// Reconciles server favourites with the local list. With local entries, each local courier
		// not found in the server list (by Courier.equals) is added and server-only entries are
		// left alone; with no local entries, every server entry is removed; when result is not 1,
		// every local courier is added.
		myexpressService.get(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json=new JSONObject(content);
					if(json.getInt("result")==1) {
						String data=json.getString("data");
						netCourierList=GsonUtils.json2List(data, new TypeToken<List<Courier>>(){});

						if ( MainActivity.this.nativeCourierList != null
								&& MainActivity.this.nativeCourierList.size() > 0) {
							for (Courier courier : nativeCourierList) {
								if (!netCourierList.contains(courier)) {
									addCourier(courier);
								}
							}
						} else {
							for (Courier courier : netCourierList) {
								removeCourier(courier);
							}
						}
					} else {
						if(MainActivity.this.nativeCourierList!=null && MainActivity.this.nativeCourierList.size()>0){
							for (Courier courier : nativeCourierList) {
								addCourier(courier);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @Title: checkUpdate
	 * @Description: 检测是否有新版本更新
	 * @return void
	 */
	private void checkUpdate() {
		// Sends the installed version and device model, with os "2" and app name "PPSC", to the
		// update endpoint.
		params = new RequestParams();
		params.put("v", AppUtils.getPackageVersion());
		params.put("dtype", AppUtils.getModel());
		params.put("os", "2");
		params.put("appname","PPSC");
		updateApp(params);
	}

	/**
	 * @param params
	 * @Title: updateApp
	 * @Description: 更新应用
	 * @return void
	 */
	private void updateApp(RequestParams params) {
		HttpRestClient.get("update", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					if (result == 1) {
						String data = json.getString("data");
						JSONObject json1 = new JSONObject(data);

						String downloadurl = json1.getString("downloadurl");
						// Underscores are stripped before the APP_URL prefix is added, so
						// "app_v2.apk" becomes "appv2.apk".
						downloadurl = downloadurl.replace("_", "");
						final String url = HttpRestClient.APP_URL + downloadurl;
						String title = json1.getString("title");
						// Commas in the release notes become line breaks in the dialog.
						title = title.replace(",", "\n");
						showDialog("有新版本更新", title,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int arg1) {
										AppContext.showToast("应用程序正在下载...");
										MulitUpdateAppTask updateappTask = new MulitUpdateAppTask(
												getApplicationContext());
										updateappTask.startDownLoad(url);
									}
								}, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 显示带确认和取消按钮的提示框
	 * 
	 * @param title
	 * @param msg
	 * @param mOkOnClickListener
	 * @param nCancelOnClickListener
	 */
	public void showDialog(String title, String msg,
			DialogInterface.OnClickListener mOkOnClickListener,
			DialogInterface.OnClickListener nCancelOnClickListener) {
		// Stored in the builder field, so each call replaces the previous builder.
		builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确认", mOkOnClickListener);
		builder.setNegativeButton("取消", nCancelOnClickListener);
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int reslutCode, Intent data) {
		// Request codes 8 and 9 come from the express forms and 11 from the logistics form; only
		// result code 32768 is processed, any other result is ignored.
		switch (requestCode) {
		// 发快递
		case 8:
		case 9:
			if (reslutCode == 32768) {
				mBtnShowPushDialog.setVisibility(View.VISIBLE);

				CallInfo callinfo = new CallInfo();
				Caller caller = null;

				String content = data.getStringExtra("CALLERRESPONSE");

				try {

					JSONObject json = new JSONObject(content);
					String type = json.getString("type");

					// Types 1 and 2 are handled the same way: a call pushed to at least one
					// courier is saved with state 0 under the current user key, put at the front
					// of gCallers and the list popup is shown. A push count of 0 leaves nothing
					// stored.
					if (type.equals("1")) {

						caller = Caller.fromJson(content);
						if (caller.getPushcount() > 0) {
							caller.setStatus(0);

							callinfo.setCallid(String.valueOf(caller
									.getCallid()));
							callinfo.setCalljson(content);
							callinfo.setState(0);
							callinfo.setKey(AppContext.userinfo.getUserkey());
							mCallDao.Add(callinfo);

							gCallers.add(0, caller);
							rl_callist.setVisibility(View.VISIBLE);
							showCalllist(this, rl_callist);

						}
					}
					else if (type.equals("2")) {

						caller = Caller.fromJson(content);

						if (caller.getPushcount() > 0) {
							caller.setStatus(0);

							callinfo.setCallid(String.valueOf(caller
									.getCallid()));
							callinfo.setCalljson(content);
							callinfo.setState(0);
							callinfo.setKey(AppContext.userinfo.getUserkey());
							mCallDao.Add(callinfo);

							gCallers.add(0, caller);
							rl_callist.setVisibility(View.VISIBLE);
							showCalllist(this, rl_callist);

						}
					}
					// 提示电话发单
					else if (type.equals("3")) {
						// Type 3 offers to place the order by phone instead.
						String tips = json.getString("tips");
						
						// Takes the third colon-separated field of "tel", so "a:b:123" yields
						// "123"; fewer than three fields raises an index exception, which the
						// JSONException catch below does not handle.
						String num= json.getString("tel").split(":")[2];
						
						AlertDialog.Builder builder = new AlertDialog.Builder( this);
						
						builder.setTitle("提示");
						
						builder.setMessage(""+tips);
						
						builder.setCancelable(false);
						builder.setNegativeButton("电话发单", 
				 				 new DialogInterface.OnClickListener() {
				 					public void onClick(DialogInterface dialog, int which) {
				 						
										Intent intent = new Intent(Intent.ACTION_CALL, Uri
												.parse("tel:" + num));
										startActivity(intent);
				 					}
				 				});
						builder.setPositiveButton("取消",
				 				
				 				new DialogInterface.OnClickListener() {
				 					public void onClick(DialogInterface dialog, int which) {
				 						dialog.cancel();
				 						
				 					}
				 				});
						
						  AlertDialog alert = builder.create();
				          alert.show();
			              
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			break;
		// 物流
		case 11:
			// The logistics result has no type or push-count check: the call is always stored and
			// listed, without a user key and without opening the popup.
			if (reslutCode == 32768) {

				mBtnShowPushDialog.setVisibility(View.VISIBLE);

				CallInfo callinfo = new CallInfo();
				Caller caller = null;

				caller = Caller.fromJson(data
						.getStringExtra("CALLERRESPONSE"));
				caller.setStatus(0);

				callinfo.setCallid(String.valueOf(caller.getCallid()));
				callinfo.setCalljson(data.getStringExtra("CALLERRESPONSE"));
				callinfo.setState(0);
				mCallDao.Add(callinfo);

				gCallers.add(0, caller);
				rl_callist.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * @param cls
	 * @Title: openActivity
	 * @Description: 打开一个Activity
	 * @return void
	 */
	public void openActivity(Class<?> cls) {
		Intent intent = new Intent().setClass(this, cls);
		startActivity(intent);
	}

	/**
	 * @param cls
	 * @Title: openActivityForResult
	 * @Description: 打开一个Activity并等待返回结果
	 * @return void
	 */
	public void openActivityForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent().setClass(this, cls);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * @param cls
	 *            ,type
	 * @Title: openActivity
	 * @Description: 打开一个Activity
	 * @return void
	 */
	public void openActivity(Class<?> cls, int type) {
		Intent intent = new Intent().setClass(this, cls);
		intent.putExtra("Type", type);
		startActivity(intent);
	}

	/**
	 * A non-empty call id means a courier accepted one of the user's calls: the push dialog
	 * closes, the banner turns green, the call is marked accepted and the list is reopened if it
	 * has entries. An empty call id only refreshes the nearby couriers.
	 */
	@Override
	public void update(Observable os, Object o) {

		Order reponse = ((MessageWatched) os).getData();
		if (reponse != null) {
			if (!reponse.getCallid().equals("")) {
				Log.e("update", "order");
				mPushDialog.finish();
				rl_callist.setBackgroundResource(R.color.callbggreen);
				tv_pushCount
						.setText("您有订单已被业务员接单");
				reponse.setOrderstatus(String
						.valueOf(0));
				// The call id must be numeric text; Long.parseLong throws otherwise.
				dealOrder(reponse, Long.parseLong(reponse.getCallid()));
				if (gCallers.size() > 0) {
					showCalllist(this, rl_callist);
				}
			} else {
				getNearByCourier();
			}
		}
	}

	/**
	 * Each entry in the "aroundcourier" preference file is a courier JSON string keyed by its
	 * preference key. The map is cleared first so couriers missing from the file disappear, then
	 * markers are redrawn and the default courier is looked up.
	 */
	public void getNearByCourier() {
		MySharedPreferences
		.getInstance()
		.open("aroundcourier");
		Map<String, ?> data = MySharedPreferences.getInstance().getAll();
		Iterator<String> keys = data.keySet().iterator();
		mCouriers.clear();
		while (keys.hasNext()) {
			String key = keys.next();
			mCouriers
					.put(key, Courier.fromJson(data.get(key).toString()));
		}

		resolveData(mCouriers);

		/** 查找是否有收藏快递员 **/
		findUsefulFavCourier();

	}

	// 查询订单
	private void queryOrder(long stime, long etime) {
		// The start and end times are sent as decimal strings.
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("fdt", "" + stime);
		params.put("edt", "" + etime);

		queryOrder(params);
	}

	private void queryOrder(RequestParams params) {
		HttpRestClient.get("expressorder/query", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after onSuccess or onFailure, so stored calls are listed even when
						// the query fails; on success morders has already been filled.
						initOrder();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);

							Log.e("order", content);
							int result = json.getInt("result");
							if (result == 1) {
								String data = json.getString("data");

								List<Order> list = GsonUtils.json2List(data,
										new TypeToken<List<Order>>() {
										});

								for (Order odr : list) {

									// Only orders with status 4, 5 or 0 are kept for the call-id
									// lookup; all other statuses are dropped.
									if (odr.getOrderstatus().equals(
											String.valueOf(4))
											|| odr.getOrderstatus().equals(
													String.valueOf(5))) {
										morders.add(odr);
									} else if (odr
											.getOrderstatus()
											.equals(String
													.valueOf(0))) {
										morders.add(odr);
									}
								}
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Lists stored calls with state 0. A call whose id appears in morders is marked accepted by
	 * checkOrderGet and skipped; any other call is added to the front of gCallers unless a caller
	 * with the same id is already there.
	 */
	private void initOrder() {
		List<CallInfo> callinfolist = mCallDao.GetData(0,
				AppContext.userinfo.getUserkey());

		int size = 0;
		if (callinfolist != null) {
			size = callinfolist.size();
			Log.e("call", "size:" + size);
			for (int i = 0; i < size; i++) {
				boolean isget = checkOrderGet(callinfolist.get(i).getCallid());
				Log.e("call",
						callinfolist.get(i).getCallid() + "--isget:" + isget);
				// a call already listed (gCallers outlives this screen) is not added again
				boolean islisted = false;
				for (Caller c : gCallers) {
					islisted |= callinfolist.get(i).getCallid().equals(String.valueOf(c.getCallid()));
				}
				if (!isget && !islisted) {
					Caller caller = Caller.fromJson(callinfolist.get(i)
							.getCalljson());
					gCallers.add(0, caller);

				}
			}

			// The banner appears only when something is pending; it is never hidden here.
			if (gCallers.size() > 0) {
				rl_callist.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true when any fetched order carries this call id. Each match sets the stored call to
	 * state 2, shows the help dialog if Utils.isShow reports it as not yet shown, and lights the
	 * new-info dot; the loop continues, so duplicate orders repeat these steps.
	 */
	private boolean checkOrderGet(String callid) {
		boolean isget = false;
		int size = morders.size();
		Order order = null;
		for (int i = 0; i < size; i++) {
			order = morders.get(i);
			if (callid.equals(order.getCallid())) {

				// Find must return a stored call for this id; a missing record would fail on
				// setState.
				CallInfo info = mCallDao.Find(Long.parseLong(callid));
				info.setState(2);
				mCallDao.Update(info);

				isget = true;

				// 是否是首次查看
				boolean isshow = Utils.isShow(this);
				if (isshow == false) {
					mHelpDialog = new HelpDialog(this, R.style.dialog);
					mHelpDialog.show();
				}

				showInfoTips(true);
				isNewInfo = true;

			}
		}

		return isget;
	}

	/**
	 * Marks every caller with this id as accepted (status 2) and copies the pickup person, phone
	 * and express code from the order, then updates the stored call to state 2.
	 */
	private void dealOrder(Order order, long callid) {
		int count = gCallers.size();
		for (int i = 0; i < count; i++) {

			if (gCallers.get(i).getCallid() == callid) {
				gCallers.get(i).setStatus(2);
				gCallers.get(i).setPickuper(order.getPickuper());
				gCallers.get(i).setPickuperphone(order.getPickuperPhone());
				gCallers.get(i).setExpresscode(order.getExpresscode());

				CallInfo info = mCallDao.Find(callid);
				info.setState(2);
				mCallDao.Update(info);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Unchecked events are ignored; choosing logistics only shows a notice and leaves callType
		// unchanged.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_express:
				AppContext.callType = 1;

				showToast("您选择了发快递");
				break;
			case R.id.radio_logistics:
				showToast("敬请期待");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * @param msg
	 * @Title: showToast
	 * @Description: 显示长时间Toast
	 * @return void
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/********************** 稍后再试列表 *************************/
	public void showCalllist(Context context, View v) {

		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.layout_calllist, null);

		// A fresh list view is inflated on each call, so the adapter must be set again below.
		list_order = (ListView) view.findViewById(R.id.listorder);

		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setFocusable(true);
		// The non-null background drawable lets the back key close the focusable popup.
		popupWindow.setOutsideTouchable(false);
		// 按返回键关闭窗口需要背景，所以bg一定要设置为非空
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.gd_quick_action_grid_bg));
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 显示位置，居中
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(v, xPos, 0);

		setAdapter();
		// Counts only callers with status 0, so accepted calls do not add to the waiting number.
		if (getCallerCount() > 0) {
			tv_pushCount.setText("目前有" + getCallerCount() + "个订单等待响应");
		} else {
			tv_pushCount.setText("正在等待业务员取件...");
		}
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Stops the one-second refresh, resets the banner colour and hides the banner when
				// no callers remain.
				stopTimer();

				if (getCallerCount() > 0) {
					tv_pushCount.setText("正在等待业务员接单...");
				} else {
					tv_pushCount.setText("正在等待业务员取件...");
				}
				rl_callist.setBackgroundResource(R.color.call_bg);

				if (gCallers.size() == 0) {
					rl_callist.setVisibility(View.GONE);
				}

			}
		});

		// Because any earlier popup was dismissed above, its listener has already removed the
		// pending task, so only one refresh loop runs.
		startTimer();
	}

	private void setAdapter() {
		// The adapter works on gCallers itself, not a copy; its refresh callback closes the popup
		// and hides the banner once the list becomes empty.
		resultAdapter = new CallAdapter_New(this, new CallListActivity.RefreshCount() {
			@Override
			public void refresh() {
				if (gCallers.size() == 0) {
					rl_callist.setVisibility(View.GONE);
					popupWindow.dismiss();
				}
			}
		}, gCallers);
		list_order.setAdapter(resultAdapter);

		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen with the Caller sent as the "orderinfo" extra.
				Caller item = (Caller) resultAdapter.getItem(position);

				Intent intent = new Intent(MainActivity.this, CallDetailActivity.class);
				intent.putExtra("orderinfo", item);
				startActivity(intent);
			}
		});

	}

	/**
	 * @return
	 * @Title: getCallerCount
	 * @Description: 获取稍后再试列表中状态为未接单的数量
	 * @return int
	 */
	private int getCallerCount() {
		// Counts callers with status 0; callers marked 2 by dealOrder are excluded.
		int callercount = 0;
		int count = gCallers.size();
		for (int i = 0; i < count; i++) {

			if (gCallers.get(i).getStatus() == 0) {
				callercount++;
			}
		}

		return callercount;

	}

	// 开启定时任务 1秒后刷新等待列表
	private void startTimer() {
		// The task reposts itself every second, so it keeps running until stopTimer removes it.
		mHander.postDelayed(mTask, 1000);
	}

	// 关闭定时任务
	private void stopTimer() {
		mHander.removeCallbacks(mTask);
	}

	// 定时任务
	private Runnable mTask = new Runnable() {

		@Override
		public void run() {
			refreshCaller();
			mHander.postDelayed(this, 1000);
		}
	};

	/**
	 * @Title: refreshCaller
	 * @Description: 刷新订单
	 * @return void
	 */
	private void refreshCaller() {

		// Redraws the rows from the current gCallers entries, picking up status changes made by
		// dealOrder.
		resultAdapter.notifyDataSetChanged();
	}

	/********************** 稍后再试列表 *************************/

	private void showInfoTips(boolean isshow) {
		if (isshow) {
			iv_newtips.setVisibility(View.VISIBLE);
		} else {
			iv_newtips.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @param tips
	 * @Title: showWarnToast
	 * @Description: 通用toast显示
	 * @return void
	 */
	public static void showWarnToast(String tips) {
		// Builds a centred toast with an icon above the text, using the application context held
		// in application.
		Toast toast = new Toast(application);

		LinearLayout linearLayout = new LinearLayout(application);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		ImageView imageView = new ImageView(application);
		imageView.setImageResource(R.drawable.voice_to_short);

		TextView mTv = new TextView(application);
		mTv.setText(tips);
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);

		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);

		toast.setView(linearLayout);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	// 极光推送消息接收器
	private MessageReceiver mMessageReceiver;

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the message action is handled; the extras line is appended only when
			// PushUtil.isEmpty reports them non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!PushUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	// 版本更新对话框
	private AlertDialog.Builder builder;

	/**
	 * Same phone-order dialog as request type 3 in onActivityResult, but with the number and text
	 * passed in.
	 */
	private void showCustomService(String content, final String cellphone) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("提示");

		builder.setMessage(content);

		builder.setCancelable(false);
		builder.setNegativeButton("电话发单",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + cellphone));
						startActivity(intent);
					}
				});
		builder.setPositiveButton("取消",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void showUpdateDialog(String downloadurl, String title) {
		// Unlike updateApp, this path uses the DOWNLOAD_URL prefix and keeps underscores in the
		// file name.
		final String url = HttpRestClient.DOWNLOAD_URL + downloadurl;
		title = title.replace(",", "\n");

		showDialog("有新版本更新", title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				AppContext.showToast("应用程序正在下载...");
				MulitUpdateAppTask updateappTask = new MulitUpdateAppTask(
						getApplicationContext());
				updateappTask.startDownLoad(url);

			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * @category 查找常用快递员
	 */
	private void findUsefulFavCourier() {
		/** 查找是否有收藏快递员 **/
		mCourierDao = new CourierDAO(this);
		// Reloaded on every courier refresh, so changes to favourites take effect on the next
		// onResume.
		mCourierList = mCourierDao.GetAllData(AppContext.userinfo.getUserkey());
		if (mCourierList.size() == 0) {
			// Only the user key is reset when there are no favourites; the other default fields
			// keep their earlier values.
			default_userkey=null;
			return;
		}
		Log.e("tag", "收藏快递员个数:"+mCourierList.size());
		// 快递员列表,是否默认联系人
		for (Iterator<Courier> iterator = mCourierList.iterator(); iterator
				.hasNext();) {
			Courier courier = iterator.next();
			// A favourite flagged as default (isdefault 1) wins, and the first one found is used.
			if (courier.getIsdefault() == 1) {
				default_name = courier.getName();
				default_userkey = courier.getUserkey();
				// default_orgcode receives the organisation name, not a code.
				default_orgcode = courier.getOrg_name();
				default_express=courier.getExpresecode();
				return;
			}
		}
		// 判断是否在周边快递员列表
		for (Iterator<Courier> iterator = mCourierList.iterator(); iterator
				.hasNext();) {
			Courier courier = iterator.next();
			String key = courier.getUsercode();
			// Without a default, the first favourite whose user code is a key in the
			// nearby-courier map is used; if none matches, the default fields keep their previous
			// values.
			if (mCouriers.containsKey(key)) {
				default_name = courier.getName();
				Log.e("tag", "快递员:"+default_name);
				default_userkey = courier.getUserkey();
				Log.e("tag", "快递员:"+default_userkey);
				default_orgcode = courier.getOrg_name();
				Log.e("tag", "快递员:"+default_orgcode);
				default_express=courier.getExpresecode();
				Log.e("tag", "快递员:"+default_express);
				break;
			}
		}
	}

}
