package com.ralvato.expressmail;

import com.ralvato.stubserver.StubServer;
import com.ralvato.utils.Utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

/**
 * The application Robolectric creates for the tests (its "Test" + application-name rule): the
 * stub server is started once and written into the app's server setting before AppContext starts,
 * as a phone would find it stored.
 */
public class TestAppContext extends AppContext {
	public static StubServer server;

	@Override
	protected void attachBaseContext(android.content.Context base) {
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
		// a new process: nobody logged in yet
		hasLoginSuccessed = false;
		hasLogined = false;
		super.onCreate();
	}
}
