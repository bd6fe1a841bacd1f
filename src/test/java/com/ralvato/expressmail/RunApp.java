package com.ralvato.expressmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host as the launcher does and prints each screen that opens:
 * mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		System.out.println("stub server: http://127.0.0.1:" + TestAppContext.server.getPort() + "/");
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			System.out.println("screen: " + screen.getClass().getName());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
