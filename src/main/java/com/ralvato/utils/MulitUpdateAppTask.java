/*
 * Downloads an APK into the app cache directory on a background thread, shows its progress in a
 * custom notification, then opens the system installer. startDownLoad records the file name and
 * starts a DownloadTask. Its run() stores the total size in filesize, and each progress callback
 * becomes a message to the Handler. The Handler runs on the looper of the thread that constructs
 * this object, builds the notification view lazily and turns byte counts into percentages.
 * filesize, progress and current_progress are shared between the download thread and that Handler.
 */
package com.ralvato.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.ralvato.download.DownloadProgressListener;
import com.ralvato.download.FileDownloader;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.R;

import java.io.File;
import java.io.IOException;

public class MulitUpdateAppTask {
	/**
	 * Message.what codes posted by the download thread and switched on in handleMessage.
	 */
	private final static int PROCESSING = 1;
	private final static int FAILURE = -1;
	
	private Context context;
	private NotificationManager manager;
	private Notification notification;
	/**
	 * Static, so the notification layout is built once per process, by the first message handled,
	 * and reused by later instances.
	 */
	private static RemoteViews contentView;

	private DownloadTask task;
	private String filename;
	private int filesize;
	private int progress;
	private int current_progress;

	public MulitUpdateAppTask(Context context) {
		this.context = context;
		// 给notification赋值
		this.manager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		this.notification = new Notification(R.drawable.ic_launcher, "下载进度条...", System.currentTimeMillis());
	}

	//开始下载
	public void startDownLoad(String path) {
        File savDir = new File(AppContext.CacheFilePath);
        // Keeps the text after the last '/', so "a/b/app.apk" gives "app.apk". A path with no '/'
        // gives -1 + 1 = 0, which keeps the whole path.
        this.filename = path.substring(path.lastIndexOf('/') + 1);
        this.download(path, savDir);
	}
	
	// 安装apk
	public void installApk(String path) {
		// 安装程序要能读到文件：所有人可读，只有本应用可写（644）
		if(this.chmod("644", path)) {
			File apkfile = new File(path);
			Uri uri = Uri.fromFile(apkfile);
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			in.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(in);
		}
	}

	/**
	 * 用于修改目标文件的linux操作系统用户的权限
	 * @param permission
	 * @param path
	 * @return
	 */
	private boolean chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// Returns true as soon as the command is started; the process's exit status is neither
			// awaited nor checked.
			runtime.exec(command);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	// 清除notification
	private void clearNotification() {
		// 取消notification
		manager.cancel(0);
	}

	// 终止加载
	private void exit() {
		// Does nothing until download() has created a task. Otherwise it forwards to the task,
		// whose loader exists only after run() has begun.
		if (task != null)
			task.exit();
	}

	// 下载
	private void download(String path, File savDir) {
		task = new DownloadTask(path, savDir);
		new Thread(task).start();
	}

	// 额外开个线程防止ui线程阻塞
	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;

		}

		// 退出下载
		public void exit() {
			if (loader != null)
				loader.exit();
		}
		
		//设置监听下载进度
		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				// 每当下载固定长度的数据包时发送一条消息
				Message msg = new Message();
				// 监听下载进度
				msg.what = PROCESSING;
				msg.getData().putInt("size", size); // 向消息对象Message中添加数据

				// Reaching exactly filesize is the only completion signal. The installer is
				// started on the download thread before the final size message is posted, so the
				// bar still reaches 100%.
				if (size == filesize) {
					//做一次最后的下载失败检查
					File apk = new File(saveDir.getPath() + "/"+ filename);
					if(apk.exists()) {
						installApk(saveDir.getPath() + "/" + filename);
						handler.sendMessage(msg); // 向Handler发送消息
					} else {
						handler.sendMessage(handler.obtainMessage(FAILURE)); // 获取一个消息对象，失败向Handler发送
					}
				} else
					handler.sendMessage(msg); // 向Handler发送消息
			}
		};

		@Override
		public void run() {
			try {
				loader = new FileDownloader(context, path, saveDir, 1);
				// 初始化程序传入的长度
				filesize = loader.getFileSize();
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(FAILURE)); // 获取一个消息对象，失败向Handler发送
			}
		}

	};

	/**
	 * 当DownLoaderTask线程处理完任务时，通过Handler更新视图
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 此方法在ui线程运行
			// Built on the first message of either kind, so the FAILURE branch can always use
			// contentView.
			if(contentView == null) {
				contentView = new RemoteViews(AppUtils.getPackageName(), R.layout.notify_view);
				contentView.setProgressBar(R.id.pb, filesize, 0, false);
				
				notification.icon = R.drawable.ic_launcher;
				notification.tickerText = "下载进度";
				notification.contentView = contentView;
				manager.notify(0, notification);
			}

			switch (msg.what) {
			case PROCESSING: // 更新进度
				progress = msg.getData().getInt("size");
				// For example, filesize 2,000,000 and size 500,000 give 0.25, so result is 25.
				// notify is called only when this whole-number percentage changes, not on every
				// callback.
				float num = (float) progress / (float) filesize;
				int result = (int) (num * 100); // 计算进度
				if (current_progress != result) {
					current_progress = result;

					contentView.setProgressBar(R.id.pb, filesize, progress, false);
					String strprogress = "下载进度" + result + "%";
					contentView.setTextViewText(R.id.tv, strprogress);
					notification.contentView = contentView;
					manager.notify(0, notification);
				}
				break;
			case FAILURE: // 下载失败
				contentView.setTextViewText(R.id.tv, "下载失败");
				notification.contentView = contentView;
				manager.notify(0, notification);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
