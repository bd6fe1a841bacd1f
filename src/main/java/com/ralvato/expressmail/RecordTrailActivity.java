/*
 * Shows the tracking history of one waybill and reports back to the list that opened it. onCreate
 * reads the bill number, express code, name and checktype from the launching intent, shows a
 * progress dialog and asks QueryExpressService for the trail. The callback parses the JSON reply,
 * fills the header and the ExpressTrailAdapter, and writes the newest trail step into the stored
 * CheckRecord as its status. The back button and the back key both go through finishActivtiy,
 * which returns the bill number and checktype as a result only if trail entries were loaded.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.ExpressTrailAdapter;
import com.ralvato.dao.CheckRecordDAO;
import com.ralvato.model.CheckRecord;
import com.ralvato.model.ExpressTrail;
import com.ralvato.service.QueryExpressService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.utils.ExpressUtils;
import com.ralvato.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordTrailActivity extends BaseActivity {

    private ListView list_trail;
    private ExpressTrailAdapter resultAdapter;
    private QueryExpressService queryExpressService;
    private TextView tvExpress;
    private CheckRecordDAO checkRecordDao;
    private List<ExpressTrail> listOrderTrails;
    private String billNo;// 运单号码
    /**
     * Starts empty, then is overwritten from the intent and again from the reply's expressCode; it
     * chooses the logo icon.
     */
    private String expreeCode = "";
    private ImageView ivLogo;

    private String expressName = "";

    /**
     * Echoed back unchanged in the result so the caller knows whether to insert or update the
     * record; it is -1 when the extra is absent.
     */
    private int checkrecordtype = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail);
        checkRecordDao = new CheckRecordDAO(this);
        queryExpressService = new QueryExpressService();
        listOrderTrails = new ArrayList<ExpressTrail>();
        billNo = getIntent().getStringExtra("recordno");
        expreeCode = getIntent().getStringExtra("expresscode");
        expressName = getIntent().getStringExtra("express");
        checkrecordtype = getIntent().getIntExtra("checktype", -1);
        // Views are set up before the query so the callback can fill tvExpress, ivLogo and
        // list_trail.
        setUpViews();
        openDialog("正在查询运单信息...");
        queryExpressService.query(billNo, expreeCode, new ServiceCallback() {

            @Override
            public void response(boolean result, Object obj) {
                String content = (String) obj;
                if (result) {
                    try {
                        // The dialog is closed before parsing, so a later JSONException still
                        // leaves it closed and only logs the stack trace, with no toast.
                        dismissDialog();
                        JSONObject jsonObj = new JSONObject(content);
                        String data = jsonObj.getString("data");
                        // These two substrings drop the first and last character of the data
                        // string; for example a five-character "[abc]" becomes "abc". A body that
                        // reduces to "null" means no result.
                        data = data.substring(1, data.length());
                        data = data.substring(0, data.length() - 1);
                        if (data.equals("null")) {
                            AppContext.showToast("订单已过期或暂不支持该订单查询！");
                        } else {
                            JSONObject json = new JSONObject(data);
                            // A missing or null expressCode, or later a missing expressName, leads
                            // to the same expired-or-unsupported toast and leaves the trail list
                            // empty.
                            if (json.isNull("expressCode")) {
                                AppContext.showToast("订单已过期或暂不支持该订单查询！");
                            } else {
                                expreeCode = json.getString("expressCode");
                                if (!json.isNull("expressName")) {
                                    expressName = json.getString("expressName");
                                    // An empty code, or that one specific code, is replaced by a
                                    // fixed fallback code, and an empty name by the fallback
                                    // company name, before the logo is picked.
                                    if (expreeCode.equals("") || expreeCode.equals("36WU"))
                                        expreeCode = "PPSD";
                                    if (expressName.equals(""))
                                        expressName = "皮皮速达";
                                    tvExpress.setText(expressName);
                                    ivLogo.setImageResource(ExpressUtils.getExpressIcon(expreeCode));
                                    data = json.getString("wayBills");
                                    // The result replaces the field that finishActivtiy checks, so
                                    // only a parsed, non-empty list makes the activity return a
                                    // result.
                                    listOrderTrails = GsonUtils.json2List(data,
                                            new TypeToken<List<ExpressTrail>>() {
                                            });
                                    if (listOrderTrails != null) {
                                        resultAdapter = new ExpressTrailAdapter(listOrderTrails);
                                        list_trail.setAdapter(resultAdapter);
                                        // 用最新的轨迹信息更新查询记录的状态
                                        if (listOrderTrails.size() > 0) {
                                            CheckRecord record = checkRecordDao.find(billNo,
                                                    AppContext.userinfo.getUserkey());
                                            record.setStatus(listOrderTrails.get(0).getProcessInfo());
                                            checkRecordDao.Update(record);
                                        }
                                    }
                                } else {
                                    AppContext.showToast("订单已过期或暂不支持该订单查询！");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissDialog();
                    AppContext.showToast("请求失败，请检查网络");
                }
            }
        });
    }

    private void setUpViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.query_result);
        tvExpress = ((TextView) findViewById(R.id.express_company));
        TextView tvExpressNo = ((TextView) findViewById(R.id.express_no));
        // billNo must already be read from the intent, since it is shown here before the query
        // starts.
        tvExpressNo.setText(billNo);
        ivLogo = (ImageView) findViewById(R.id.icon_logo);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivtiy();
            }
        });
        list_trail = (ListView) findViewById(R.id.listtrail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result before the key event reaches the superclass, which then handles the back
        // press as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivtiy();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses result code 24 and sets nothing when no trail entries loaded, so the list screen then
     * receives no data and leaves its records as they are.
     */
    private void finishActivtiy() {
        // 返回查件历史界面包含唯一ID（recordno）
        if (listOrderTrails != null && listOrderTrails.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("recordno", billNo);
            intent.putExtra("checktype", checkrecordtype);
            intent.setClass(getApplicationContext(),
                    QueryExpressActivity.class);
            setResult(24, intent);
        }
        finish();
    }
}
