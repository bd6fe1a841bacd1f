/*
 * Collects a text comment and two star ratings (speed and service) for the order named by the
 * "orderno" extra. Submitting opens a progress dialog and sends the evaluation. Only when the
 * server returns result 1 does updateOrderStatus run, setting the order's status to 5. Only when
 * that second call also returns 1 does the activity finish with result code 14 and the orderno
 * extra. Failure paths dismiss the dialog and show a toast.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.service.EvaluationService;
import com.ralvato.service.UpdateOrderService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity {
	EditText et_des;
	Button btn_evaluate;
	String orderno,remark;
	/**
	 * Both ratings start at 5, so an untouched bar submits 5.
	 */
	int speedRating=5;
	int serviceRating=5;
	/**
	 * It is set to true only when the evaluation reply has result 1, and it decides whether the
	 * status update is chained.
	 */
	private boolean  issuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		orderno = getIntent().getStringExtra("orderno");
		setUpViews();
	}

	private void setUpViews() {

		((TextView) findViewById(R.id.tv_title)).setText(R.string.evaluate);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_des = (EditText) findViewById(R.id.txt_des);
	
		btn_evaluate = (Button) findViewById(R.id.sugget_send);
		btn_evaluate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
							openDialog("正在提交评价信息...");
							String suggest = et_des.getText().toString();

							final EvaluationService eservice = new EvaluationService();
							// The comment text and the current integer ratings are read at click
							// time.
							eservice.evaluation(orderno, suggest, speedRating, serviceRating, new AsyncHttpResponseHandler(){
								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									try {
										JSONObject json = new JSONObject(content);
										int result = json.getInt("result");
										if (result == 1) {
											issuccess = true;
										} 
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (issuccess) {
										updateOrderStatus();
									} else {
										dismissDialog();
										showToast("评价提交失败");
									}
								}
								
								@Override
								public void onFailure(Throwable error,String content) {
									super.onFailure(error, content);
									dismissDialog();
									showToast("评价提交失败");
								}
								 
								@Override
								public void onFinish() {
									super.onFinish();
									
								}
								
							});
						
					
					}
				});
		final RatingBar ratingBar_speed = (RatingBar) findViewById(R.id.ratingBar_speed);
		final RatingBar ratingBar_service = (RatingBar) findViewById(R.id.ratingBar_service);
		ratingBar_speed.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar_speed.setRating(rating);
				// The cast truncates, so a rating of 3.5 is sent as 3.
				speedRating = (int)rating;
			}
		});
		ratingBar_service.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar_service.setRating(rating);
				serviceRating = (int)rating;
			}
		});
	}
	private void updateOrderStatus(){
		UpdateOrderService updateOrder = new UpdateOrderService();
		// The new status is passed as the string "5".
		updateOrder.updateOrder(orderno, String.valueOf(5), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					// Any other result leaves the activity open with no toast; the dialog is still
					// dismissed below.
					if (result == 1) {
						showToast("评价提交成功,感谢您的参与");
						 Intent intent = new Intent();
						    intent.putExtra("orderno", orderno);
						    setResult(14, intent);
							finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					// This runs on every parsed or unparsed reply, including after finish in the
					// success case.
					dismissDialog();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissDialog();
				showToast("评价提交失败");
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
