/*
 * Shows the signed-in user's saved express lookups as a list and keeps that list in step with the
 * screens it launches. Records come from CheckRecordDAO, keyed by AppContext.userinfo's user key.
 * They are reversed and back the ExpressRecordAdapter through the shared list_records field, which
 * every later change edits in place. Tapping a record opens RecordTrailActivity, the input field
 * opens InputRecordQueryActivity, and the scan button opens CaptureActivity, whose result is
 * forwarded to InputRecordQueryActivity; lookup screens use request code 24. onActivityResult then
 * inserts the returned record at the top or updates its status, and a long press deletes a record
 * after confirmation.
 */
package com.ralvato.expressmail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.ExpressRecordAdapter;
import com.ralvato.dao.CheckRecordDAO;
import com.ralvato.model.CheckRecord;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryExpressActivity extends BaseActivity implements
        View.OnClickListener {
    private ListView mLvExpress = null;
    private ExpressRecordAdapter mAdapter;
    private ImageButton mbtnBack = null;
    private TextView mTvTitle = null;
    private Button btnScan;
    private EditText et_expressno;
    // 用来存放Recoder记录数据
    private List<CheckRecord> list_records;
    private CheckRecordDAO recordDao = null;
    /**
     * Kept as a field only so showDialog can build on it; each call replaces it with a fresh
     * builder.
     */
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queryexpress);
        // The DAO must exist before initUI, which queries it and replaces this empty list with the
        // loaded one.
        recordDao = new CheckRecordDAO(this);
        list_records = new ArrayList<CheckRecord>();
        initUI();
        // The title view is only looked up inside initUI, so this line must come after that call.
        mTvTitle.setText("查件历史");
    }

    private void initUI() {
        mLvExpress = (ListView) findViewById(R.id.list_checkexpress);
        mbtnBack = (ImageButton) findViewById(R.id.common_title).findViewById(
                R.id.btn_back);
        mTvTitle = (TextView) findViewById(R.id.common_title).findViewById(
                R.id.tv_title);
        et_expressno = (EditText) findViewById(R.id.et_exprss_no);
        btnScan = (Button) findViewById(R.id.btnscan);
        mbtnBack.setOnClickListener(this);
        // The text field acts as a button: a tap opens a separate input screen instead of typing
        // here.
        et_expressno.setOnClickListener(this);
        btnScan.setOnClickListener(this);

        // The adapter gets this same list object, so later add and remove calls on list_records
        // show up after notifyDataSetChanged.
        list_records = recordDao.GetAllData(AppContext.userinfo.getUserkey());
        // Reversed in place so the DAO's last returned record appears first; new lookups are also
        // inserted at index 0 in onActivityResult.
        Collections.reverse(list_records);
        mAdapter = new ExpressRecordAdapter(list_records);
        mLvExpress.setAdapter(mAdapter);
        // 点击查件历史时，显示运送轨迹
        mLvExpress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                CheckRecord record = (CheckRecord) mAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("recordno", record.getRecordno());
                intent.putExtra("expresscode", record.getExpresscode());
                intent.putExtra("express", record.getExpressname());
                // checktype 1 is echoed back by RecordTrailActivity, so onActivityResult only
                // refreshes this record's status instead of adding it again.
                intent.putExtra("checktype", 1);
                intent.setClass(QueryExpressActivity.this,
                        RecordTrailActivity.class);
                startActivityForResult(intent, 24);
            }
        });
        // 长按删除记录
        mLvExpress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {

                showDialog("删除记录", "您确定要删除查询快递记录吗？",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is deleted from the database by user key and record
                                // number, then removed from the adapter's list so it disappears
                                // from view.
                                CheckRecord record = (CheckRecord) mAdapter
                                        .getItem(position);
                                recordDao.delete(AppContext.userinfo
                                        .getUserkey(),
                                        String.valueOf(record.getRecordno()));
                                list_records.remove(record);
                                mAdapter.notifyDataSetChanged();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Returning true consumes the long press so the item click listener does not also
                // open the trail screen.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.et_exprss_no:
            Intent intent = new Intent();
            intent.setClass(this, InputRecordQueryActivity.class);
            startActivityForResult(intent, 24);
            break;
        case R.id.btnscan:
            // 打开扫描界面扫描条形码或二维码
            Intent openCameraIntent = new Intent(this, CaptureActivity.class);
            // Request code 0 matches no case below, so the scan result is handled in the default
            // branch.
            startActivityForResult(openCameraIntent, 0);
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
        // Request code 24 covers both the input screen and the trail screen; the result code is
        // not checked, only whether data came back, and RecordTrailActivity sends data only when
        // it loaded at least one trail entry.
        switch (requestCode) {
        // 返回时更新查询记录
        case 24:
            if (data != null) {
                String recordno = data.getStringExtra("recordno");
                // A missing checktype gives -1, which matches neither branch, so nothing changes.
                // Example: checktype 0 puts the record found by recordno at index 0 and repaints
                // through the handler; checktype 1 overwrites the status of matching rows.
                int checktype = data.getIntExtra("checktype", -1);
                CheckRecord record = recordDao.find(recordno,
                        AppContext.userinfo.getUserkey());
                if (checktype == 0) {
                    list_records.add(0, record);
                    if (list_records != null)
                        handler.sendMessage(handler.obtainMessage(1001, null));
                } else if (checktype == 1) {
                    updateStatus(recordno, record.getStatus());
                }
            }
            break;

        default:
            // Reached for the scan request; a cancelled scan has no RESULT_OK and is ignored.
            if (data != null && resultCode == RESULT_OK) {
                // 扫描二维码/条形码返回
                String scanResult = data.getExtras().getString("result");
                Intent intent1 = new Intent();
                intent1.putExtra("recordno", scanResult);
                intent1.setClass(QueryExpressActivity.this,
                        InputRecordQueryActivity.class);
                startActivityForResult(intent1, 24);
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created with the activity on the main thread; message 1001 is the only one it acts on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {

                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Builds a two-button confirmation dialog, attaching the first listener to the confirm button
     * and the second to the cancel button.
     */
    public void showDialog(String title, String msg,
            DialogInterface.OnClickListener mOkOnClickListener,
            DialogInterface.OnClickListener nCancelOnClickListener) {

        builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton("确认", mOkOnClickListener);
        builder.setNegativeButton("取消", nCancelOnClickListener);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Walks the whole list instead of stopping at the first match, so every entry with this record
     * number gets the new status.
     */
    private void updateStatus(String recordno, String newstatus) {
        int count = list_records.size();
        for (int i = 0; i < count; i++) {
            if (list_records.get(i).getRecordno().equals(recordno)) {
                list_records.get(i).setStatus(newstatus);
            }
        }
    }
}
