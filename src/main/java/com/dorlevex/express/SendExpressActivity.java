/*
 * Builds the send-parcel form. On creation it binds the views, fills the sender region from the
 * current location fix and fetches the list of express companies, which it shows in a single
 * scrolling row with the first company preselected. The user picks a company, a region (from a
 * popup or a city-select screen) and a sender phone (typed or picked from contacts). The send
 * button checks the fields and the login state, logging in again from stored credentials if
 * needed, and then send() builds a Caller and submits it. Fields such as lists, adapter,
 * expressCode, the send* region strings and isCallSuccess carry state between these asynchronous
 * callbacks.
 */
package com.dorlevex.express;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralvato.adapter.PPSelectExpressCompanyAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.ExpressDAO;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.GeoCode;
import com.ralvato.expressmail.LoginActivity;
import com.ralvato.expressmail.R;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.listeners.GeoCodeListener;
import com.ralvato.model.Caller;
import com.ralvato.model.ExpressCompany;
import com.ralvato.model.ExpressStateInfo;
import com.ralvato.service.CallExpressService;
import com.ralvato.service.ExpressCorporationService;
import com.ralvato.model.CallBackInfo;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserLoginService;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick dispatches on view id for every view that init and
 * setGridView register with this.
 */
public class SendExpressActivity extends BaseActivity implements android.view.View.OnClickListener {
    private GridView gridView;
    private ImageView btnSender;
    private EditText etSender;
    private PPSelectExpressCompanyAdapter adapter;
    private ExpressDAO expressDao;
    /**
     * Company code looked up in each fetched list; that entry is dropped from the list whenever
     * Utils.getIsShowPPExpress returns false.
     */
    private final String PPSD = "PPSD";

    private ImageView btnLocation;
    private EditText etAddress, et_info_address;
    private Button btnSend;
    /**
     * Column count of the grid; setGridView replaces it with the real list size.
     */
    private int listSize = 5;
    private float density;
    private String intentkey;
    /**
     * Reset to false on each send tap and set true only when the order call succeeds; the 8-second
     * timers posted from onClick read it to decide whether to dismiss the waiting dialog.
     */
    private boolean isCallSuccess = false;
    private ProgressDialog loadingDialog;
    private Button btnMapPage;
    private ProgressDialog mWaitingDialog;
    /**
     * Name and code of the chosen company, set by the default selection and by grid taps; send()
     * falls back to "YT" when the code is empty.
     */
    private String expressName = "";
    private String expressCode = "";

    private ImageView btn_add_more;
    private LinearLayout more_content;
    private EditText et_send_name, et_receive_address, et_receive_name, et_receive_phone;

    private ScrollView sv_page_content;
    private RelativeLayout rl_page_net, rl_xt_head;
    private RelativeLayout rlAddressSelect;
    private Button btn_try;
    private ImageView iv_loaction;

    /**
     * Region parts of the sender address, filled from the location fix in setLocation or by
     * splitting the popup result on "-"; send() checks sendprovince against three province names.
     */
    private String sendprovince;
    private String sendcity;
    private String senddistrict;

    private HorizontalScrollView horizontalScroll;

