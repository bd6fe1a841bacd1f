/*
 * Lists the current user's saved express lookups, newest first, and starts further lookups from
 * them. Tapping a row opens the trail screen, tapping the number field opens the manual input
 * screen, and the scan button opens the scanner. Results come back through onActivityResult:
 * request 24 carries a record number and checktype, where 0 puts the reloaded record at the top
 * and 1 refreshes a matching row's status in place. A scan result is fed into the input screen
 * under request 24, so its answer loops back through the same branch. A long-press deletes a
 * record from the DAO and the list after confirmation.
 */
package com.dorlevex.express.newsurface;

import android.app.AlertDialog;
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
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.InputRecordQueryActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.CheckRecord;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查件历史记录
 * 
 */
public class NewSurfaceQueryHistoryExpressActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView mLvExpress = null;
	private ImageButton mbtnBack = null;
	private TextView mTvTitle = null;
	private EditText et_expressno;
	private Button btnScan;
	private ExpressRecordAdapter mAdapter;
	/**
	 * One DAO serves loading, deleting and the reloads after a lookup returns; all of these are
	 * keyed by the logged-in user's key.
	 */
	private CheckRecordDAO recordDao = null;
	/**
	 * Every change to this list is followed by notifyDataSetChanged so the rows are redrawn.
	 */
	private List<CheckRecord> list_records;
	private AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surface_query_history);
		recordDao = new CheckRecordDAO(this);
		list_records = new ArrayList<CheckRecord>();
		initUI();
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
		et_expressno.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		list_records = recordDao.GetAllData(AppContext.userinfo.getUserkey());
			// Reversal puts the DAO's last rows first; this matches onActivityResult, which
			// inserts new lookups at index 0.
			Collections.reverse(list_records);  
			mAdapter = new ExpressRecordAdapter(list_records);
			mLvExpress.setAdapter(mAdapter);
			mLvExpress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckRecord checkRecord=(CheckRecord) mAdapter.getItem(position);
					Intent intent=new Intent();
					intent.putExtra("recordno", checkRecord.getRecordno());
					intent.putExtra("expresscode", checkRecord.getExpresscode());
					intent.putExtra("express", checkRecord.getExpressname());
					// Checktype 1 marks a re-query of an existing record; the trail screen returns
					// it unchanged, so the status is updated instead of a duplicate row being
					// inserted.
					intent.putExtra("checktype", 1);
					intent.setClass(NewSurfaceQueryHistoryExpressActivity.this, NewSurfaceRecordTrailActivity.class);
					// Request code 24 is shared with the input screen, so both results take the
					// same branch in onActivityResult.
					startActivityForResult(intent, 24);
				}
			});
			
			mLvExpress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					showDialog("删除记录","您确定要删除查询快递记录吗？",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The item is read at the position captured when the long-press
							// happened, once the user confirms.
							CheckRecord checkRecord = (CheckRecord) mAdapter
									.getItem(position);
							recordDao.delete(AppContext.userinfo.getUserkey(),
									String.valueOf(checkRecord.getRecordno()));
							// Removing by object keeps the in-memory list in step with the row
							// just deleted from storage.
							list_records.remove(checkRecord);
							mAdapter.notifyDataSetChanged();
						}
					},new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				
					// Returning true consumes the long-press, so the item click that opens the
					// trail screen does not also fire.
					return true;
				}
			});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.et_exprss_no:
			Intent intent=new Intent();
			intent.setClass(this, InputRecordQueryActivity.class);
			startActivityForResult(intent, 24);
			break;
		case R.id.btnscan:
			Intent openCameraIntent = new Intent(NewSurfaceQueryHistoryExpressActivity.this,CaptureActivity.class);
			// Request code 0 is not 24, so the scanner's result goes to the default branch.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Message 1001 only triggers a redraw; the list itself was already changed before the
			// message was sent.
			if (msg.what == 1001) {

				mAdapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 24:
			if (data != null) {
				String recordno=data.getStringExtra("recordno");
				// A missing checktype gives -1, which matches neither branch, so nothing changes.
				int checkType=data.getIntExtra("checktype", -1);
				// The record is reloaded from storage so the row shows the status the trail screen
				// saved.
				CheckRecord checkRecord=recordDao.find(recordno,AppContext.userinfo.getUserkey());
				if(checkType==0)
				{
					list_records.add(0, checkRecord);
					if(list_records!=null)
					handler.sendMessage(handler.obtainMessage(1001, null));
				}
				else if(checkType==1)//更新状态
				{
					updateStatus(recordno,checkRecord.getStatus());
				}
			}
			break;
		default:
			// scan result: open the input query with the scanned number
			if (data != null) {
				// A cancelled scan is ignored.
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					// The scanner returns the decoded number under "result"; it is passed on as
					// the record number to look up.
					String result = bundle.getString("result");
					Intent intent=new Intent();
					intent.putExtra("recordno", result);
					intent.setClass(NewSurfaceQueryHistoryExpressActivity.this, InputRecordQueryActivity.class);
					startActivityForResult(intent, 24);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * A fresh builder is made on each call; the confirm button runs the given action and the
	 * cancel button runs the second listener.
	 */
	public void showDialog(String title,String msg, DialogInterface.OnClickListener mOkOnClickListener,DialogInterface.OnClickListener nCancelOnClickListener) {
        builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton("确认", mOkOnClickListener);
        builder.setNegativeButton("取消", nCancelOnClickListener);
        builder.create().show();
    }
	
	/**
	 * Every row whose record number matches gets the new status, not just the first. For example,
	 * two rows numbered "123" would both be updated before the single redraw.
	 */
	private void updateStatus(String recordno,String newstatus)
	{
		int count=list_records.size();
		for(int i=0;i<count;i++)
		{
			if(list_records.get(i).getRecordno().equals(recordno))
			{
				list_records.get(i).setStatus(newstatus);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
}
