/*
 * Collects a courier pickup order (sender phone, pickup and delivery addresses, express company,
 * optional courier, package count and a price markup) and submits it through CallExpressService.
 * onCreate builds the views in initUI and registUI and prefills them from stored default addresses
 * and the current location. It then applies any courier passed in the launching intent. Picker
 * screens are started with request codes, and their results come back through onActivityResult,
 * which fills the fields that send later reads. Tapping send first makes sure the user is logged
 * in; send then validates, geocodes the pickup address, posts the order and finishes the activity
 * when the reply arrives.
 */
package com.ralvato.expressmail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralvato.audio.AudioPlayer;
import com.ralvato.dao.AddressDAO;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.listeners.GeoCodeListener;
import com.ralvato.model.Address;
import com.ralvato.model.Caller;
import com.ralvato.service.CallExpressService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserLoginService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FormActivity extends BaseActivity implements OnClickListener,SensorEventListener{
    /**
     * Shows the chosen express company name; send refuses to post while it is empty, and its text
     * is saved as the favourite company after each post.
     */
    private TextView mEtExpress = null;
    private EditText mEtToAddress = null;
    private EditText mEtSender = null;
    private TextView mEtPackeagCount = null;
    private EditText mEtFromAddress = null;
    /**
     * Receiver phone and the package extras below are filled only from a request-code 7 result;
     * otherwise send posts these defaults, so weight goes out as "1" and the rest as empty
     * strings.
     */
    private String mReciverPhone="";
    private String mPackageWeight="1";
    private String mPackageVolume="";
    private String mPackageDescription="";
    private ProgressDialog mWaitingDialog = null;
    private Button mNumAdd = null;
    private Button mNumSub = null;
    /**
     * Markup chosen with the price radio buttons (0, 1, 3 or 5), passed unchanged to callExpress;
     * it stays 0 until another button is tapped.
     */
    private int mAddPrice = 0;
    private RelativeLayout rl_sendaddress;
    private RelativeLayout rl_receiveaddress;
    private RelativeLayout rl_express;
    private AddressDAO addressDao;
    private TextView mTvTitle = null;
    private Button btn_selectCourier;
    /**
     * Reset to false on each send tap and set true only by a successful call reply, so the
     * 10-second timeout checks can tell an answered call from a pending one.
     */
    private boolean isCallSuccess = false;
    /**
     * Company code and courier key sent with the order; both are set together by the courier
     * picker or the launching intent, and the courier key is cleared whenever the company changes.
     */
    private String expressCode = "";
    private String courierkey="";
    private ImageButton btnClearCourier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        // When the launching intent carries a default courier, all four extras describe it: name
        // and org code for display, userkey and express code for the order.
        String default_name = getIntent().getStringExtra("default_name");
        String default_userkey = getIntent().getStringExtra("default_userkey");
        String default_orgcode = getIntent().getStringExtra("default_orgcode");
        String default_express = getIntent().getStringExtra("default_express");
        addressDao = new AddressDAO(this);
        // initUI and registUI must run before the title and courier button are touched below,
        // because registUI is what assigns mTvTitle and btn_selectCourier.
        initUI();
        registUI();
        mTvTitle.setText(R.string.kform);
        // Only a present userkey preselects a courier; the company label then shows the org code
        // and the clear button appears, matching a request-code 17 result.
        if (default_userkey != null) {
            courierkey = default_userkey;
            expressCode = default_express;
            mEtExpress.setText(default_orgcode);
            btn_selectCourier.setText(default_name + "(" + default_orgcode + ")");
            btnClearCourier.setVisibility(View.VISIBLE);
        }
    }

    private void initUI(){
        // Not cancelable, so only a call reply or the 10-second timeout check dismisses it while
        // an order is pending.
        mWaitingDialog = new ProgressDialog(this,R.style.Dialog);
        mWaitingDialog.setMessage("呼叫正在提交...");
        mWaitingDialog.setCancelable(false);

        this.mEtExpress  = (TextView) findViewById(R.id.et_express_company);
        this.mEtToAddress = (EditText) findViewById(R.id.et_toaddress);
        this.mEtSender = (EditText) findViewById(R.id.et_sender);
        this.mEtPackeagCount = (TextView) findViewById(R.id.et_pgcount);
        this.mEtFromAddress = (EditText)findViewById(R.id.et_fromaddress);
        this.rl_sendaddress = (RelativeLayout) findViewById(R.id.rl_sendaddress);
        this.rl_receiveaddress = (RelativeLayout) findViewById(R.id.rl_receiveaddress);
        this.rl_express = (RelativeLayout) findViewById(R.id.rl_express);
        this.btnClearCourier = (ImageButton) findViewById(R.id.btn_clear_courier);
        // Every tappable row, field and button is routed to this activity's onClick, which
        // dispatches on the view id.
        btnClearCourier.setOnClickListener(this);
        
        this.rl_sendaddress.setOnClickListener(this);
        this.rl_receiveaddress.setOnClickListener(this);
        this.rl_express.setOnClickListener(this);
        this.mEtToAddress.setOnClickListener(this);
        this.mEtFromAddress.setOnClickListener(this);
        this.mNumAdd = (Button)findViewById(R.id.btn_add);
        this.mNumSub = (Button)findViewById(R.id.btn_sub);
        this.mNumAdd.setOnClickListener(this);
        this.mNumSub.setOnClickListener(this);

        this.mEtSender.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean isOnFocus) {
                // Moves the cursor to the end of the sender number whenever focus changes, so
                // typing appends to the prefilled phone.
                FormActivity.this.mEtSender.setSelection(mEtSender.length());
            }
        });

        this.mEtPackeagCount.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean isOnFocus) {
            }
        });
        // Prefill order: the user's cellphone as sender, then the stored default delivery address
        // (type 1) and pickup address (type 2); with no stored pickup default, the current
        // location's address text is used. Any exception, for example from missing user info, is
        // printed and leaves the remaining fields empty.
        try{
            mEtSender.setText(AppContext.userinfo.getCellphone());
            Address toaddress = addressDao.getSelectedDefault(1, AppContext.userinfo.getUserkey(),"1");
            if (toaddress!=null) {
            	mEtToAddress.setText(toaddress.getAddress());
			}
            Address fromaddress = addressDao.getSelectedDefault(2, AppContext.userinfo.getUserkey(),"1");
            if (fromaddress!=null) {
            	mEtFromAddress.setText(fromaddress.getAddress());
			}else{
				BDLocation location = AppContext.getInstance().getCurrentLoction();
				if(location!=null){
					mEtFromAddress.setText(location.getAddrStr());
				}
			}
        }catch(Exception e){
            e.printStackTrace();
        }

        BDLocation loc = AppContext.getInstance().getCurrentLoction();

        if(loc!=null){
            // Baidu GeoPoint takes integer microdegrees, so a latitude of 39.915 becomes
            // (int)(39.915*1E6) = 39915000.
            GeoCode.getInstance().reverseGeocode(new GeoPoint((int)(loc.getLatitude()*1E6),(int)(loc.getLongitude()*1E6)));
            GeoCode.getInstance().registerCallback(new GeoCodeListener(){
                @Override
                public void onReverseGeocode(MKGeocoderAddressComponent address) {
                    if(address.province.equals(address.city)){
                        String addressStr = address.province + address.district + address.street + address.streetNumber;
                    }else{
                        String addressStr = address.province + address.city + address.district + address.street + address.streetNumber;
                    }
                }

                @Override
                public void onGeocode(GeoPoint point) {

                }
            });
        }
    }

    private void registUI(){
        this.findViewById(R.id.btn_chose_express).setOnClickListener(this);
        btn_selectCourier = (Button) findViewById(R.id.btn_fill_more);
        btn_selectCourier.setOnClickListener(this);
        this.findViewById(R.id.btn_fill_sender).setOnClickListener(this);
        this.findViewById(R.id.btn_send).setOnClickListener(this);
        this.findViewById(R.id.btn_fill_toaddress).setOnClickListener(this);
        this.findViewById(R.id.btn_fill_fromaddress).setOnClickListener(this);
        // The back button and title live inside the shared common_title include, so they are
        // looked up through that view rather than directly.
        this.findViewById(R.id.common_title).findViewById(R.id.btn_back).setOnClickListener(this);
        mTvTitle = (TextView) this.findViewById(R.id.common_title).findViewById(R.id.tv_title);
        // The four markup radio buttons sit in the pricemarkup_bar include; each tap reaches
        // onClick, which reads its checked state.
        this.findViewById(R.id.pricemarkup_bar).findViewById(R.id.rd_add0_24h).setOnClickListener(this);
        this.findViewById(R.id.pricemarkup_bar).findViewById(R.id.rd_add1_2h).setOnClickListener(this);
        this.findViewById(R.id.pricemarkup_bar).findViewById(R.id.rd_add3_1h).setOnClickListener(this);
        this.findViewById(R.id.pricemarkup_bar).findViewById(R.id.rd_add5_05h).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_clear_courier:
                // Clearing the courier resets the button label and courierkey but keeps the chosen
                // company and expressCode.
                btn_selectCourier.setText("(选填)选择快递员");
                courierkey = "";
                btnClearCourier.setVisibility(View.GONE);
                break;
            case R.id.btn_add:
                // Relies on the count text holding a decimal integer. Example: "3" becomes 4, and
                // the minus button is blackened again because the count is above zero.
                int curNum = Integer.valueOf(mEtPackeagCount.getText().toString());
                curNum++;
                if(curNum > 0)
                    mNumSub.setTextColor(Color.BLACK);
                mEtPackeagCount.setText("" + curNum);
                break;
            case R.id.btn_sub:
                // Decrement never goes below 1: from 2 it becomes 1 and the minus button turns
                // grey; from 1 it drops to 0, is clamped back to 1 and stays grey.
                curNum = Integer.valueOf(mEtPackeagCount.getText().toString());
                curNum--;
                if(curNum <= 1) {
                    curNum = 1;
                    mNumSub.setTextColor(Color.LTGRAY);
                }
                mEtPackeagCount.setText("" + curNum);
                break;
            case R.id.btn_fill_more:
                openActivity(FavCourierActivity.class, 17, v.getId());
                break;
            case R.id.btn_fill_sender:
                // Opens the system contact picker; the chosen contact's phone number is read in
                // onActivityResult under request code 1.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_chose_express:
            case R.id.rl_express:
                intent = new Intent();
                // Passes the current company text so the list can show it, and tags the request
                // with FromUIID "1" as a string, unlike openActivity, which passes an int view id.
                intent.putExtra("Express",mEtExpress.getText().toString());
                intent.setClass(this, ExpressListActivity.class);
                intent.putExtra("FromUIID", "1");
                startActivityForResult(intent,16);
                break;
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_send:
                isCallSuccess = false;
                // Three paths: already logged in sends at once; never logged in opens
                // LoginActivity under request code 0; logged in before but not confirmed this
                // session re-logs in with the stored credentials before sending.
                if(AppContext.hasLoginSuccessed){
                    send();
                    // Each send arms its own 10-second check. Any reply, successful or not,
                    // dismisses the waiting dialog and finishes the activity, and a send that
                    // returned early never showed it. Only while the dialog is still up does the
                    // check show the timeout toast and finish.
                    v.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if (isCallSuccess == false && mWaitingDialog.isShowing()) {
                                AppContext.showToast("呼叫超时");
                                mWaitingDialog.dismiss();
                                FormActivity.this.finish();
                            }
                        }
                    }, 10*1000);
                }else if(!AppContext.hasLogined){
                    openActivity(LoginActivity.class,0, v.getId());
                }else{
                    // Credentials are read from the "LoginInfo" store, which must be opened before
                    // the getString calls.
                    MySharedPreferences.getInstance().open("LoginInfo");
                    String user = MySharedPreferences.getInstance().getString("user");
                    String pwd = MySharedPreferences.getInstance().getString("pwd");
                    // The dialog is shown before the login starts, so its own 10-second check can
                    // end the activity if the login never answers.
                    mWaitingDialog.show();
                    v.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if (isCallSuccess == false && mWaitingDialog.isShowing()) {
                                AppContext.showToast("呼叫超时");
                                mWaitingDialog.dismiss();
                                FormActivity.this.finish();
                            }
                        }
                    }, 10*1000);
                    UserLoginService login = new UserLoginService();
                    login.login(user,pwd, new ServiceCallback(){
                        @Override
                        public void response(boolean reslut, Object err) {

                            // A failed login only records the result here; the dialog stays up
                            // until the 10-second check finishes the activity.
                            AppContext.hasLoginSuccessed = reslut;
                            if(AppContext.hasLoginSuccessed){
                                // The login dialog is dismissed before send, which shows it again
                                // for the order call and arms a fresh 10-second check.
                                mWaitingDialog.dismiss();
                                send();
                                v.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        if (isCallSuccess == false && mWaitingDialog.isShowing()) {
                                            AppContext.showToast("呼叫超时");
                                            mWaitingDialog.dismiss();
                                            FormActivity.this.finish();
                                        }
                                    }
                                }, 10*1000);
                            }
                        }
                    });
                }
                break;
            case R.id.rl_sendaddress:
                // Each of the three pickup-address views opens the same history screen under
                // request code 6, passing its own id so the result code can be matched in
                // onActivityResult.
                openActivity(HistorySenderActivity.class, 6, v.getId());
                break;
            case R.id.et_fromaddress:
                openActivity(HistorySenderActivity.class, 6, v.getId());
                break;
            case R.id.btn_fill_fromaddress:
                openActivity(HistorySenderActivity.class, 6, v.getId());
                break;
            case R.id.rl_receiveaddress:
                // The delivery-address views likewise share request code 4, with their ids as
                // result codes.
                openActivity(HistoryReciverActivity.class, 4, v.getId());
                break;
            case R.id.et_toaddress:
                openActivity(HistoryReciverActivity.class,4, v.getId());
                break;
            case R.id.btn_fill_toaddress:
                openActivity(HistoryReciverActivity.class, 4, v.getId());
                break;
            case R.id.rd_add0_24h:
                // Only a checked button changes the markup, so tapping an already-unchecked button
                // that stays unchecked leaves mAddPrice alone.
                if(((RadioButton)v).isChecked())
                    mAddPrice = 0;
                break;
            case R.id.rd_add1_2h:
                if(((RadioButton)v).isChecked())
                    mAddPrice = 1;
                break;
            case R.id.rd_add3_1h:
                if(((RadioButton)v).isChecked())
                    mAddPrice = 3;
                break;
            case R.id.rd_add5_05h:
                if(((RadioButton)v).isChecked())
                    mAddPrice = 5;
                break;
        }
    }
    
    /**
     * Starts c for a result, passing the tapping view's id as FromUIID; onActivityResult matches
     * the returned result code against those ids. The coursiertype extra is sent on every call,
     * whichever screen is opened.
     */
    private void openActivity(Class<?> c,int requestCode,int UIid){
        Intent intent = new Intent();
        intent.setClass(FormActivity.this, c);
        intent.putExtra("FromUIID",UIid);
        intent.putExtra("coursiertype", "coursierselect");
        startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            // Login result: only a result code equal to R.id.btn_send is acted on; it copies any
            // returned "Phone" into the sender field and sends at once.
            case 0:
                switch(resultCode){
                    case R.id.btn_send:
                        if(data != null)
                            mEtSender.setText(data.getStringExtra("Phone"));
                        send();
                        break;
                }
                break;
            case 1:
                // A cancelled pick returns null data, which leaves the sender field untouched.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                Cursor contacts = getContentResolver().query(uri, null, null, null, null);
                contacts.moveToFirst();
                int HasPhoneIndex = contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                int contactHasPhone = contacts.getInt(HasPhoneIndex);
                // Placeholder text written into the sender field when the contact has no phone;
                // send treats it as a filled field.
                String result_contactPhoneNumber = "对应联系人没有存储手机号";
                if (contactHasPhone > 0){
                    int ContactIDIndex=contacts.getColumnIndex(ContactsContract.Contacts._ID);
                    String strContactID=contacts.getString(ContactIDIndex);
                    // Phone numbers live in a separate table, so they are queried by the contact's
                    // _ID taken from the picked row.
                    Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?", new String[]{strContactID},null);
                    if (phones.moveToFirst()){
                        // the last stored number wins
                        while(!phones.isAfterLast()){
                            int PhoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            result_contactPhoneNumber = phones.getString(PhoneIndex);
                            phones.moveToNext();
                        }
                        if(!phones.isClosed()){
                            phones.close();
                        }
                    }
                }
                // The contacts cursor is closed on every path that reached the query; the phone
                // cursor is closed only when it had a row.
                contacts.close();
                mEtSender.setText(result_contactPhoneNumber);
                break;
            case 3:
                switch(resultCode){
                    case R.id.btn_chose_express:
                        // Fills the company field as a list ending in "; ", e.g. ["A","B"] gives
                        // "A; B; ".
                        ArrayList<String> expresss = data.getStringArrayListExtra("Name");
                        mEtExpress.setText("");
                        for(String express : expresss){
                            mEtExpress.append(express);
                            mEtExpress.append("; ");
                        }
                        break;
                }
                break;
            case 4:
                switch(resultCode){
                    case R.id.rl_receiveaddress:
                    case R.id.et_toaddress:
                    case R.id.btn_fill_toaddress:
                        // Result codes are the view ids sent by openActivity, so any of the three
                        // delivery-address views accepts the returned "Address".
                        String address = data.getStringExtra("Address");
                        mEtToAddress.setText(address);
                        break;
                }
                break;
            case 6:
                switch(resultCode){
                    case R.id.rl_sendaddress:
                    case R.id.et_fromaddress:
                    case R.id.btn_fill_fromaddress:
                        String from = data.getStringExtra("Address");
                        mEtFromAddress.setText(from);
                        break;
                }
                break;
            case 7:
                switch(resultCode){
                    case R.id.btn_fill_more:
                        // Loads the receiver phone and package extras that send copies into the
                        // Caller.
                        mReciverPhone = data.getStringExtra("ReciverPhone");
                        mPackageWeight = data.getStringExtra("PackageWeight");
                        mPackageVolume = data.getStringExtra("PackageVolume");
                        mPackageDescription = data.getStringExtra("PackageDescription");
                        break;
                }
                break;
            case 16:
                // Choosing a new company through the list resets the courier choice the same way
                // the clear button does, and also replaces expressCode.
                if(data != null){
                    String express = data.getStringExtra("Name");
                    expressCode = data.getStringExtra("ExpressCode");
                    mEtExpress.setText(express);
                    btn_selectCourier.setText("(选填)选择快递员");
                    courierkey = "";
                    btnClearCourier.setVisibility(View.GONE);
                }
                
                
                break;
            case 17:
                if(data != null){
                    String express = data.getStringExtra("Name");
                    String courier = data.getStringExtra("Courier");
                    // The local courierkey shadows the field, hence the explicit this.courierkey
                    // assignment below.
                    String courierkey = data.getStringExtra("key");
                    String expresscode = data.getStringExtra("ExpressCode");
                    this.courierkey = courierkey;
                    expressCode = expresscode;
                    mEtExpress.setText(express);
                    btn_selectCourier.setText(courier + "(" + express + ")");
                    btnClearCourier.setVisibility(View.VISIBLE);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void send(){
        MobclickAgent.onEvent(this,"formorder");
        // Company, sender, count and pickup address must be non-empty; the delivery address is not
        // checked here.
        if(mEtExpress.length()==0||mEtSender.length()==0||mEtPackeagCount.length()==0||mEtFromAddress.length()==0){
            AppContext.showToast("信息没有填写完整!");
            return;
        }
        final Caller caller = new Caller();
        String senderAddress = mEtFromAddress.getText().toString();
        caller.setWeight(mPackageWeight);
        caller.setGoodsdesc(mPackageDescription);
        caller.setSendaddress(senderAddress);
        String senderPhone = mEtSender.getText().toString();
        // The sender phone is used as both the caller name and the sender phone.
        caller.setName(senderPhone);
        caller.setSenderphone(senderPhone);
        BDLocation senderLoc = AppContext.getInstance().getCurrentLoction();
        // A missing device location aborts before the dialog is shown, so the pending 10-second
        // check finds no dialog and does nothing.
        if(senderLoc==null){
            Toast.makeText(AppContext.getInstance(),"无法定位您的位置",Toast.LENGTH_LONG).show();
            return;
        }

        final String from = mEtFromAddress.getText().toString();
        // The geocoded send coordinates reach caller only when this listener's onGeocode fires,
        // so it is registered before geocode starts. callExpress below does not wait for it.
        GeoCode.getInstance().registerCallback(new GeoCodeListener(){
            @Override
            public void onGeocode(GeoPoint point) {
                caller.setSendlat(point.getLatitudeE6()/1E6);
                caller.setSendlng(point.getLongitudeE6()/1E6);
            }

			@Override
			public void onReverseGeocode(MKGeocoderAddressComponent address) {
			}
        });
        // Asynchronous: the result arrives through the listener registered above.
        GeoCode.getInstance().geocode(from, from);
        caller.setSendaddress(from);
        // Call coordinates come from the device fix, separate from the geocoded send coordinates.
        caller.setCalllat(senderLoc.getLatitude());
        caller.setCalllng(senderLoc.getLongitude());

        String receiverAddress = mEtToAddress.getText().toString();
        caller.setReceiveaddress(receiverAddress);
        // Receiver coordinates are always sent as 0 and the zip as a fixed value; only the
        // receiver address text varies.
        caller.setReceivelat(0d);
        caller.setReceivelng(0d);
        caller.setReceivezip("100015");
        caller.setReceiver(mReciverPhone);
        caller.setReceiverPhone(mReciverPhone);
        // A null or empty code is sent as an empty string, so the Caller never holds null here.
        if (expressCode != null&&!expressCode.equals("")) {
        	caller.setExpresscode(expressCode);
		}else{
			caller.setExpresscode("");
		}
        caller.setCourierkey(courierkey);
        Log.e("tag","发单推送指定快递员："+expressCode);
        Log.e("tag","发单推送指定快递员："+courierkey);
        caller.setValume(mPackageVolume);
        // A count that fails to parse is sent as 0 rather than aborting the send.
        int count = 0;
        try{
            count = Integer.valueOf(mEtPackeagCount.getText().toString());
        }catch (Exception e){

        }
        caller.setCallcount(count);
        mWaitingDialog.show();

        final long start = System.currentTimeMillis();
        CallExpressService callExpressService = new CallExpressService();
        callExpressService.callExpress(caller, count, mAddPrice, new ServiceCallback(){
           @Override
           public void response(boolean reslut, Object obj) {
               // keep the waiting dialog visible for at least 1.5 seconds
               try {
                   // Example: a reply after 400 ms sleeps 1100 ms; a reply after 2000 ms gives
                   // -500, which is clamped to 0.
                   long delay = 1500-(System.currentTimeMillis() - start);
                   System.out.println(delay);
                   Thread.sleep((delay<0?0:delay));
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
               mWaitingDialog.dismiss();
               // Success returns result code 32768 with the reply text under CALLERRESPONSE; a
               // failure sets no result, and the activity finishes either way.
               if(reslut){
                    isCallSuccess = true;
                    Intent i = new Intent();
                    i.putExtra("CALLERRESPONSE",obj.toString());
                   FormActivity.this.setResult(32768,i);
               }
               FormActivity.this.finish();
           }
        });

        // These writes run right after the call starts, without waiting for its reply; each store
        // is opened before it is written.
        MySharedPreferences.getInstance().open("LocalInfo");
        MySharedPreferences.getInstance().put("FavoriveExpress",mEtExpress.getText().toString());
        MySharedPreferences.getInstance().open("HistoryReciver");
        // A receiver address is stored once, keyed by its hashCode as a string, so repeating an
        // address adds no second entry.
        if(!MySharedPreferences.getInstance().containValue(receiverAddress)){
            String key = String.valueOf(receiverAddress.hashCode());
            MySharedPreferences.getInstance().put(key, receiverAddress);
        }
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
        // Takes the largest absolute acceleration over the three axes. Example: (3, -20.5, 9)
        // gives 20.5, which exceeds 19 and triggers a 300 ms vibration and the shake sound.
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        float z = Math.abs(event.values[2]);
        float max = x > y ? x : y;
        max = max > z ? max:z;

        if(Math.abs(max) > 19){
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300);
            AudioPlayer.getInstance().playRes(this,R.raw.shake_sound);
        }
	}
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can time each visible
        // session of this screen.
        MobclickAgent.onPause(this); // 统计时长
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