    /**
     * Step counter for the scroll nudge in runnable: 4 steps alternating right, left, right, left.
     * It is never reset.
     */
    private int values = 4;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it
     * touch views on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.pp_activity_send_express);
        // init must run before getNetData, which uses the dialogs and panels that init binds.
        init();
        getNetData();
    }

    /**
     * Hides both the retry panel and the content while the request runs. A network failure shows
     * the retry panel. A reply whose result is not 1, or that is not valid JSON, still shows the
     * content with the grid left as it was.
     */
    private void getNetData() {
        rl_page_net.setVisibility(View.GONE);
        sv_page_content.setVisibility(View.GONE);
        loadingDialog.show();
        // Refills the region from the latest location fix on every load, including retries from
        // btn_try.
        setLocation();
        corporation = new ExpressCorporationService();
        corporation.corporation2(new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The loading dialog is dismissed on each path, so it closes even if only onFinish
                // runs.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loadingDialog.dismiss();
                rl_page_net.setVisibility(View.VISIBLE);
                sv_page_content.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(content);
                    int state = json.getInt("result");
                    if (state == 1) {
                        rl_page_net.setVisibility(View.GONE);
                        sv_page_content.setVisibility(View.VISIBLE);
                        String data = json.getString("data");
                        lists = GsonUtils.json2List(data, new TypeToken<List<ExpressCompany>>() {
                        });

                        if (lists != null) {
                            ExpressCompany ppcom = null;
                            for (ExpressCompany entity : lists) {
                                // The loop keeps the last entry whose code is PPSD. If none
                                // matches, ppcom stays null, and remove(null) changes nothing for
                                // a list with no null elements.
                                if (entity.getmCode().equals(PPSD)) {
                                    ppcom = entity;
                                }
                            }

                            if (!Utils.getIsShowPPExpress(SendExpressActivity.this)) {
                                lists.remove(ppcom);
                            }

                            // Records through Utils.saveExpressState that the company list no
                            // longer needs an update.
                            ExpressStateInfo estateinfo = new ExpressStateInfo();
                            estateinfo.setIsupdate(false);
                            Utils.saveExpressState(SendExpressActivity.this.getApplication(), estateinfo);
                            adapter = new PPSelectExpressCompanyAdapter(SendExpressActivity.this, lists, intentkey);
                            gridView.setAdapter(adapter);
                            // Must follow setAdapter, because setGridView sizes the grid from
                            // lists and preselects item 0 through the adapter.
                            setGridView();
                        }
                    } else {
                        rl_page_net.setVisibility(View.GONE);
                        sv_page_content.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rl_page_net.setVisibility(View.GONE);
                    sv_page_content.setVisibility(View.VISIBLE);
                }

            }
        }, "1");

    }

    /**
     * Creates the two progress dialogs, binds the views and registers the listeners. It reads no
     * network data, so it is safe to call before any list exists.
     */
    private void init() {

        loadingDialog = new ProgressDialog(this, R.style.Dialog);
        loadingDialog.setMessage("正在加载中...");
        loadingDialog.setCancelable(true);

        mWaitingDialog = new ProgressDialog(this, R.style.Dialog);
        mWaitingDialog.setMessage("呼叫正在提交...");
        mWaitingDialog.setCancelable(true);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before leaving, so it does not stay open over the
                // previous screen.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("发快递");

        // Extra handed on to the adapter; it is null when the launching intent lacks it.
        intentkey = getIntent().getStringExtra("FromUIID");
        expressDao = new ExpressDAO(SendExpressActivity.this);

        gridView = (GridView) findViewById(R.id.gridView1);

        btnSender = (ImageView) findViewById(R.id.btn_fill_sender);

        btnSender.setOnClickListener(this);
        etSender = (EditText) findViewById(R.id.et_sender);
        et_info_address = (EditText) findViewById(R.id.et_info_address);
        etAddress = (EditText) findViewById(R.id.address);
        // TYPE_NULL stops the keyboard from editing this field. The region can then change only
        // through the popup, the city-select screen, a location fix or the contact flow.
        etAddress.setInputType(InputType.TYPE_NULL);
        etAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Any earlier popup is dismissed before a new one opens, so only one region
                    // popup is on screen at a time.
                    if (menuWindow != null) {
                        menuWindow.dismiss();
                    }
                    // Both focus gain and a plain tap open the popup, because a tap on a field
                    // that already has focus fires no focus change.
                    menuWindow = new ActivityAddressSelectPopuwindow(SendExpressActivity.this, itemsOnClick);
                    menuWindow.showAtLocation((View) SendExpressActivity.this.findViewById(R.id.main),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        etAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (menuWindow != null) {
                    menuWindow.dismiss();
                }
                menuWindow = new ActivityAddressSelectPopuwindow(SendExpressActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) SendExpressActivity.this.findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        btnSend = (Button) findViewById(R.id.send);
        btnSend.setOnClickListener(this);
        // Prefills the sender phone with the logged-in user's cellphone.
        etSender.setText(AppContext.userinfo.getCellphone());


        btn_add_more = (ImageView) findViewById(R.id.btn_add_more);
        btn_add_more.setOnClickListener(this);
        more_content = (LinearLayout) findViewById(R.id.more_content);
        et_send_name = (EditText) findViewById(R.id.et_send_name);
        et_receive_address = (EditText) findViewById(R.id.et_receive_address);
        et_receive_name = (EditText) findViewById(R.id.et_receive_name);
        et_receive_phone = (EditText) findViewById(R.id.et_receive_phone);
        iv_loaction = (ImageView) findViewById(R.id.iv_location);
        iv_loaction.setOnClickListener(this);
        // Opens CitySelectActivity under request code 27; onActivityResult handles the reply.
        findViewById(R.id.pp_to_city_select).setOnClickListener(this);

        rl_xt_head = (RelativeLayout) findViewById(R.id.rl_xt_head);
        rl_xt_head.setOnClickListener(this);

        rl_page_net = (RelativeLayout) findViewById(R.id.rl_page_net);
        sv_page_content = (ScrollView) findViewById(R.id.sv_page_content);
        btn_try = (Button) findViewById(R.id.btn_try);
        btn_try.setOnClickListener(this);
    }


    /**
     * Uses the location fix cached in AppContext. With no fix, the fields and region strings keep
     * their values. The text takes the form province-city-district joined by "-", the same shape
     * itemsOnClick splits.
     */
    private void setLocation() {
        BDLocation location = AppContext.getInstance().getCurrentLoction();
        if (location != null) {
            etAddress.setText(location.getProvince() + "-" + location.getCity() + "-" + location.getDistrict());
            et_info_address.setText(location.getStreet());

            sendprovince = location.getProvince();
            sendcity = location.getCity();
            senddistrict = location.getDistrict();
        }

    }

    /**
     * Lays every company out in one row of fixed 100 dp columns with no spacing, so the enclosing
     * HorizontalScrollView scrolls the row. For example, 6 companies at density 2.0 give itemWidth
     * 200 px and a grid width of 1200 px.
     */
    private void setGridView() {
        listSize = lists.size();
        int length = 100;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        int itemWidth = (int) (length * density);

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        int spac = 0;
        int sepWidth = (int) ((spac) * density);
        // sepWidth is 0, so the spacing term adds nothing and the width is just listSize ×
        // itemWidth.
        params.width = (listSize * itemWidth + (listSize + 0) * sepWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // Setting the column count to the list size keeps all items in a single row.
        gridView.setNumColumns(listSize);
        gridView.setHorizontalSpacing(sepWidth);
        gridView.setColumnWidth(itemWidth);
        gridView.setLayoutParams(params);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExpressCompany item = (ExpressCompany) adapter.getItem(position);
                // Tapping "ST" only shows a regional notice; the company is still selected, and
                // send() enforces the province limit.
                if(item.getmCode().equals("ST")){
                    Toast.makeText(getApplication(), "目前仅支持北京市，浙江省，上海市地区发件", Toast.LENGTH_SHORT).show();
                }
                expressName = item.getName();
                expressCode = item.getmCode();

                setSelected(item);
            }
        });
        // Preselects item 0 on every layout, which requires a non-empty list.
        setDefaultSelectedItem();
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        // Starts the scroll nudge 50 ms after layout, giving the row time to be measured.
        mHandler.postDelayed(runnable, 50);
        btnMapPage = (Button) findViewById(R.id.map_page);
        btnMapPage.setOnClickListener(this);

    }

    private void setDefaultSelectedItem() {
        ExpressCompany item = (ExpressCompany) adapter.getItem(0);
        setSelected(item);
        expressName = item.getName();
        expressCode = item.getmCode();
    }

    /**
     * Loads companies from the local ExpressDAO when it holds rows. Otherwise it fetches them with
     * corporation(), stores each one and then shows them the same way getNetData does.
     */
    private void getData() {
        long count = expressDao.GetCount();
        if (count > 0) {
            lists = expressDao.GetScrollData(0, (int) count);
            if (!Utils.getIsShowPPExpress(this)) {
                ExpressCompany excom = expressDao.Find("PPSD");
                // Removes by position, taking the stored ID minus one as the index, so ID 3
                // removes element 2. This matches only while IDs start at 1 and follow list order.
                int index = excom.getID() - 1;
                lists.remove(index);
            }
            adapter = new PPSelectExpressCompanyAdapter(SendExpressActivity.this, lists, intentkey);
            gridView.setAdapter(adapter);
            setGridView();
        } else {

            corporation = new ExpressCorporationService();
            corporation.corporation(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        JSONObject json = new JSONObject(content);
                        int state = json.getInt("result");
                        if (state == 1) {
                            String data = json.getString("data");
                            lists = GsonUtils.json2List(data, new TypeToken<List<ExpressCompany>>() {
                            });

                            if (lists != null) {
                                ExpressCompany ppcom = null;
                                // Clears the table first, so it holds exactly the companies of
                                // this reply.
                                expressDao.deleteAll();
                                for (ExpressCompany entity : lists) {
                                    // Every company is stored, PPSD included. PPSD is dropped only
                                    // from the in-memory list.
                                    addExpress(entity);
                                    if (entity.getmCode().equals(PPSD)) {
                                        ppcom = entity;
                                    }
                                }
                                if (!Utils.getIsShowPPExpress(SendExpressActivity.this)) {
                                    lists.remove(ppcom);
                                }

                                ExpressStateInfo estateinfo = new ExpressStateInfo();
                                estateinfo.setIsupdate(false);
                                Utils.saveExpressState(SendExpressActivity.this.getApplication(), estateinfo);
                                adapter = new PPSelectExpressCompanyAdapter(SendExpressActivity.this, lists, intentkey);
                                gridView.setAdapter(adapter);
                                setGridView();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Clears the flag on every company and then sets it on the chosen one, so at most one item
     * draws as selected. notifyDataSetChanged redraws the grid.
     */
    private void setSelected(ExpressCompany currItem) {
        for (ExpressCompany company : lists) {
            company.setSelected(false);
        }

        currItem.setSelected(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns the isenable boolean into the 1/0 isCanuse value before the DAO stores the company.
     */
    private void addExpress(ExpressCompany express) {
        if (express.isIsenable())
            express.setIsCanuse(1);
        else express.setIsCanuse(0);

        expressDao.Add(express);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fill_sender:

                Intent it1 = new Intent();
                it1.setAction(Intent.ACTION_PICK);
                it1.setData(ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 routes the picked contact to onActivityResult, which copies its
                // phone number into etSender.
                startActivityForResult(it1, 1);
                break;
            case R.id.send:
                isCallSuccess = false;

                // The region and the phone are checked first, then the detailed street address,
                // each with its own toast.
                if (etAddress.length() == 0 || etSender.length() == 0) {
                    AppContext.showToast("信息没有填写完整!");
                    return;
                }

                if (et_info_address.length() == 0) {
                    AppContext.showToast("请填写详细地址!");
                    return;
                }


                // There are three paths. A live session sends at once. A user who never logged in
                // goes to LoginActivity under request 0, and a result code of R.id.send triggers
                // send() from onActivityResult. A past login whose session is not live logs in
                // again with the user and pwd stored under "LoginInfo".
                if (AppContext.hasLoginSuccessed) {
                    send();

                    // After 8 s the waiting dialog is dismissed if no success has arrived; the
                    // request itself keeps running.
                    view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isCallSuccess) {
                                mWaitingDialog.dismiss();
                            }
                        }
                    }, 8000);
                } else {
                    if (!AppContext.hasLogined) {
                        openActivity(LoginActivity.class, 0, view.getId());
                    } else {
                        MySharedPreferences.getInstance().open("LoginInfo");
                        String user = MySharedPreferences.getInstance().getString("user");
                        String pwd = MySharedPreferences.getInstance().getString("pwd");

                        view.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isCallSuccess) {
                                    mWaitingDialog.dismiss();
                                }
                            }
                        }, 8000);

                        UserLoginService login = new UserLoginService();
                        login.login(user, pwd, new ServiceCallback() {
                            @Override
                            public void response(boolean reslut, Object err) {
                                // The login result is stored globally, so later taps take the
                                // direct path once login succeeds.
                                AppContext.hasLoginSuccessed = reslut;
                                if (AppContext.hasLoginSuccessed) {
                                    // The dialog is dismissed here and send() shows it again for
                                    // the order request.
                                    mWaitingDialog.dismiss();

                                    send();

                                    view.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (!isCallSuccess) {
                                                mWaitingDialog.dismiss();
                                            }
                                        }
                                    }, 8000);
                                }
                            }
                        });
                    }
                }
                break;

            case R.id.map_page:
                // This is the MainActivity in com.ralvato.expressmail, not the same-package
                // MainActivity whose callBackInfo send() sets.
                openActivity(com.ralvato.expressmail.MainActivity.class);
                break;
            case R.id.btn_try:
                getNetData();
                break;
            case R.id.pp_slot_icon:
                // Replaces the region text with the full address string of the current fix.
                getDetailedAddress();
                break;
            case R.id.iv_location:
                setLocation();
                break;
            case R.id.rl_xt_head:
            // The header row and the arrow both toggle the optional sender/receiver fields; the
            // arrow points down while they are shown.
            case R.id.btn_add_more:
                if (more_content.getVisibility() == View.GONE) {
                    more_content.setVisibility(View.VISIBLE);
                    btn_add_more.setImageDrawable(getResources().getDrawable(R.drawable.n_ic_down));
                } else {
                    more_content.setVisibility(View.GONE);
                    btn_add_more.setImageDrawable(getResources().getDrawable(R.drawable.n_ic_up));
                }
                break;
            case R.id.pp_to_city_select:
                Intent intent = new Intent();
                intent.setClass(SendExpressActivity.this, CitySelectActivity.class);

                // Passes the current region text to the city screen; its reply comes back under
                // request code 27.
                intent.putExtra("SenderAddress", etAddress.getText().toString());
                intent.putExtra("FromUIID", view.getId());
                startActivityForResult(intent, 27);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the company against the region, shows the waiting dialog, fills a Caller from the
     * form and the location fix, and submits it. The reply opens WaitAnimActivity on success or
     * shows a failure toast.
     */
    private void send() {

        // "ST" orders are allowed only when sendprovince is one of the three listed provinces; for
        // any other value the method returns before showing the dialog.
        if (expressCode.equals("ST") && !sendprovince.equals("浙江省") && !sendprovince.equals("上海市") && !sendprovince.equals("北京市")) {
            AppContext.showToast("申通快递目前仅支持北京市，浙江省，上海市地区发单！");
            return;
        }

        mWaitingDialog.show();
        // Logs the analytics event "formorder" for each attempt that passes the region check.
        MobclickAgent.onEvent(SendExpressActivity.this, "formorder");
        final Caller caller = new Caller();

        String senderPhone = etSender.getText().toString();
        // The sender phone doubles as the caller's name.
        caller.setName(senderPhone);
        caller.setSenderphone(senderPhone);

        final BDLocation senderLoc = AppContext.getInstance().getCurrentLoction();
        // The call coordinates come from the device fix, so without one no order is sent.
        if (senderLoc == null) {
            Toast.makeText(AppContext.getInstance(), "无法定位您的位置", Toast.LENGTH_LONG).show();
            return;
        }


        // The region text and the detailed address are joined with no separator to form the
        // geocoding query and the send address.
        String from = etAddress.getText().toString() + et_info_address.getText().toString();
        // When geocoding returns, the listener writes the send coordinates into caller. E6
        // integers are divided by 1e6, so 30250000 becomes 30.25.
        GeoCode.getInstance().registerCallback(new GeoCodeListener() {

            @Override
            public void onReverseGeocode(MKGeocoderAddressComponent address) {

            }

            @Override
            public void onGeocode(GeoPoint point) {
                caller.setSendlat(point.getLatitudeE6() / 1e6);
                caller.setSendlng(point.getLongitudeE6() / 1e6);

            }
        });
        GeoCode.getInstance().geocode(from, from);

        caller.setSendaddress(from);

        caller.setCalllat(senderLoc.getLatitude());
        caller.setCalllng(senderLoc.getLongitude());
        if (expressCode != null && !expressCode.equals("")) {
            caller.setExpresscode(expressCode);
        } else {
            // With no company chosen, the code "YT" is used.
            caller.setExpresscode("YT");
        }

        // The package count is sent as 0.
        int packageCount = 0;
        caller.setSendName(et_send_name.getText().toString());
        caller.setReceiveaddress(et_receive_address.getText().toString());
        caller.setReceiveName(et_receive_name.getText().toString());
        caller.setReceivePhone(et_receive_phone.getText().toString());
        caller.setSendprovince(sendprovince);
        caller.setSendcity(sendcity);
        caller.setSenddistrict(senddistrict);

        // The start time lets the reply handler pad the call to at least 1.5 s.
        final long start = System.currentTimeMillis();
        CallExpressService callExpressService = new CallExpressService();
        callExpressService.callExpress(caller, packageCount, 0, new ServiceCallback() {
            @Override
            public void response(boolean reslut, Object obj) {
                try {
                    // Pads to 1500 ms total. An elapsed time of 400 ms sleeps 1100 ms; an elapsed
                    // time of 2000 ms gives a wait of -500, which is clamped to 0.
                    double minWait = 1500;

                    long elapsed = (System.currentTimeMillis() - start);

                    long wait =(long) (minWait - elapsed);

                    System.out.println(wait);
                    if(wait < 0)
                        wait = 0;
                    Thread.sleep(wait);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (reslut) {

                    isCallSuccess = true;
                    // Parses the reply object into a CallBackInfo held in the static
                    // MainActivity.callBackInfo.
                    MainActivity.callBackInfo = GsonUtils.json2List(obj.toString(), new TypeToken<CallBackInfo>() {});
                    AppContext.showToast("下单成功");
                    openActivity(WaitAnimActivity.class);
                    // Finishing means Back from the waiting screen does not return to this form.
                    SendExpressActivity.this.finish();
                } else {
                    AppContext.showToast("下单失败");
                }
                // The dialog closes after both success and failure.
                mWaitingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    // LoginActivity signals a login made for sending by returning R.id.send as its
                    // result code.
                    case R.id.send:
                        send();
                        break;
                }
                break;
            case 1:
                // A cancelled contact picker returns null data, and the field keeps its text.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                Cursor contact = getContentResolver().query(uri, null, null, null, null);
                contact.moveToFirst();
                // Only when HAS_PHONE_NUMBER is above 0 are the phone rows queried by CONTACT_ID.
                int phoneColumn = contact.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                int phoneNum = contact.getInt(phoneColumn);
                // When the contact has no number, this message text is what lands in etSender.
                String phoneResult = "对应联系人没有存储手机号";
                if (phoneNum > 0) {
                    int idColumn = contact.getColumnIndex(ContactsContract.Contacts._ID);
                    String contactId = contact.getString(idColumn);
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                            null,
                            null);
                    if (phones.moveToFirst()) {
                        // The loop visits every phone row and keeps the last one, so for a contact
                        // with several numbers the last row wins.
                        while (!phones.isAfterLast()) {
                            int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            phoneResult = phones.getString(index);
                            phones.moveToNext();
                        }
                        if (!phones.isClosed()) {
                            phones.close();
                        }
                    }
                }
                contact.close();
                etSender.setText(phoneResult);
                break;
            case 27:
                switch (resultCode) {
                    case R.id.pp_to_city_select:
                        // Only the text changes here; sendprovince, sendcity and senddistrict keep
                        // their earlier values.
                        String address = data.getStringExtra("SenderAddress");
                        etAddress.setText(address);
                        // Puts the caret after the new text.
                        etAddress.setSelection(address.length());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets etAddress to the fix's full address string when both the fix and that string exist. The
     * region strings used by send() are left unchanged.
     */
    private void getDetailedAddress() {
        BDLocation loc = AppContext.getInstance().getCurrentLoction();
        if (loc != null) {
            String curaddress = loc.getAddrStr();
            if (curaddress != null) {
                String address_province = loc.getProvince();
                String address_city = loc.getCity();
                String address_town = loc.getDistrict();
                String address_street = loc.getStreet();
                String address_street_number = "";
                if ((address_province.equals("北京市")) || (address_province.equals("上海市")) || (address_province.equals("天津市")) || (address_province.equals("重庆市"))) {
                    address_street_number = address_city + address_town;
                } else {
                    address_street_number = address_province + address_city;
                }
                etAddress.setText(curaddress);
                etAddress.setSelection(curaddress.length());
            }
        }
    }

    /**
     * Starts c for a result, tagging the intent with the id of the view that triggered it and a
     * "coursiertype" extra.
     */
    private void openActivity(Class<?> c, int requestCode, int UIid) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        intent.putExtra("FromUIID", UIid);
        intent.putExtra("coursiertype", "coursierselect");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Holds the open region popup, so it can be dismissed before another opens and from
     * itemsOnClick.
     */
    ActivityAddressSelectPopuwindow menuWindow;
    /**
     * On the ok button, the popup's static result is split on "-" into province, city and
     * district, so "A-B-C" gives three parts. The street field is cleared because it no longer
     * matches the new region. A null or empty result skips the split.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_ok:
                    // The text is set even when the result is empty, which clears the field.
                    etAddress.setText(ActivityAddressSelectPopuwindow.result);
                    if (ActivityAddressSelectPopuwindow.result != null && !ActivityAddressSelectPopuwindow.result.equals("")) {
                        String[] arrys = ActivityAddressSelectPopuwindow.result.split("-");
                        sendprovince = arrys[0];
                        sendcity = arrys[1];
                        senddistrict = arrys[2];
                        et_info_address.setText("");
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Nudges the company row so it visibly scrolls. With values at 4, 3, 2, 1 it moves right,
     * left, right, left at 500 ms intervals, and at 0 it stops reposting. Since values is never
     * reset, a later setGridView only schedules one run that stops at once.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (values <= 0) {
                mHandler.removeCallbacks(runnable);
            } else {
                if (values % 2 == 0) {
                    horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                } else {
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                }
                mHandler.postDelayed(this, 500);
                values--;
            }
        }
    };

    /**
     * Each request creates a new service and stores it here.
     */
    private ExpressCorporationService corporation;
    /**
     * Company list shared by the adapter, setSelected and setGridView; every load replaces it.
     */
    List<ExpressCompany> lists;

}
