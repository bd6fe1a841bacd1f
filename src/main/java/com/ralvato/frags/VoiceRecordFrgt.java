/*
 * Runs press-and-hold voice recording. Pressing the button starts AudioRecorder and a timer
 * thread, which samples the amplitude every 200 ms and posts it to imgHandle so the image follows
 * the volume. Releasing the button, or reaching 15 seconds, stops the recorder and resets the
 * state. A take under one second shows a warning toast; a longer one hides the fragment and opens
 * VoiceOrderSendActivity. The host must be a MainActivity.
 */
package com.ralvato.frags;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvato.audio.AudioRecorder;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.MainActivity;
import com.ralvato.expressmail.R;
import com.ralvato.expressmail.VoiceOrderSendActivity;

/**
 * 语音录制界面
 * 
 */
public class VoiceRecordFrgt extends Fragment {
	public static final String FRGT_FLAG = "VoiceRecordFrgt";
	private View rootView;
	private Button btnDetermineVoice;

	private MainActivity activity;
	/**
	 * 0 idle, 1 recording, 2 stopping. Both the touch handler and the timer thread read this
	 * value, so it is volatile.
	 */
	private volatile int RECODE_STATE = 0;// 录音的状态
	/**
	 * Static, so the last amplitude and the elapsed time are shared by every instance of this
	 * fragment.
	 */
	private static volatile double voiceValue = 0.0;
	/**
	 * Seconds of the current take, raised by the timer thread in steps of 0.2 and read at the stop
	 * to choose between the warning and the send screen.
	 */
	private static volatile float recodeTime = 0.0f;
	private AudioRecorder audiorecorder;
	private ImageView iv_record;
	private Thread recordThread;

	public static VoiceRecordFrgt newInstance() {
		return new VoiceRecordFrgt();
	}
	
	public String getFrgtFlag() {
		return FRGT_FLAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.activity = (MainActivity) getActivity();
		rootView = inflater.inflate(R.layout.frgt_recordvoice, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		iv_record = (ImageView) rootView.findViewById(R.id.iv_record);
		btnDetermineVoice = (Button) rootView
				.findViewById(R.id.btnDetermineVoice);
		btnDetermineVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下时开始录音
					if (RECODE_STATE != 1) {
						btnDetermineVoice.setText(R.string.voiceing);
						audiorecorder = AudioRecorder.getInstance();
						// 上一次的计时线程结束后才开始新的，两个线程不会同时累计时长
						if (recordThread != null) {
							// Interrupting wakes the old timer thread from its sleep, and join
							// waits until it leaves its loop, which it does once RECODE_STATE is
							// no longer 1.
							recordThread.interrupt();
							try {
								recordThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The state must be 1 before the thread starts, or its while loop would
						// end at once.
						RECODE_STATE = 1;
						audiorecorder.startRecord();
						startRecordThread();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (RECODE_STATE == 1) {
						// Moving the state off 1 makes the timer thread's checks fail, so it stops
						// sampling and leaves its loop.
						RECODE_STATE = 2;
						audiorecorder.stopRecord();
						voiceValue = 0.0;
						btnDetermineVoice.setText(R.string.start_voice);
						RECODE_STATE = 0;
						// 不足1秒视为录音太短
						if (recodeTime < 1.0) {
							// For example, releasing after four 200 ms ticks leaves recodeTime
							// near 0.8, so the warning shows and the fragment stays.
							showWarnToast();
						} else {
							stopRecord();
						}
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

	}

	/**
	 * Hides this fragment through FrgtManager, clears AppContext.isrecord, then opens the send
	 * screen.
	 */
	private void stopRecord() {
		FrgtManager.hideFragment(activity, VoiceRecordFrgt.this);
		AppContext.isrecord = false;
		startActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void startActivity(){
		Intent intent = new Intent(activity,VoiceOrderSendActivity.class);
		activity.startActivity(intent);
	}

	void startRecordThread() {
		// A new thread for each take; recordThread holds the latest one so the next press can
		// interrupt and join it.
		recordThread = new Thread(recordTask);
		recordThread.start();
	}

	// 录音Dialog图片随音量大小切换
	private void setRecordImage() {
		// Maps the amplitude to six images in steps of 400: 950 picks image 03 and 2100 picks
		// image 06. A value exactly on a boundary, such as 400.0 or 800.0, matches no branch and
		// leaves the current image.
		if (voiceValue < 400.0) {
			iv_record.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 400.0 && voiceValue < 800.0) {
			iv_record.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 800.0 && voiceValue < 1200.0) {
			iv_record.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 1200.0 && voiceValue < 1600.0) {
			iv_record.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 1600.0 && voiceValue < 2000.0) {
			iv_record.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue > 2000.0) {
			iv_record.setImageResource(R.drawable.record_animate_06);
		}
	}
	private Runnable recordTask = new Runnable() {
		// Created with the fragment, so its messages run on that thread and may touch views; what
		// 0 means the time limit was reached, what 1 means a new amplitude sample.
		Handler imgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The state check lets repeated limit messages through harmlessly: only one
					// that finds state 1 stops the recording.
					if (RECODE_STATE == 1) {
						RECODE_STATE = 2;
						audiorecorder.stopRecord();
						voiceValue = 0.0;
						// As on release: back to idle, and a stop at the time limit opens the
						// send screen with the recording.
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
				default:
					break;
				}
			}

		};

		public void run() {
			// Reset for each take, so every recording's time starts at zero.
			recodeTime = 0.0f;
			while (RECODE_STATE == 1) {
				// Each pass adds 0.2 after a 200 ms sleep, so the limit comes after about 75
				// passes, roughly 15 seconds; from then on each pass posts message 0 until the
				// handler moves the state off 1.
				if (recodeTime >= 15.0f) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						// Checked again after the sleep, because a release during the sleep has
						// already stopped the recorder.
						if (RECODE_STATE == 1) {
							voiceValue = audiorecorder.getAmplitude();
							imgHandle.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						// An interrupt cuts the sleep short; the loop then tests the state again
						// and exits if it is no longer 1.
						e.printStackTrace();
					}
				}

			}
		}
	};

	// 录音时间太短时Toast显示
	private void showWarnToast() {
		// Builds a centered custom toast: the short-recording image above white 14 sp text, on the
		// record_bg background with 20 px padding.
		Toast toast = new Toast(activity);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView显示在Toast中
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(activity);
		mTv.setText(R.string.voice_failure);
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);

		// 将ImageView和ToastView合并到Layout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);// 起点位置为中间
		toast.show();
	}
}
