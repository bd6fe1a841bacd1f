/*
 * Builds a same-city courier order. The pickup address comes from the current location, the
 * province-city-district picker or a saved address. The sender phone comes from the SIM line
 * number or a picked contact. getData sets the express code to JSKD. Submit requires login, a
 * valid mobile number and a non-empty detail address, and then a confirm dialog. submit fills a
 * Caller, starts geocoding of the address text, saves the address and sends the order through
 * CallExpressService. Child screens report back through onActivityResult under request codes 1,
 * 100, 101 and 103.
 */
package com.dorlevex.express.newsurface;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralvato.db.surface.SurfaceAddressDao;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.GeoCode;
import com.ralvato.expressmail.LoginActivity;
import com.ralvato.expressmail.R;
import com.ralvato.listeners.GeoCodeListener;
import com.ralvato.model.Caller;
import com.ralvato.model.SurfaceCity;
import com.ralvato.service.CallExpressService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.utils.ExpressUtils;
import com.ralvato.utils.InfoCheckUtils;
import com.umeng.analytics.MobclickAgent;

public class NewSurfaceDirectDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_address_select;
    private LinearLayout ll_company_open;
    private LinearLayout ll_express_detail;
    private LinearLayout ll_jieshao;
    private View v_line;
    private boolean opend = false;
    private TextView tv_short_address;
    private ImageView iv_pull;
    private EditText et_detail_address;
    private TextView tv_common_address;
    private TextView tv_sj_address;
    private TextView tv_zy;
    private ImageView iv_map;
    private static ImageView iv_company_logo;
    private static TextView tv_company_name;
    private static TextView tv_company_content;
    private EditText et_ren_num;
    private ImageView iv_phone_select;
    private Button btn_submit;
    /**
     * Starts empty and getData sets it to JSKD; submit falls back to YT when it is null or empty.
     */
    private static String expressCode = "";

    /**
     * Province, city, district and detail of the pickup address. They are set by setLocation, by
     * the picker (100) or by a saved address (103), and read by submit.
     */
    private String send_sheng = "";
    private String send_shi = "";
    private String send_qu = "";
    private String send_detail = "";
    /**
     * Still false during the first setLocation call from onCreate, so the location-failed toast
     * shows only on later map-icon taps.
     */
    private Boolean dataLoadSuccess = false;
    private ProgressDialog mWaitingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.surface_direct_delivery);
        // Shown while an order is sent; cancelable lets the user dismiss it with back.
        mWaitingDialog = new ProgressDialog(NewSurfaceDirectDeliveryActivity.this, R.style.Dialog);
        mWaitingDialog.setMessage("呼叫正在提交...");
        mWaitingDialog.setCancelable(true);
        
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NewSurfaceDirectDeliveryActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("专人直送");
        
        v_line = findViewById(R.id.v_line);
        ll_address_select = (LinearLayout) findViewById(R.id.ll_address_select);
        tv_short_address = (TextView) findViewById(R.id.tv_short_address);
        et_detail_address = (EditText)findViewById(R.id.et_detail_address);
        tv_common_address = (TextView) findViewById(R.id.tv_common_address);
        // setFlags replaces the paint's flags with the underline flag alone rather than adding it.
        tv_common_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_sj_address = (TextView) findViewById(R.id.tv_sj_address);
        iv_company_logo = (ImageView)  findViewById(R.id.iv_company_logo);
        tv_company_name = (TextView)   findViewById(R.id.tv_company_name);
        tv_company_content = (TextView)findViewById(R.id.tv_company_content);
        ll_express_detail = (LinearLayout)findViewById(R.id.ll_express_detail);

        et_detail_address.setOnClickListener(this);
        ll_address_select.setOnClickListener(this);
        ll_express_detail.setOnClickListener(this);

        // Touching the detail field shows the address selector row and hides the divider.
        // Returning false leaves the event unconsumed, so the EditText still gets focus and the
        // cursor.
        et_detail_address.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	NewSurfaceDirectDeliveryActivity.this.ll_address_select.setVisibility(View.VISIBLE);
            	NewSurfaceDirectDeliveryActivity.this.v_line.setVisibility(View.GONE);
                return false;
            }
            
        });
        ll_company_open = (LinearLayout) findViewById(R.id.ll_company_open);
        iv_pull = (ImageView) findViewById(R.id.iv_pull);
        
        ll_jieshao = (LinearLayout) findViewById(R.id.ll_jieshao);
        tv_zy = (TextView) findViewById(R.id.tv_zy);
        tv_zy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        iv_phone_select = (ImageView) findViewById(R.id.iv_phone_select);
        et_ren_num = (EditText) findViewById(R.id.et_ren_num);

        ll_company_open.setOnClickListener(this);
        ll_jieshao.setOnClickListener(this);
        tv_sj_address.setOnClickListener(this);
        iv_phone_select.setOnClickListener(this);
        tv_common_address.setOnClickListener(this);
        
        iv_map = (ImageView) findViewById(R.id.iv_map);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        iv_map.setOnClickListener(this);
        tv_zy.setOnClickListener(this);
        // getData calls setLocation before dataLoadSuccess turns true, which suppresses the
        // failure toast on first load.
        getData();
        dataLoadSuccess = true;
    }
    
    private void submit(final View view) {
        // Re-read here so hand edits made after the last picker or location result are sent and
        // saved.
        send_detail = et_detail_address.getText().toString();
        mWaitingDialog.show();
        MobclickAgent.onEvent(this, "formorder");
        
        final Caller caller = new Caller();
        String senderPhone = et_ren_num.getText().toString();
        caller.setName(senderPhone);
        caller.setSenderphone(senderPhone);
        // The current location is needed even when the address was typed, because it becomes the
        // call position (calllat/calllng).
        final BDLocation senderLoc = AppContext.getInstance().getCurrentLoction();
        if(null == senderLoc){
            Toast.makeText(AppContext.getInstance(), "无法定位您的位置，下单失败", Toast.LENGTH_LONG).show();
            mWaitingDialog.dismiss();
            return;
        }
        
        // The short address and detail are joined with no separator, e.g. "A-B-C" and "Main St"
        // give "A-B-CMain St".
        String from = tv_short_address.getText().toString() + et_detail_address.getText().toString();
        GeoCode.getInstance().registerCallback(new GeoCodeListener() {
            @Override
            public void onReverseGeocode(MKGeocoderAddressComponent addr) {
            }

            @Override
            public void onGeocode(GeoPoint geoPoint) {
                // The E6 integers are divided by 1E6, e.g. 39915000 becomes 39.915 degrees.
                caller.setSendlat(geoPoint.getLatitudeE6()/1E6);
                caller.setSendlng(geoPoint.getLongitudeE6()/1E6);
            }
        });
        GeoCode.getInstance().geocode(from, from);
        caller.setSendaddress(from);
        caller.setCalllat(senderLoc.getLatitude());
        caller.setCalllng(senderLoc.getLongitude());
        
        if(expressCode == null || expressCode.equals("")){
            caller.setExpresscode("YT");
        }else{
            caller.setExpresscode(expressCode);
        }
        caller.setSendprovince(send_sheng);
        caller.setSendcity(send_shi);
        caller.setSenddistrict(send_qu);
        
        // The address is saved before the call is sent, so it is kept whether the order succeeds
        // or fails.
        SurfaceCity item = new SurfaceCity();
		item.setSheng(send_sheng);
		item.setShi(send_shi);
		item.setQu(send_qu);
		item.setDetail(send_detail);
		
		SurfaceAddressDao dao = new SurfaceAddressDao(getApplicationContext());
		dao.save(item);
        
		// Start time for the minimum display time of the waiting dialog below.
		final long start = System.currentTimeMillis(); 
        
        CallExpressService callExpressService = new CallExpressService();
        callExpressService.callExpress(caller, 0, 0, new ServiceCallback() {
            @Override
            public void response(boolean reslut, Object obj) {
                try {
					// Pads the wait so the dialog shows for at least 1500 ms. A reply after 400 ms
					// sleeps 1100 ms; one after 2000 ms gives -500, which is clamped to 0.
					long wait = 1500 - (System.currentTimeMillis() - start);
					System.out.println(wait);
					if(wait<0){
						wait = 0;
					}
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                // Success closes the screen; on failure the form stays filled for another try.
                if(reslut){
                    AppContext.showToast("下单成功");
                    NewSurfaceDirectDeliveryActivity.this.finish();
                }else{
                    AppContext.showToast("下单失败");
                }
                // Dismissed in both cases, after the toast.
                mWaitingDialog.dismiss();
            }
        });
    }
    
    private void getData() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // May return null or empty when the SIM does not expose its number; setText then shows an
        // empty field.
        String telphone = tm.getLine1Number();
        if (telphone != null && !telphone.equals("")) {
            // Strips the country prefix, e.g. "+86139xxxxxxxx" becomes "139xxxxxxxx", so the
            // mobile-number check at submit can pass.
            telphone = telphone.replace("+86", "");
        }
        et_ren_num.setText(telphone);


        setLocation();
        iv_company_logo.setImageResource(ExpressUtils.getSurfaceExpressIcon("JSKD"));
        tv_company_name.setText(ExpressUtils.getExpressName("JSKD"));
        expressCode = "JSKD";
        tv_company_content.setText("同城加急,目前仅限北京地区");
    }
    
	/**
	 * Starts a screen for result, passing the clicked view id as FromUIID and a fixed coursiertype
	 * extra. It is used to send the user to login from the submit button.
	 */
	private void openActivity(Class<?> pClass, int requestCode,int UIID) {
        Intent intent = new Intent();
        intent.setClass(this, pClass);
        intent.putExtra("FromUIID", UIID);
        intent.putExtra("coursiertype","coursierselect");
        startActivityForResult(intent, requestCode);
    }
    
    /**
     * 根据定位设置当前详细地址
     */
    private void setLocation() {
        
        // Hides the map icon and clears the detail so stale text is not kept when location is
        // unavailable.
        iv_map.setVisibility(View.INVISIBLE);
        et_detail_address.setText("");
        send_detail = "";

        BDLocation location = AppContext.getInstance().getCurrentLoction();
        if(location != null){
        	// Joined with '-' in the same province-city-district form that request 100 results are
        	// split on.
        	tv_short_address.setText(location.getProvince()+"-"+location.getCity()+"-"+location.getDistrict());
            et_detail_address.setText(location.getStreet());
            
            send_sheng = location.getProvince();
            send_shi = location.getCity();
            send_qu = location.getDistrict();
            send_detail = location.getStreet();
        }else{
            et_detail_address.setHint("请输入详细取件地址");
            if(dataLoadSuccess){
                Toast.makeText(getApplicationContext(), "定位失败，请手动输入你的取件地址。", Toast.LENGTH_SHORT).show();
            }
        }

        // The icon comes back after 500 ms, so the user cannot tap it again at once.
        iv_map.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_map.setVisibility(View.VISIBLE);
            }
        }, 500);
    }
    
    @Override
    public void onClick(View v) {
        // One intent is reused; each case sets either a target class or an action.
        Intent it = new Intent();
            switch(v.getId()){
            case R.id.tv_common_address:
                //常用地址
                it.setClass(this, NewSurfaceCommonSendAddress.class);
                // Request 103 pairs with the saved-address result handled in onActivityResult.
                startActivityForResult(it, 103);
                break;
            case R.id.ll_express_detail:
                //公司详情
                it.setClass(this, NewSurfaceExpressMoney.class);
                it.putExtra("flag", "JSKD");
                startActivity(it);
                break;
            case R.id.iv_phone_select:
                //电话
                it.setAction(Intent.ACTION_PICK);
                // Request 1 opens the system contact picker; the chosen contact's number fills the
                // sender field.
                it.setData(ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(it, 1);
                break;
            case R.id.ll_address_select:
                //省市区选择
                it.setClass(this, NewSurfaceShengActivity.class);
                // The requestCode extra is passed as text and tells the picker which target it
                // serves. 100 fills the pickup address; 101 only sets tv_sj_address.
                it.putExtra("requestCode", "100");
                startActivityForResult(it, 100);
                break;
            case R.id.iv_map:
                //地图图标点击事件
                setLocation();
                break;
            case R.id.tv_sj_address:
                it.setClass(this, NewSurfaceShengActivity.class);
                it.putExtra("requestCode", "101");
                startActivityForResult(it, 101);
                break;
            case R.id.tv_zy:
                //专员
                openActivity(NewSurfaceJingJiPing.class);
                break;
            case R.id.btn_submit:
                //下单按钮
                if(AppContext.hasLoginSuccessed)
                {
                    if(!InfoCheckUtils.isMobileNO(et_ren_num.getText().toString()))
                    {
                        AppContext.showToast("手机号格式不正确!");
                        return;
                    }
                    // Tests the length of the field's text, so an empty detail address blocks the
                    // order.
                    if(et_detail_address.length() ==0)
                    {
                        AppContext.showToast("请填写详细地址!");
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("下单确认");
                    builder.setMessage("确定下单吗？");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit(v);
                        }
                    });
                    // Has no action of its own; pressing it just closes the dialog.
                    builder.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    });
                    builder.create().show();
                }
                else
                {
                    // Request code 0 has no case in onActivityResult, so returning from login
                    // changes nothing on this screen.
                    openActivity(LoginActivity.class,0,v.getId());
                }
                break;
            default:break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No intent means the child screen was cancelled or returned nothing.
        if (data == null) {
            return;
        }
        switch(requestCode){
            case 1:
                if(data != null){
                    Uri uri = data.getData();
                    Cursor contact = getContentResolver().query(uri, null, null, null, null);
                    // Reads the first row of the picked contact.
                    contact.moveToFirst();
                    int Column = contact.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
                    int hasPhone = contact.getInt(Column);
                    String phoneResult = "对应联系人没有存储手机号";
                    // Walks every phone row and keeps the last, so a contact with two numbers
                    // yields the second. Without a number, the message text itself goes into the
                    // field and fails the mobile check at submit.
                    if(hasPhone > 0){
                        Column = contact.getColumnIndex(Contacts._ID);
                        String contactId = contact.getString(Column);
                        Cursor phone = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID+" = ?", new String[]{contactId}, null);
                        if(phone.moveToFirst()){
                            for(;!phone.isAfterLast();phone.moveToNext()){
                                int index = phone.getColumnIndex(Phone.NUMBER);
                                phoneResult = phone.getString(index);
                            }
                            if(!phone.isClosed()){
                                phone.close();
                            }
                        }
                    }
                    contact.close();
                    et_ren_num.setText(phoneResult);
                }
                break;
            case 100:
                if (data != null) {
                    String strContent = data.getStringExtra("result");
                    tv_short_address.setText(strContent);
                    if(strContent != null && !strContent.equals("")){
                        // Expects "province-city-district", e.g. "A-B-C" gives sheng A, shi B and
                        // qu C.
                        String[] sz = strContent.split("-");
                        send_sheng = sz[0];
                        send_shi = sz[1];
                        send_qu = sz[2];
                    }
                }
                break;
            case 101:
                if (data != null) {
                    String strContent = data.getStringExtra("result");
                    // Only the label changes; submit does not read this address.
                    tv_sj_address.setText(strContent);
                }
                break;
            case 103:
            	if (data != null) {
                    String strSheng = data.getStringExtra("sheng");
                    String strShi = data.getStringExtra("shi");
                    String strQu = data.getStringExtra("qu");
                    String strDetail = data.getStringExtra("detail");
                    
                    // A saved address restores all four parts, both on screen and in the send_*
                    // fields.
                    tv_short_address.setText(strSheng+"-"+strShi+"-"+strQu);
                    et_detail_address.setText(strDetail);
                    send_sheng = strSheng;
                    send_shi = strShi;
                    send_qu = strQu;
                    send_detail = strDetail;
                }
                break;
            default:
                break;
        }
    }
}
