package com.ralvato.expressmail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorlevex.express.IntroductoryPagesActivity;
import com.dorlevex.express.newsurface.NewSurfaceMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1–14: start-up, account, login, registration. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

	private static String splashHandsOverTo() {
		Activity splash = Host.start(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void splashThenIntroOrMain() {
		assertEquals(IntroductoryPagesActivity.class.getName(), splashHandsOverTo());
		assertEquals(NewSurfaceMainActivity.class.getName(), splashHandsOverTo());
	}
}
