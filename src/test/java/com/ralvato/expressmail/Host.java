package com.ralvato.expressmail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserLoginService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests do as the host and as a user: start screens, let the stub server's replies
 * arrive on the main looper, log in.
 */
public final class Host {
	/** The customer the stub server's seed data holds. */
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	private Host() {
	}

	/** Runs the main looper until the condition holds (at most 20 s), as loopj posts replies there. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.getAsBoolean()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(AppContext.getInstance(), screen));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the given one started, opened as Android would open it. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started from " + from.getClass().getSimpleName(), next != null);
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the seed customer in through the app's own login service. */
	public static void login() {
		final boolean[] done = new boolean[2];
		new UserLoginService().login(PHONE, PASSWORD, new ServiceCallback() {
			@Override
			public void response(boolean result, Object obj) {
				done[0] = true;
				done[1] = result;
			}
		});
		waitFor(() -> done[0]);
		assertTrue("login failed", done[1]);
		AppContext.hasLoginSuccessed = true;
		AppContext.hasLogined = true;
	}
}
