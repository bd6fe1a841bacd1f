/*
 * Lets the user type or scan a tracking number and opens NewSurfaceRecordTrailActivity for it. The
 * query button checks the input length and then runs orderQuery. orderQuery looks the number up in
 * the local check records with the current user key. A found record supplies its express code and
 * name; otherwise a new record with code PPSD is stored first. A scan goes through
 * CaptureActivity, and its "result" string is put in the input and queried straight away, without
 * the length check.
 */
package com.dorlevex.express.newsurface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvato.dao.CheckRecordDAO;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.CheckRecord;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

public class NewSurfaceChaExpressActivity extends BaseActivity implements View.OnClickListener {
    
    private Button btn_query;
    private Button btn_history;
    private EditText et_input;
    private ImageView iv_scan;


    private int orderNo = 0;
    /**
     * Rebuilt on every query; its fields are filled and it is stored only when no earlier record
     * matches.
     */
    private CheckRecord checkRecord;
    private CheckRecordDAO recordDao;
    private CheckRecordDAO checkRecordDao;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surface_cha_express);

        // recordDao serves the lookup in orderQuery and checkRecordDao the insert of new records.
        recordDao = new CheckRecordDAO(this);
        checkRecordDao = new CheckRecordDAO(this);
        // Must follow setContentView, since setUpViews looks up views in that layout.
        setUpViews();

    }

    
    private void setUpViews() {
        
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.queryexpress);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NewSurfaceChaExpressActivity.this.finish();
            }
        });
        
        et_input       = (EditText)  findViewById(R.id.et_input);
        iv_scan        = (ImageView) findViewById(R.id.iv_scan);
        btn_query      = (Button)    findViewById(R.id.btn_query);
        btn_history    = (Button)    findViewById(R.id.btn_history);

        iv_scan.setOnClickListener(this);
        btn_query.setOnClickListener(this);
        btn_history.setOnClickListener(this);
    }

    
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_query:
                // Counts characters, not digits: "1234" gets the toast and no query, while any
                // five characters pass.
                if (et_input.getText().toString().length() < 5) {
                    AppContext.showToast("订单号不能少于5位");
                } else {
                    orderQuery();
                }
                break;

            case R.id.iv_scan:
                Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                // Request code 32 is never compared in onActivityResult, so any OK result with
                // extras is taken as a scan.
                startActivityForResult(openCameraIntent, 32);
                break;

            case R.id.btn_history:
                openActivity(NewSurfaceQueryHistoryExpressActivity.class);
                break;

            default:
                break;
        }
    }
    
    /**订单查询*/
    private void orderQuery() {
        checkRecord = new CheckRecord();
        // Looks up with both the typed number and the logged-in user's key; a non-null record
        // means this pair was checked before.
        CheckRecord tempCheck = recordDao.find(et_input.getText().toString(), AppContext.userinfo.getUserkey());
        if (tempCheck != null) {
            Intent intent = new Intent();
            intent.putExtra("recordno", et_input.getText().toString());
            intent.putExtra("expresscode", tempCheck.getExpresscode());
            intent.putExtra("express", tempCheck.getExpressname());
            // checktype 1 tells the trail screen the number came from an existing record; the
            // other branch sends 0.
            intent.putExtra("checktype", 1);
            intent.setClass(NewSurfaceChaExpressActivity.this, NewSurfaceRecordTrailActivity.class);
            startActivity(intent);
        } else {
            // New records get the fixed code PPSD, empty name, note and status, and type 0, and
            // are added before the trail screen opens.
            checkRecord.setExpresscode("PPSD");
            checkRecord.setExpressname("");
            checkRecord.setKey(AppContext.userinfo.getUserkey());
            checkRecord.setRecordno(et_input.getText().toString());
            checkRecord.setType(0);
            checkRecord.setBak("");
            checkRecord.setStatus("");
            checkRecordDao.Add(checkRecord);
            Intent intent = new Intent();
            intent.putExtra("recordno", et_input.getText().toString());
            intent.putExtra("expresscode", "PPSD");
            intent.putExtra("express", "");
            intent.putExtra("checktype", 0);
            intent.setClass(NewSurfaceChaExpressActivity.this, NewSurfaceRecordTrailActivity.class);
            startActivity(intent);
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        String result;
        // A cancelled scan can return no intent, so there is nothing to read.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            bundle = data.getExtras();
            // The scanned text replaces whatever was typed and is queried at once, skipping the
            // 5-character check in onClick.
            result = bundle.getString("result");
            et_input.setText(result);
            orderQuery();
        }
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking pairs this pause with the resume below.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
