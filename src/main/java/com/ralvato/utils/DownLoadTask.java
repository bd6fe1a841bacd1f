/*
 * AsyncTask that downloads one file by key from "file/download" on a background thread and saves
 * it as LocalFilePath/key.au. The result is always null and no progress is published. Every
 * lifecycle override only calls super.
 */
package com.ralvato.utils;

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

/*****************************************************************
 * 功能描述：下载音频文件
 *****************************************************************/
public class DownLoadTask extends AsyncTask<String, Integer, Integer> {

	private Context context;

	public DownLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Only the first argument is used: execute("abc") saves to LocalFilePath/abc.au, and
		// calling execute with no argument throws.
		download(params[0]);
		return null;
	}

	private void download(String key) {
		HttpURLConnection con = null;
		BufferedInputStream fileInput = null;
		BufferedOutputStream fileOutput = null;
		try {
			// The key is appended as is, without URL encoding.
			URL url = new URL(HttpRestClient.BASE_URL + "file/download"
					+ "?key=" + key);
			con = (HttpURLConnection) url.openConnection();
			// Waits 5 seconds to connect and 15 seconds for each read.
			con.setConnectTimeout(5000);
			con.setReadTimeout(15000);
			con.setDoInput(true);
			con.setDoOutput(true);
			fileInput = new BufferedInputStream(con.getInputStream());
			File file = new File(AppContext.LocalFilePath + "/" + key + ".au");
			FileOutputStream fos = new FileOutputStream(file);
			fileOutput = new BufferedOutputStream(fos);
			byte[] b = new byte[1024];
			int length = 0;
			// Copies in chunks of up to 1024 bytes and flushes each one.
			while ((length = fileInput.read(b)) != -1) {// (-1)一直读到流结束
				fileOutput.write(b, 0, length);
				fileOutput.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInput != null)
					fileInput.close();
				if (fileOutput != null)
					fileOutput.close();
				if (con != null)
					con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCancelled() {
		// 下载取消的时候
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
