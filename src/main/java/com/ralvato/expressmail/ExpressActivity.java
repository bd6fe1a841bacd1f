/*
 * Lets the user pick express companies from a list backed by ExpressAdapter. The list is
 * pre-checked from the "Express" string extra, and a check-all box toggles every item. OK returns
 * the checked names as a string ArrayList under "Name", using the caller's "FromUIID" extra as the
 * result code, or -1 if absent. Back finishes without setting a result.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.ExpressAdapter;
import com.umeng.analytics.MobclickAgent;

public class ExpressActivity extends Activity {

	private ListView mLvExpress = null;
	private ExpressAdapter mAdapter = null;
	private ImageButton mbtnBack = null;
	private TextView mTvTitle = null;
	private Button mbtnOK = null;
	private CheckBox mCheckAll = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		mLvExpress = (ListView) findViewById(R.id.list_express);
		mAdapter = new ExpressAdapter(this);
		mLvExpress.setAdapter(mAdapter);
		mbtnOK = (Button) findViewById(R.id.btn_ok);
		mbtnBack = (ImageButton) findViewById(
				R.id.common_title).findViewById(R.id.btn_back);
		mTvTitle = (TextView) findViewById(
				R.id.common_title).findViewById(R.id.tv_title);
		mCheckAll = (CheckBox)findViewById(R.id.checkall);
		
		// Tapping the whole row flips the checkbox. That change fires the listener set below, so
		// the adapter is updated as well.
		findViewById(R.id.lly_checkall).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(mCheckAll.isChecked()) mCheckAll.setChecked(false);
				else mCheckAll.setChecked(true);
			}
		});
		
		String expresses = getIntent().getStringExtra("Express");
		// The raw extra goes to the adapter unchanged, and it is null if the caller did not supply
		// it.
		mAdapter.checkedItems(expresses);
		mbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExpressActivity.this.finish();
			}
		});
		mTvTitle.setText("选择快递公司");
		mbtnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("Name",
						mAdapter.getCheckedReslut());
				int reslut = getIntent().getIntExtra("FromUIID", -1);
				ExpressActivity.this.setResult(reslut, intent);
				ExpressActivity.this.finish();
			}
		});
		mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checks or clears every item in the adapter, then invalidates the list so it
				// redraws with the new states.
				mAdapter.checkAll(isChecked);
				mLvExpress.invalidate();						
			}
		});
	}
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
}
