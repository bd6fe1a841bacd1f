/*
 * Full-screen dialog, owned by the MainActivity passed in, with a press-and-hold button for
 * recording. Pressing starts AudioRecorder and a worker thread that advances recodeTime every 200
 * ms and samples the amplitude, posting to a Handler that swaps the level image. At 15 s the
 * handler stops recording, just as releasing the button does. A recording under 1 s shows a
 * warning toast; a longer one opens VoiceOrderSendActivity with request code 9 and dismisses the
 * dialog.
 */
package com.ralvato.expressmail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvato.audio.AudioRecorder;

public class VoiceRecordDialoge extends Dialog {
	private TextView mTvTip = null;
	private ImageView iv_record;
	/**
	 * Static and volatile: the worker thread writes these and the main thread reads them, and they
	 * are shared by every instance of the dialog.
	 */
	private static volatile float recodeTime = 0.0f;
	private static volatile double voiceValue = 0.0;
	private MainActivity activity;
	private Button btnDetermineVoice;
	private Thread recordThread;
	private AudioRecorder audiorecorder;
	/**
	 * 0 means idle, 1 recording, 2 stopping. The worker loop runs only while the state is 1; the
	 * touch handler and the worker both read it, so it is volatile.
	 */
	private volatile int RECODE_STATE = 0;

	private Runnable recordTask = new Runnable() {

		// Created while the dialog is constructed, so the no-argument Handler binds to that
		// thread's looper. Message 0 means the 15 s limit was reached, and message 1 means a new
		// amplitude sample is ready.
		Handler imgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The state check makes stopping happen once, even if the button was already
					// released or several message-0 posts are queued.
					if (RECODE_STATE == 1) {
						RECODE_STATE = 2;
						audiorecorder.stopRecord();
						voiceValue = 0.0;
						btnDetermineVoice.setText(R.string.start_voice);
						RECODE_STATE = 0;
						if (recodeTime < 1.0) {
							showWarnToast();
						} else {
							stopRecord();
						}
					}
					break;
				case 1:
					setRecordImage();
					break;
				}
			}
		};

		@Override
		public void run() {
			recodeTime = 0.0f;
			while (RECODE_STATE == 1) {
				// Once 15 s is reached, message 0 asks the handler thread to stop; the loop exits
				// when the handler moves the state off 1.
				if (recodeTime >= 15.0f) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						// Each pass adds 0.2, so about 75 passes reach the 15 s limit, allowing
						// for float rounding.
						recodeTime += 0.2;
						// Checked again after the sleep so no amplitude is read once a release has
						// stopped the recorder.
						if (RECODE_STATE == 1) {
							voiceValue = audiorecorder.getAmplitude();
							imgHandle.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	public VoiceRecordDialoge(Context context) {
		super(context);
		// The cast requires the context to be a MainActivity, because results are delivered to it
		// through startActivityForResult.
		activity = (MainActivity) context;
		setOwnerActivity(activity);
	}

	public VoiceRecordDialoge(Context context, int theme) {
		super(context, theme);
		activity = (MainActivity) context;
		setOwnerActivity(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frgt_recordvoice);
		setUpViews();
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears the global recording flag before the default key handling runs.
			AppContext.isrecord = false;
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setUpViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		switch (AppContext.callType) {
		case 1:
			tvTitle.setText(R.string.voicek);
			break;
		case 2:
			tvTitle.setText(R.string.voicew);
			break;
		default:
			break;
		}
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mTvTip = (TextView) findViewById(R.id.tv_example);
		switch (AppContext.callType) {
		case 1:
			mTvTip.setText(R.string.example);
			break;
		case 2:
			mTvTip.setText(R.string.examplewl);
			break;
		default:
			break;
		}
		iv_record = (ImageView) findViewById(R.id.iv_record);
		btnDetermineVoice = (Button) findViewById(R.id.btnDetermineVoice);
		btnDetermineVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press while already recording is ignored, so a second recorder start and a
					// second thread are never created.
					if (RECODE_STATE != 1) {
						btnDetermineVoice.setText(R.string.voiceing);
						audiorecorder = AudioRecorder.getInstance();
						// 上一次的计时线程结束后才开始新的，两个线程不会同时累计时长
						if (recordThread != null) {
							recordThread.interrupt();
							try {
								recordThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The state must be 1 before the thread starts; otherwise its loop would
						// exit on the first check.
						RECODE_STATE = 1;
						audiorecorder.startRecord();
						startRecordThread();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (RECODE_STATE == 1) {
						// State 2 marks the stop in progress, and it is set back to 0 once the
						// recorder is stopped and the button reset.
						RECODE_STATE = 2;
						audiorecorder.stopRecord();
						voiceValue = 0.0;
						btnDetermineVoice.setText(R.string.start_voice);
						RECODE_STATE = 0;
						// For example, 0.8 s of recording shows the too-short toast, while 1.0 s
						// or more goes on to the send screen.
						if (recodeTime < 1.0f) {
							showWarnToast();
						} else {
							stopRecord();
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the button's normal touch handling in place.
				return false;
			}
		});
	}

	private void stopRecord() {
		AppContext.isrecord = false;
		startActivity();
	}

	public void startActivity() {
		Intent intent = new Intent(activity, VoiceOrderSendActivity.class);
		// Request code 9 routes the send screen's result back to MainActivity, and the dialog is
		// dismissed after the launch.
		activity.startActivityForResult(intent, 9);
		dismiss();
	}

	void startRecordThread() {
		recordThread = new Thread(recordTask);
		recordThread.start();
	}

	private void setRecordImage() {
		// Amplitude buckets: below 6000 uses image 01, 6000–12000 uses 02, 12000–16000 uses 03,
		// 16000–20000 uses 04, 20000–24000 uses 05, and above 24000 uses 06. A value exactly on a
		// boundary, such as 12000.0, matches no branch and leaves the current image.
		if (voiceValue < 6000.0) {
			iv_record.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 6000.0 && voiceValue < 12000.0) {
			iv_record.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 12000.0 && voiceValue < 16000.0) {
			iv_record.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 16000.0 && voiceValue < 20000.0) {
			iv_record.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			iv_record.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue > 24000.0) {
			iv_record.setImageResource(R.drawable.record_animate_06);
		}
	}

	/**
	 * 录音时间过短弹出提示对话框
	 */
	private void showWarnToast() {
		// A custom view builds a centred toast: an icon above 14 sp white text, padded 20 px, on
		// the record background.
		Toast toast = new Toast(activity);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(R.drawable.voice_to_short);

		TextView mTv = new TextView(activity);
		mTv.setText(R.string.voice_failure);
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		// 将ImageView和ToastTextView 放到布局中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
