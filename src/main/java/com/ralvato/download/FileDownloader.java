/*
 * Downloads one URL into a file in the given directory, named after the last slash of the URL. The
 * constructor opens the connection and checks for HTTP 200, so it must succeed before download is
 * called. download then streams the body once on the calling thread and reports the running byte
 * count after each chunk. exit can stop the loop from another thread.
 */
package com.ralvato.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 saveDir，文件名取 URL 的最后一段。单线程下载（threadNum 只是调用者传入的值），
 * 进度以累计字节数报告给 DownloadProgressListener。
 */
public class FileDownloader {
	private HttpURLConnection conn;
	private File saveFile;
	private int fileSize = 0;
	/**
	 * volatile, so a call to exit from another thread is seen by the read loop, which then stops
	 * before its next read.
	 */
	private volatile boolean exit = false;

	/**
	 * 建立连接并取得文件长度，失败时抛出异常
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum)
			throws IOException {
		saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(15000);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("server response: " + code);
		}
		// getContentLength returns -1 when the server sends no length.
		fileSize = conn.getContentLength();
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载文件，返回已下载的字节数
	 */
	public int download(DownloadProgressListener listener) throws IOException {
		int downloadSize = 0;
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(saveFile);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// exit is checked before each read, so stopping keeps the bytes already written and
			// returns their count.
			while (!exit && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadSize += len;
				listener.onDownloadSize(downloadSize);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return downloadSize;
	}

	// 停止下载
	public void exit() {
		exit = true;
	}
}
