package com.ralvato.asynchttp;

/**
 * loopj android-async-http 1.4.4 under the name the code imports.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
