/*
 * Collects a sender's pickup address, phone number and courier choice, and submits a courier
 * pickup order. onCreate binds the views and calls getData, which fills the phone field, pre-fills
 * the address from the current location and downloads the courier list. The courier list and
 * current selection are held in static fields so that the static setCompanySeleted can refresh the
 * courier panel. Address pickers, the contacts picker and the saved-address screen return through
 * onActivityResult, which updates both the visible text and the send_* fields. The submit button
 * requires a login, a valid mobile number and a detail address, then asks for confirmation before
 * submit builds and sends the order.
 */
package com.dorlevex.express.newsurface;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.ExpressDAO;
import com.ralvato.db.surface.SurfaceAddressDao;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.GeoCode;
import com.ralvato.expressmail.LoginActivity;
import com.ralvato.expressmail.R;
import com.ralvato.listeners.GeoCodeListener;
import com.ralvato.model.Caller;
import com.ralvato.model.ExpressCompany;
import com.ralvato.model.SurfaceCity;
import com.ralvato.service.CallExpressService;
import com.ralvato.service.ExpressCorporationService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.utils.ExpressUtils;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.InfoCheckUtils;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSurfaceSendExpressActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_address_select;
	private TextView tv_short_address;
	private EditText et_detail_address;
	private TextView tv_common_address;
	private TextView tv_sj_address;
	
	private View v_line;
	private LinearLayout ll_jieshao;
	private LinearLayout ll_express_detail;
	private Button btn_submit;
	private ImageView iv_map;
	
	//公司选择
	private LinearLayout ll_company_open;
	private TextView tv_zy;
	/**
	 * These views are static because setCompanySeleted is static, so onCreate must have run before
	 * that method is called.
	 */
	private static ImageView iv_company_logo;
	private static TextView tv_company_name;
	private static TextView tv_company_content;
	private ImageView iv_pull;
	
	//寄件人信息
	private ImageView iv_phone_select;
	private EditText et_ren_num;
	private LinearLayout ll_wifi_page;
	private RelativeLayout rl_content_page;
	private TextView tv_shuaxin;
	/**
	 * Tracks whether the courier popup is open; each click on ll_company_open flips it and swaps
	 * the arrow icon.
	 */
	private boolean opend = false;
	/**
	 * These province, city and district parts are what submit sends, so every address source
	 * (location, picker 100, saved address 103) must keep them in step with tv_short_address.
	 */
	private String send_sheng = "";
	private String send_shi = "";
	private String send_qu = "";
	private String send_detail = "";
	private ProgressDialog mWaitingDialog;
	private ProgressDialog loadingDialog;
	
	private ExpressDAO expressDao;
	/**
	 * Index into lists of the courier shown in the panel; it starts at 0, so the first downloaded
	 * courier is shown by default.
	 */
	public static int seletedItem = 0;
	public static List<ExpressCompany> lists;
	private ExpressCorporationService corporation;
	/**
	 * Set only after a list containing PPSD loads, and read by setLocation to decide whether a
	 * location failure toast is shown.
	 */
	private Boolean dataLoadSuccess = false;
	/**
	 * Written by setCompanySeleted and read by submit, which falls back to "YT" while it is still
	 * empty.
	 */
	private static String expressCode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.surface_send_express);
		// Shown by getData and dismissed in the request's onFinish, so it covers both success and
		// failure.
		loadingDialog = new ProgressDialog(this, R.style.Dialog); 
		loadingDialog.setMessage("正在加载中...");
		loadingDialog.setCancelable(true);
		
		mWaitingDialog = new ProgressDialog(this,R.style.Dialog); 
		mWaitingDialog.setMessage("呼叫正在提交...");
		mWaitingDialog.setCancelable(true);
		
		ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("发快递");
		v_line=(View)findViewById(R.id.v_line);
		ll_address_select = (LinearLayout)findViewById(R.id.ll_address_select);
		tv_short_address = (TextView)findViewById(R.id.tv_short_address);
		et_detail_address = (EditText)findViewById(R.id.et_detail_address);
		tv_common_address = (TextView)findViewById(R.id.tv_common_address);
		tv_common_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
		tv_sj_address = (TextView)findViewById(R.id.tv_sj_address);
		 
		
		iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_company_content = (TextView) findViewById(R.id.tv_company_content);
		
		
		ll_express_detail = (LinearLayout)findViewById(R.id.ll_express_detail);
		ll_wifi_page = (LinearLayout) findViewById(R.id.ll_wifi_page);
		rl_content_page = (RelativeLayout)findViewById(R.id.rl_content_page);

		tv_shuaxin = (TextView) findViewById(R.id.tv_shuaxin);
		et_detail_address.setOnClickListener(this);
		ll_address_select.setOnClickListener(this);
		ll_express_detail.setOnClickListener(this);
		tv_shuaxin.setOnClickListener(this);
		
		// Touching the detail field reveals the province-city-district selector row and hides the
		// divider.
		et_detail_address.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_address_select.setVisibility(View.VISIBLE);
				v_line.setVisibility(View.GONE);			
				// Returning false leaves the touch unconsumed, so the EditText still gets focus
				// and places its cursor.
				return false;
			}
		});
		
		ll_company_open = (LinearLayout) findViewById(R.id.ll_company_open);
		iv_pull = (ImageView) findViewById(R.id.iv_pull);
		ll_jieshao=(LinearLayout)findViewById(R.id.ll_jieshao);
		tv_zy = (TextView) findViewById(R.id.tv_zy);
		tv_zy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线

		iv_phone_select = (ImageView) findViewById(R.id.iv_phone_select);
		et_ren_num = (EditText) findViewById(R.id.et_ren_num);
		
		ll_company_open.setOnClickListener(this);
		ll_jieshao.setOnClickListener(this);
		tv_sj_address.setOnClickListener(this);
		iv_phone_select.setOnClickListener(this);
		tv_common_address.setOnClickListener(this);
		
		iv_map = (ImageView)findViewById(R.id.iv_map);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		iv_map.setOnClickListener(this);
		tv_zy.setOnClickListener(this);
		// Runs last, after every view and listener is bound, because its callbacks show and hide
		// the wifi and content pages.
		getData();
	}
	/**
	 * Builds a Caller from the form and location, saves the address locally and sends the order;
	 * the wait dialog stays up until the service callback or an early return.
	 */
	private void submit(final View view)
	{
		send_detail = et_detail_address.getText().toString();
		mWaitingDialog.show(); 
		MobclickAgent.onEvent(NewSurfaceSendExpressActivity.this, "formorder");
		final Caller caller = new Caller();
		String senderPhone = et_ren_num.getText().toString();
		caller.setName(senderPhone);
		caller.setSenderphone(senderPhone);

		BDLocation senderLoc = AppContext.getInstance().getCurrentLoction();


		// Without a current location no order is built: a toast is shown, the dialog is dismissed
		// and nothing is saved or sent.
		if (senderLoc != null) {
			// The geocoded address is the short address joined directly to the detail, e.g.
			// "A-B-C" plus "D street" gives "A-B-CD street".
			String from = tv_short_address.getText().toString()+et_detail_address.getText().toString();

			// onGeocode writes the geocoded sender coordinates into the same Caller that
			// callExpress receives below, while calllat and calllng hold the device's own
			// position.
			GeoCode.getInstance().registerCallback(new GeoCodeListener() {

                @Override
                public void onReverseGeocode(MKGeocoderAddressComponent address) {
                    
                }

                @Override
                public void onGeocode(GeoPoint point) {
                    // E6 values are degrees times a million, e.g. 31230000 / 1e6 = 31.23.
                    caller.setSendlat(point.getLatitudeE6() / 1e6);
    				caller.setSendlng(point.getLongitudeE6() / 1e6);
                }
            });
			GeoCode.getInstance().geocode(from,from);
			caller.setSendaddress(from);
			caller.setCalllat(senderLoc.getLatitude());
			caller.setCalllng(senderLoc.getLongitude());
			if(expressCode!=null && !expressCode.equals(""))
			caller.setExpresscode(expressCode);
			else
				caller.setExpresscode("YT");
		}
		else
		{
			Toast.makeText(AppContext.getInstance(), "无法定位您的位置，下单失败", Toast.LENGTH_LONG).show();
			mWaitingDialog.dismiss();
			return;
		}
		// This path always passes 0 as the package count.
		int packageCount=0;

		caller.setSendprovince(send_sheng);
		caller.setSendcity(send_shi);
		caller.setSenddistrict(send_qu);
		
		SurfaceCity item=new SurfaceCity();
		item.setSheng(send_sheng);
		item.setShi(send_shi);
		item.setQu(send_qu);
		item.setDetail(send_detail);
		
		// The address is stored locally before the order is sent, so it is kept whether or not the
		// order succeeds.
		SurfaceAddressDao surfaceAddressDao=new SurfaceAddressDao(getApplicationContext());
		surfaceAddressDao.save(item);
		 // Start time for the minimum-wait rule in the callback.
		 final long start = System.currentTimeMillis();
		CallExpressService callExpressService = new CallExpressService();
		callExpressService.callExpress(caller, packageCount, 0, new ServiceCallback() {

			@Override
			public void response(boolean reslut, Object obj) {
				try {
					// 至少等待1500毫秒再提示结果
					long time = 1500 - (System.currentTimeMillis() - start);
					System.out.println(time);
					// Example: a response after 400 ms sleeps 1100 ms; one after 2000 ms gives
					// time = -500, which is clamped to 0.
					Thread.sleep(time < 0 ? 0 : time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Only a successful order closes the screen; on failure the form stays filled so
				// the user can retry.
				if (reslut) {
					AppContext.showToast("下单成功");
					finish();
				} else {
					AppContext.showToast("下单失败");

				}
				mWaitingDialog.dismiss();
			}
		});
	}
	/**
	 * Also used by the refresh link; it reloads the phone number, the location and the courier
	 * list each time.
	 */
	private void getData()
	{
		loadingDialog.show();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null or an empty string; in that case the field is set to that
        // value unchanged.
        String  telphone= tm.getLine1Number();

        // Strips the country prefix, e.g. "+8612345" becomes "12345".
        if(telphone!=null && !telphone.equals(""))
               telphone=telphone.replace("+86", "");
        
		et_ren_num.setText(telphone);
		// Called before the list download, while dataLoadSuccess is still false on the first load,
		// so no location failure toast appears then.
		setLocation();
		corporation = new ExpressCorporationService();
		// The "1" argument is passed through to the corporation service along with this handler.
		corporation.corporation2(new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network failure swaps in the wifi page so the user can tap refresh.
				ll_wifi_page.setVisibility(View.VISIBLE);
				rl_content_page.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					// Any other result code leaves both pages as they were and shows no error.
					if (result == 1) {
						ll_wifi_page.setVisibility(View.GONE);
						rl_content_page.setVisibility(View.VISIBLE);
						String data = json.getString("data");
						lists = GsonUtils.json2List(data,
								new TypeToken<List<ExpressCompany>>() {
								});
						if(lists!=null)
						{
							// 只有列表中含有PPSD时才继续显示
							for(ExpressCompany company:lists)
							{
								// getmCode() is dereferenced on each entry, so a company with a
								// null code would throw here.
								if(company.getmCode().equals("PPSD"))
								{
									if(!Utils.getIsShowPPExpress(NewSurfaceSendExpressActivity.this))
									{
										// Removes PPSD when the PP setting says it should not be
										// shown; the break below ends the loop at once, so the
										// list is not iterated again after the removal.
										lists.remove(company);
									}
									// Runs only when PPSD is present, and after any removal, so
									// seletedItem indexes the filtered list.
									setCompanySeleted(seletedItem);
									ll_wifi_page.setVisibility(View.GONE);
									rl_content_page.setVisibility(View.VISIBLE);
									dataLoadSuccess = true;
									break;
								}
							}
						}
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, "1");
	}
	
	/**
	 * Requires lists to be loaded and selectedItem to be a valid index, otherwise get throws.
	 */
	public static void setCompanySeleted(int selectedItem)
	{
		String code = lists.get(selectedItem).getmCode();
		iv_company_logo.setImageResource(ExpressUtils
				.getSurfaceExpressIcon(code));
		tv_company_name.setText(ExpressUtils
				.getExpressName(code));
		expressCode=code;
		// Only these four codes set a description; for any other code the previous text stays in
		// tv_company_content.
		if (code.equals("YT"))
		{
			tv_company_content
					.setText("14:00-17:00,17:00后下单，第二天取件");
		}
		else if (code.equals("SF"))
		{
			tv_company_content
					.setText("2小时内受理并上门取件");
		}
		else if (code.equals("ST"))
		{
			tv_company_content.setText("13点-19点上门取件，限北上广深江浙皖");
		}
		else if (code.equals("ZT"))
		{
			tv_company_content
					.setText("14:00-17:00,17:00后下单，第二天取件");
		}
	}
	
	/**
	 * Starts pClass for a result, passing the calling view id as FromUIID and a fixed coursiertype
	 * marker.
	 */
	private void openActivity(Class<?> pClass,int requestCode,int UIid) {
		Intent intent = new Intent();
		intent.setClass(this, pClass);
		intent.putExtra("FromUIID", UIid);
		intent.putExtra("coursiertype", "coursierselect");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Resets the pickup address from the current location, or clears the detail field and shows a
	 * hint when there is none.
	 */
	private void setLocation() {
		iv_map.setVisibility(View.INVISIBLE);
		et_detail_address.setText("");
		send_detail="";
		BDLocation location = AppContext.getInstance().getCurrentLoction();
		if (location != null) {
			tv_short_address.setText(location.getProvince()+"-"+location.getCity()+"-"+location.getDistrict());
			et_detail_address.setText(location.getStreet());
			send_sheng=location.getProvince();
			send_shi=location.getCity();
			send_qu=location.getDistrict();
			send_detail=location.getStreet();
		} else {
			et_detail_address.setHint("请输入详细取件地址");
			// After a successful courier load (e.g. when the map icon is tapped), a failed
			// location is reported with a toast.
			if(dataLoadSuccess){
				Toast.makeText(getApplicationContext(), "定位失败，请手动输入你的取件地址。", Toast.LENGTH_SHORT).show();
			}
		}
		// The map icon is hidden at the start and shown again 500 ms later, which keeps it from
		// being tapped repeatedly during a reset.
		iv_map.postDelayed(new Runnable() {
	        public void run() {
	        	iv_map.setVisibility(View.VISIBLE);
	        }
	    }, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_address:
			Intent it =new Intent();
			it.setClass(NewSurfaceSendExpressActivity.this, NewSurfaceCommonSendAddress.class);
			startActivityForResult(it, 103);
			break;
		case R.id.ll_company_open:
			// Closing only shows the intro row and resets the arrow; a new popup is built on each
			// open.
			if (opend) {
				opend = false;
				ll_jieshao.setVisibility(View.VISIBLE);
				iv_pull.setImageResource(R.drawable.surface_img_pull_down);
			} else {
				opend = true;
				ll_jieshao.setVisibility(View.GONE);
				iv_pull.setImageResource(R.drawable.surface_img_pull_up);
				NewSurfaceExpressPopWindow popWindow = new NewSurfaceExpressPopWindow(NewSurfaceSendExpressActivity.this);
		    	popWindow.showPopupWindow(ll_company_open);
			}
			break;
		case R.id.ll_express_detail:
			openActivity(NewSurfaceExpressMoney.class);
			break;
			
		case R.id.iv_phone_select:
			Intent ip =new Intent();
			ip.setAction(Intent.ACTION_PICK);//调用Android系统自带的一个列表程序
			ip.setData(ContactsContract.Contacts.CONTENT_URI);//得到联系人的所有信息
			// Request code 1 routes the picked contact to the phone-number branch of
			// onActivityResult.
			startActivityForResult(ip, 1);
			break;
		case R.id.ll_address_select:
			Intent i=new Intent();
			i.setClass(NewSurfaceSendExpressActivity.this, NewSurfaceShengActivity.class);
			// The request code goes as a string extra so the picker screen can forward it.
			i.putExtra("requestCode", "100");
			startActivityForResult(i, 100);
			break;
		case R.id.iv_map:
			setLocation();
			break;
		case R.id.tv_sj_address:
			Intent it1 =new Intent();
			it1.setClass(NewSurfaceSendExpressActivity.this, NewSurfaceShengActivity.class);
			it1.putExtra("requestCode", "101");
			startActivityForResult(it1, 101);
			break;
		case R.id.tv_zy:
			openActivity(NewSurfaceJingJiPing.class);
			break;
		case R.id.btn_submit:
			// A user who is not logged in is sent to LoginActivity instead, with request code 0
			// and the button id as FromUIID.
			if (AppContext.hasLoginSuccessed) {
				if (!InfoCheckUtils.isMobileNO(et_ren_num.getText()
						.toString())) {
					AppContext.showToast("手机号格式不正确!");
					return;
				}
				else if(et_detail_address.length()==0)
				{
					AppContext.showToast("请填写详细地址!");
					return;
				}
				// submit runs only after the user confirms; cancel just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSurfaceSendExpressActivity.this);
			    builder.setTitle("下单确认");
			    builder.setMessage("确定下单吗？");
			    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			    	 submit(v);
			     }
			    });
			    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			     }
			    });

			    AlertDialog dialog = builder.create();
			    dialog.show();

				
			} else {
				openActivity(LoginActivity.class, 0, v.getId());
			}
			break;
		case R.id.tv_shuaxin:
			// Both pages are hidden while reloading; getData's callbacks show the right one again.
			getData();
			ll_wifi_page.setVisibility(View.GONE);
			rl_content_page.setVisibility(View.GONE);
		default:
			
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reads the picked contact and, if it has numbers, puts one into the sender phone field.
		case 1:
			if (data != null)
			{
				Uri uri = data.getData(); //得到uri
				Cursor contect=null;
				contect = getContentResolver().query(uri, null, null, null, null);
				contect.moveToFirst();
				// The picker returns a Contacts row, so HAS_PHONE_NUMBER decides whether to query
				// the Phone table by _ID.
				int phoneColum = contect.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
				int hasPhone = contect.getInt(phoneColum);
				// Placeholder text that ends up in the phone field when the contact has no number.
				String phoneResult="对应联系人没有存储手机号";
				if(hasPhone > 0)
				{
					int idColumn = contect.getColumnIndex(ContactsContract.Contacts._ID);
					String id = contect.getString(idColumn);
					Cursor phone=null;
					phone=getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, 
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ?", 
							new String[] { id }, null);
					//开始处理下电话
					if(phone.moveToFirst())
					{
    						// Walks every number of the contact, so the last row's number is the
    						// one kept.
    						while(!phone.isAfterLast())
    						{
    							int index=phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
    							phoneResult = phone.getString(index);
    							phone.moveToNext();
    						}
    						if(!phone.isClosed()){
    							phone.close();
                            }
					}
				}
					contect.close();
					et_ren_num.setText(phoneResult);
				
			}
			break;
		// Result from the address picker as "province-city-district" text.
		case 100:
			if(data!=null)
			{
				String value=data.getStringExtra("result");
				tv_short_address.setText(value);
				if(value!=null && !value.equals(""))
				{
					// Expects at least three parts, e.g. "A-B-C" gives A, B and C; fewer parts
					// would throw ArrayIndexOutOfBoundsException.
					String cityData[] = value.split("-");
					send_sheng = cityData[0];
					send_shi = cityData[1];
					send_qu = cityData[2];
				}
			}
			break;
		// The recipient address is only displayed; unlike case 100, no send_* field changes.
		case 101:
			if(data!=null)
			{
				String value=data.getStringExtra("result");
				tv_sj_address.setText(value);
			}
			break;
		// A saved address supplies each part separately, and the short text is rebuilt from them.
		case 103:
			if(data!=null)
			{
				String strSheng = data.getStringExtra("sheng");
				String strShi = data.getStringExtra("shi");
				String strQu = data.getStringExtra("qu");
				String strDetail = data.getStringExtra("detail");
				// A null part is concatenated as the text "null".
				String strShort = strSheng+"-"+strShi+"-"+strQu;
				
				tv_short_address.setText(strShort);
				et_detail_address.setText(strDetail);
				send_sheng=strSheng;
				send_shi=strShi;
				send_qu=strQu;
				send_detail=strDetail;
				
			}
			break;
		default:
			break;
		}
	}

	
}
