/*
 * Downloads an APK from the URL given as the first execute() argument on the background thread,
 * writes it to a fixed file under AppContext.CacheFilePath, then opens the system package
 * installer on it. Download progress is shown in a notification with id 0, built on a custom
 * progress-bar layout. The handler's handleMessage is called directly, not posted, so it runs on
 * whichever thread calls it: the UI thread in onPreExecute and the worker thread during the
 * download loop. onPostExecute cancels notification 0 whether the download succeeded or failed.
 */
package com.ralvato.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateAppTask extends AsyncTask<String, Integer, Integer> {

	/**
	 * Latest whole-number percent, written by the download loop and read by the handler when it
	 * redraws the bar.
	 */
	private int progress;
	private Context context;
	/**
	 * Static, so once built it outlives this task; later tasks skip the setup branch in
	 * handleMessage and reuse it.
	 */
	private static RemoteViews contentView;
	private NotificationManager manager;
	private Notification notification;
	/**
	 * count is the Content-Length, current the bytes read so far, currentprogress the last percent
	 * published, and times counts handler calls for throttling.
	 */
	private int count, current, currentprogress, times;

	public UpdateAppTask(Context context) {
		this.context = context;
		manager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "下载进度条...",
				System.currentTimeMillis());
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The URL must be at index 0; the result is always null and onPostExecute only passes it
		// to super.
		startDownLoad(params[0]);
		return null;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The first call builds the layout with the bar at 0 of 100 and posts notification 0.
			if (contentView == null) {
				contentView = new RemoteViews(AppUtils.getPackageName(), R.layout.notify_view);
				contentView.setProgressBar(R.id.pb, 100, 0, false);
				notification.icon = R.drawable.ic_launcher;
				notification.tickerText = "下载进度";
				notification.contentView = contentView;
				manager.notify(0, notification);
			}

			// times++ runs on every call before the test, so redraws happen on calls 0, 5, 10 and
			// so on, plus always at 100; the call from onPreExecute (times 0) therefore draws 0%.
			if (times++ % 5 == 0 || progress == 100) {
				contentView.setProgressBar(R.id.pb, 100, progress, false);
				notification.contentView = contentView;
				manager.notify(0, notification);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 开始下载
	 */
	private void startDownLoad(String downloadUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(downloadUrl);
			// 下载到的位置
			String fileName = AppContext.CacheFilePath + "/PPSDC.apk";
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Accept-Language", "zh-cn");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.connect();
			count = conn.getContentLength();
			// Only HTTP 200 writes the file and starts the install; any other status goes straight
			// to cleanup.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				byte[] bt = new byte[1024];
				os = new FileOutputStream(fileName);
				int len = -1;
				while ((len = is.read(bt)) != -1) {
					current += len;
					// Integer percent of bytes read; e.g. count 10240 and a first 1024-byte read
					// give 1024*100/10240 = 10.
					progress = current * 100 / count;
					// The handler runs only when the percent changes, at most once per value from
					// 0 to 100.
					if (progress != currentprogress) {
						Log.e("progress", progress + "");
						currentprogress = progress;
						// onProgressUpdate only calls super, so the direct handler call is what
						// redraws the notification.
						publishProgress(progress);// 更新进度条
						handler.handleMessage(new Message());// 更新UI
					}
					os.write(bt, 0, len);
				}
				installApk(fileName);
			}
		} catch (MalformedURLException e) {
			// Failures are only printed; onPostExecute still runs and removes the notification.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					conn.disconnect();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 安装APK
	 */
	public void installApk(String apkname) {
		// 设置文件权限，使安装程序可以读取
		if (chmod("644", apkname)) {
			File file = new File(apkname);
			// 根据下载到的APK在本地生成URI
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because context may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 设置意图的data与type
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * 设置文件的权限
	 */
	private boolean chmod(String permission, String path) {
		try {
			String[] command = { "chmod", permission, path };
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
			// Returns true as soon as the process is launched; chmod's exit status is not read.
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);

		clearNotification();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the notification appears at 0% before
		// any bytes arrive.
		handler.handleMessage(new Message());
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	private void clearNotification() {

		manager.cancel(0);
	}

}
