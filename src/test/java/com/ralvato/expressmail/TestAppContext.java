package com.ralvato.expressmail;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.AsyncHttpClient;
import com.ralvato.file.MyResource;
import com.ralvato.stubserver.StubServer;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.Utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The application Robolectric creates for the tests (its "Test" + application-name rule): the
 * stub server is started once and written into the app's server setting before AppContext starts,
 * as a phone would find it stored.
 */
public class TestAppContext extends AppContext {
	public static StubServer server;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Robolectric builds the manifest's receivers before onCreate, which a phone never does;
		// AlarmReceiver's services read getInstance() when they are built.
		try {
			Field f = AppContext.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * loopj holds a reply's handler only weakly until the main looper runs it: a phone runs it at
	 * once, a test's paused looper may let it be collected first and the reply is lost.
	 */
	private static class KeepingClient extends AsyncHttpClient {
		private static final List<Object> HANDLERS = new ArrayList<Object>();

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request,
				String type, ResponseHandlerInterface handler, Context android) {
			HANDLERS.add(handler);
			return super.sendRequest(client, context, request, type, handler, android);
		}
	}

	@Override
	public void onCreate() {
		try {
			if (server == null) {
				server = StubServer.start(0);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Utils.saveConfigInfo(this, server.configUrls());
		try {
			Field client = HttpRestClient.class.getDeclaredField("client");
			client.setAccessible(true);
			client.set(null, new KeepingClient());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// a new process: nobody logged in yet, and MyResource not yet holding this app's resources
		// (it holds the first app's only weakly, which a later test may find collected)
		hasLoginSuccessed = false;
		hasLogined = false;
		try {
			Field inited = MyResource.class.getDeclaredField("sInited");
			inited.setAccessible(true);
			inited.set(null, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
