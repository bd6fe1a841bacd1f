package com.ralvato.expressmail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserLoginService;
import com.ralvato.service.UserRegisterService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * What the tests do as the host and as a user: start screens, tap and type, let the stub server's
 * replies arrive on the main looper, log in; and what they ask the stub server itself.
 */
public final class Host {
	/** The customer the stub server's seed data holds. */
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	private static final Random random = new Random();

	private Host() {
	}

	/** Runs the main looper until the condition holds (at most 20 s), as loopj posts replies there. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			if (!done.getAsBoolean()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Runs what is due on the main looper now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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

	/** The Intent the screen started last, taken off its list. */
	public static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The class name of the screen the given one started last. */
	public static String nextScreen(Activity screen) {
		return next(screen).getComponent().getClassName();
	}

	/** Hands the result the child screen set back to the screen that started it. */
	public static void answer(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Taps the view with the id and runs what the tap posted. */
	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** Puts the text into the field with the id (focus stays where it was). */
	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The text the view with the id shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text the view with the id shows inside the given view (a list row, a pop-up). */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Logs the seed customer in through the app's own login service. */
	public static void login() {
		login(PHONE, PASSWORD);
	}

	private static void login(String phone, String password) {
		assertTrue("login failed", loginAs(phone, password));
		AppContext.hasLoginSuccessed = true;
		AppContext.hasLogined = true;
	}

	/** Asks the app's own login service to log the customer in: whether the server took the password. */
	public static boolean loginAs(String phone, String password) {
		final Boolean[] result = new Boolean[1];
		new UserLoginService().login(phone, password, new ServiceCallback() {
			@Override
			public void response(boolean ok, Object err) {
				result[0] = ok;
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** How many screens AppContext hands its location fixes to. */
	public static int locationListeners() {
		try {
			Field f = AppContext.class.getDeclaredField("mAppLocationListner");
			f.setAccessible(true);
			return ((List<?>) f.get(AppContext.getInstance())).size();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A phone number no customer is likely to have yet. */
	public static String freshPhone() {
		return String.format("137%08d", random.nextInt(100000000));
	}

	/** An account made on the server through the app's older registration service: its phone. */
	public static String newUser(String password) {
		String phone = freshPhone();
		final String[] reply = new String[1];
		new UserRegisterService().getSMSCode(phone, new AsyncHttpResponseHandler());
		waitFor(() -> TestAppContext.server.sms(phone) != null);
		new UserRegisterService().register(phone, password, "", TestAppContext.server.sms(phone), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				reply[0] = content;
			}
		});
		waitFor(() -> reply[0] != null);
		assertTrue(reply[0], reply[0].contains("\"result\":1"));
		return phone;
	}

	/** A new customer of the test's own, logged in, so no other test's data shows: its key. */
	public static String freshUser() {
		login(newUser(PASSWORD), PASSWORD);
		return AppContext.userkey;
	}

	/** A call on the stub server's own HTTP API (setting up and reading its state): its JSON reply. */
	public static JSONObject server(String query) {
		try {
			return new JSONObject(fetch(query));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The logged-in customer's order on the stub server whose field has the value, or null. */
	public static JsonObject serverOrder(String field, String value) {
		String reply = fetch("expressorder/query?pageindex=0&pagedatacnt=1000&key=" + AppContext.userkey);
		for (JsonElement o : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("data")) {
			if (o.getAsJsonObject().get(field).getAsString().equals(value)) {
				return o.getAsJsonObject();
			}
		}
		return null;
	}

	private static String fetch(String query) {
		try (InputStream in = new URL(TestAppContext.server.configUrls()[0] + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
