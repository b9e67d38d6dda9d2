package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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
import com.loopj.android.http.AsyncHttpRequest;

/** Starts the stub server for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected StubServer server;
	/** The app's requests of this test, run on threads of this test's own. */
	private final List<AsyncHttpRequest> requests = new ArrayList<AsyncHttpRequest>();
	/**
	 * No core threads and a SynchronousQueue: every request gets a thread of its own at once, and
	 * none waits in a queue.
	 */
	private final ThreadPoolExecutor requestThreads = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60,
			TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
		@Override
		public Future<?> submit(Runnable request) {
			// Recorded so stopServer can cancel it; the cast holds only while the client submits
			// AsyncHttpRequest.
			synchronized (requests) {
				requests.add((AsyncHttpRequest) request);
			}
			return super.submit(request);
		}
	};

	@Before
	public void startServer() throws Exception {
		((AsyncHttpClient) ReflectionHelpers.getStaticField(HttpUtil.class, "client")).setThreadPool(requestThreads);
		server = StubServer.start();
		// The app reads the setting per request; a test may change it, and it is set again here
		// before the next test.
		System.setProperty("jibu.server", server.url());
		System.setProperty("jibu.weather", server.url());
	}

	/**
	 * Aborts the requests the screens still have in flight, waits for their threads to end, then stops the server:
	 * no request of this test, nor its retry (which sleeps on Robolectric's clock), runs into the next test.
	 */
	@After
	public void stopServer() throws InterruptedException {
		synchronized (requests) {
			for (AsyncHttpRequest request : requests) {
				// Interrupts the threads, including a retry sleeping on Robolectric's clock, which
				// would not advance otherwise.
				request.cancel(true);
			}
		}
		requestThreads.shutdown();
		// Fails the test if any request thread is still running after 20 s.
		assertTrue("the app's requests still run", requestThreads.awaitTermination(20, TimeUnit.SECONDS));
		// Stopped only after the requests have ended, so none of them reaches a stopped server.
		server.stop();
	}

	/** The text of a TextView on the screen, or null while it isn't there. */
	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	/**
	 * Moves the list a pixel down without measuring it again, as its parent does while a pull header above it
	 * shrinks: a ListView whose adapter's data changed without a notifyDataSetChanged throws IllegalStateException.
	 */
	protected static void layOut(View list) {
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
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
		// Wall-clock time, since idling the looper does not advance Robolectric's clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives the request threads time; idle then runs the answers they posted to
			// the main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
