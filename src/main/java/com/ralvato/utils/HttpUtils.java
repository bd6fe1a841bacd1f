/*
 * Posts a byte body over HttpURLConnection and returns the reply body decoded as UTF-8, waiting up
 * to 10 s to connect and 15 s for each read. The String overload encodes its body as UTF-8 first.
 */
package com.ralvato.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 POST 请求，返回应答正文。须在后台线程调用。
 */
public class HttpUtils {

	public static String readContentFromPost(String url, String body) throws IOException {
		return readContentFromPost(url, body.getBytes("UTF-8"));
	}

	public static String readContentFromPost(String url, byte[] body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.flush();
			out.close();
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int length;
			// Reads in 1024-byte chunks until end of stream; an HTTP error status makes
			// getInputStream throw IOException before this loop.
			while ((length = in.read(b)) != -1) {
				bos.write(b, 0, length);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs whether the request returned or threw, releasing the connection either way.
			con.disconnect();
		}
	}
}
