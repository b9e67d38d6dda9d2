package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jibu.stub.StubServer;
import com.example.jibu.util.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;

/** Starts the stub server for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		System.setProperty("jibu.server", server.url());
		System.setProperty("jibu.weather", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		// requests the screens still have in flight would retry against the stopped server and hold the app's
		// shared client's connections into the next test
		((AsyncHttpClient) ReflectionHelpers.getStaticField(HttpUtil.class, "client")).cancelAllRequests(true);
	}

	/** The text of a TextView on the screen, or null while it isn't there. */
	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The screen the activity started, checked to be the given one. */
	protected static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Logs the user in as the app does: user_id in the prefs user_file_name. */
	protected void login(int userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_file_name", Context.MODE_PRIVATE)
				.edit().putInt("user_id", userId).commit();
	}

	/** Runs the main looper until the condition holds (answers arrive there), for at most 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
