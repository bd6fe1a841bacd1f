package com.ralvato.expressmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host as the launcher does, twice (a first run, then a later one), and
 * prints each screen that opens: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		System.out.println("stub server: http://127.0.0.1:" + TestAppContext.server.getPort() + "/");
		for (int i = 1; i <= 2; i++) {
			Activity splash = Host.start(SplashActivity.class);
			System.out.println("start " + i + ": " + splash.getClass().getName());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Activity next = Host.follow(splash);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			System.out.println("start " + i + ": opened " + next.getClass().getName());
		}
	}
}
