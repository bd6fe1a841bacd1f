/*
 * Background task that downloads one URL and saves the bytes as startup.jpg under
 * AppContext.LocalFilePath, replacing any earlier file. It is started with a single String array
 * whose first element is the URL; doInBackground hands that array to download and always returns
 * null, and the lifecycle callbacks only delegate to AsyncTask.
 */
package com.ralvato.service;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvato.expressmail.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdService extends AsyncTask<String[], Integer, Integer> {

	@SuppressWarnings("unused")
	private Context context;
	private String fileUrl;
	public AdService(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Integer doInBackground(String[]... params) {
		download(params[0]);
		return null;
	}
	
	private void download(String[] params) {
		// 下载函数
		fileUrl = params[0];

		URL url = null;
		int byteread = 0; // 读取的字节

		HttpURLConnection con = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			url = new URL(fileUrl);
				con = (HttpURLConnection) url.openConnection();
				// Waits at most 5 seconds to connect and 15 seconds between reads; a timeout lands
				// in the catch below and the task ends without reporting it.
				con.setConnectTimeout(1000*5);
				con.setReadTimeout(1000*15);
				con.setDoInput(true);
				con.setDoOutput(false);
			bis = new BufferedInputStream (con.getInputStream ()) ;
			File imgFile = new File(AppContext.LocalFilePath + "/" + "startup" + ".jpg");
			FileOutputStream fos = new FileOutputStream (imgFile) ;
			bos = new BufferedOutputStream (fos) ;
			byte [] b = new byte [1024] ;
			// Copies in 1024-byte chunks until read returns -1, flushing each chunk; since the
			// file is opened before copying, a failed transfer leaves whatever bytes were written.
			while ((byteread = bis.read (b)) != -1) {
				bos .write (b, 0 , byteread);
				bos.flush ();
			}
		} catch (Exception e) {
			e.printStackTrace ();
		} finally {
			try {
				if (bis != null)
					bis.close() ;
				if (bos != null)
					bos.close() ;
				if (con != null)
					con.disconnect () ;
			} catch (IOException e) {
				e.printStackTrace () ;
			}
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
