package com.lannedor.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubs.server.DealsServer;

/**
 * Base of the app's tests: a fresh server stand-in and a fresh app for each test (Robolectric keeps
 * the app's statics between tests), the launch from the launcher, and waiting for the app's work.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	@Before
	public void freshApp() throws Exception {
		DealsServer.start();
		Field handler = ADAHandler.class.getDeclaredField("adaHandler");
		handler.setAccessible(true);
		handler.set(null, null);
		ADAHandler.isLogin = false;
		ADAHandler.islogining = false;
		ADAHandler.sessionToken = null;
		ADAHandler.sessionCookie = null;
		ADAHandler.notifi_deal_id = ADAHandler.notifi_msg = ADAHandler.notifi_title = null;
		ADAHandler.rootActivity = null;
		ADAHandler.currentActivity = null;
		ADAHandler.currentDealsRegion = null;
		ADAHandler.fast_deal = null;
		ADAHandler.listActivity = new DealsListActivity[4];
		ADAactivity.backToRoot = false;
		GrabData.cookieStore.clear();
	}

	@After
	public void stopServer() {
		settle();
		DealsServer.stop();
	}

	/** Opens the app from its launcher as a user does: the splash, then the tab screen. */
	static AllDealsAsiaActivity launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(ADAOpenActivity.class, launch).setup();
		Intent next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("the splash opens the tab screen", next);
		AllDealsAsiaActivity tabs = Robolectric.buildActivity(AllDealsAsiaActivity.class, next).setup().get();
		settle();
		return tabs;
	}

	/** The activity of the tab that the tab screen shows. */
	static Activity currentTab(AllDealsAsiaActivity tabs) {
		return tabs.getLocalActivityManager().getActivity(tabs.tabHost.getCurrentTabTag());
	}

	/** Lets the main looper and the app's background requests finish. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (int i = 0; i < 1000 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the screen that the app started last, as the system does, and checks its class. */
	static <T extends Activity> T next(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("a screen is started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}
}
