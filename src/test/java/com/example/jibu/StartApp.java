/*
 * Runs the app from its launcher entry in Robolectric, as a first-time user would, through splash,
 * guide, phone login and the screen after login, printing each screen's class as it is built. show
 * turns whatever intent a screen started into a running activity, and start chains the steps. Each
 * step reads the intent that the previous activity started, so the steps must run in this order.
 * Each read must also come only after that activity has started its next screen, otherwise it
 * returns null.
 */
package com.example.jibu;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

/**
 * The app's start: runs it in Robolectric from its launcher intent against the stub server, as a first-time user
 * would go (splash, guide, phone login, main), and prints each screen it passes. Run: see README.
 */
public class StartApp extends ServerTestCase {

	/**
	 * Loads the activity class by the name in the intent's component, so any screen can be built
	 * without being imported here; asSubclass throws if that class is not an Activity.
	 */
	private Activity show(Intent intent) throws Exception {
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName());
		return activity;
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers the launcher intent for this package; get(0)
		// throws if none is declared.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Activity splash = show(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		// Moves the main looper's clock on by three seconds, so work the splash posted with a
		// delay of up to that runs before its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity guide = show(shadowOf(splash).getNextStartedActivity());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePagerId);
		// Jumps to the last guide page; the idle that follows lets the pager lay out its page
		// views so they exist as children.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks the image on every laid-out page, because the child index of the current page is
		// not fixed.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.guideImg).performClick();
		}
		final Activity login = show(shadowOf(guide).getNextStartedActivity());
		((EditText) login.findViewById(R.id.et_Phone)).setText("13800000000");
		login.findViewById(R.id.btn_get_Code).performClick();
		// The code is read from the server's phoneCodes table, which the app's request fills in
		// asynchronously; waiting for the row keeps the read below from getting null.
		waitFor(() -> server.find("phoneCodes", "phone", "13800000000") != null);
		String code = server.find("phoneCodes", "phone", "13800000000").getString("code");
		System.out.println("the code the server sent: " + code);
		((EditText) login.findViewById(R.id.et_Code)).setText(code);
		login.findViewById(R.id.btn_Login).performClick();
		// The login screen finishing is the sign that it started its next screen; reading the
		// started intent before that could return null.
		waitFor(() -> login.isFinishing());
		show(shadowOf(login).getNextStartedActivity());
	}
}
