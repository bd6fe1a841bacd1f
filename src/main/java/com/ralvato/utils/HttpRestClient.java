/*
 * Wraps one process-wide AsyncHttpClient in static helpers and holds the server base URLs as
 * static strings. The get and post methods without a "normal" prefix append the caller's relative
 * path to BASE_URL. normalGet, normalPost and the entity post send the URL unchanged. Every call
 * returns at once, and results arrive only through the supplied response handler.
 */
package com.ralvato.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpRestClient {
	// 平台产品版本描述
	public static final String PP_VERSION_DESC = " 正式版";
	// IP和端口定义
	public static final String IP = "service.shipper.example";
	public static final String PORT = "80";
	public static final String LBSPORT = "80";
	public static final String PLATFORMIP = "www.shipper.example";
	
	// 创建基础url
	public static String BASE_URL = "http://" + IP + ":" + PORT + "/shipper/service/";
	public static String APP_URL = "http://" + IP + ":" + PORT + "/";
	public static String LBS_BASE_URL = "http://" + IP + ":" + PORT + "/shipper/service/";
	public static String PLATE_URL = "http://www.shipper.example:80/postermonitor/";
	public static String PLATEFPRM_URL = "http://www.shipper.example:80/postermonitor/service/";
	//快递地址
	public static String EXPRESS_URL = "http://service.shipper.example:80/waybilltrace/service/";
	// 升级IP和端口定义
	public static final String UPDATEIP = "up.shipper.example";
	public static final String UPDATEPORT = "80";
	// 下载服务器地址
	public static String DOWNLOAD_URL = "http://" + UPDATEIP  + ":" + UPDATEPORT + "/shipperupdate/";
	// 升级服务器地址
	public static String BASE_UPDATE_URL = "http://" + UPDATEIP  + ":" + UPDATEPORT + "/shipperupdate/service/";
	
	
	
    /**
     * Shared by every helper, so a setting changed on it, such as the timeout in get, persists for
     * all later requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responstHandler) {
    	//打印请求的URL地址
    	Log.e("url", getAbsoluteUrl(url)+"?"+params.toString());
    	// The 10,000 ms timeout stays on the shared client and also applies to later post and
    	// normal calls. Requests made before the first call to this method use the client's
    	// default timeout.
    	client.setTimeout(10000);
        client.get(getAbsoluteUrl(url), params, responstHandler);
    }

    public static void get(Context context, String url, RequestParams params, Header[] headers, AsyncHttpResponseHandler responseHandler) {
    	client.get(context, getAbsoluteUrl(url),headers, params, responseHandler);
    }
    
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }
    
    public static void normalPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }
    
    public static void normalGet(String url, RequestParams params, AsyncHttpResponseHandler responstHandler) {
    	//打印请求的URL地址
    	Log.e("url", url+"?"+params.toString());
        client.get(url, params, responstHandler);
    }
    
    public static void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
    	client.post(context, url, entity, contentType, responseHandler);
    }
    
    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: "login" becomes BASE_URL + "login". BASE_URL already ends in '/',
        // so a leading slash in the relative path yields a double slash.
        return BASE_URL + relativeUrl;
    }
}
