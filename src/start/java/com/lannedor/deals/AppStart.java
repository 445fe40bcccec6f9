/*
 * Runs the app in Robolectric against a stub deals server, from the package's launch intent,
 * bringing up each activity the app starts in the order a device would. The main looper is paused
 * and advanced by real elapsed time, so posted and delayed work runs as the loop polls. The loop
 * ends once no new screen has opened for SETTLE_MS, or once LIMIT_MS has passed. Then report
 * prints the visible texts of the last screen and of any showing dialog, and renders both into a
 * PNG.
 */
package com.lannedor.deals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubs.server.DealsServer;

/**
 * Starts the app from its launcher entry as a device does, follows every screen it opens, then
 * prints what the screen shows and saves it as start.png in the build directory.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart {
	/** A person looks at the screen this long after the last screen opened; the run stops by LIMIT_MS. */
	static final long SETTLE_MS = 12000, LIMIT_MS = 90000;

	@Test
	public void start() throws Exception {
		DealsServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			ActivityController<? extends Activity> top = build(launch);
			top.setup();
			// opened marks when the last screen came up; each new screen resets it, which restarts
			// the settle window.
			long now = System.currentTimeMillis(), end = now + LIMIT_MS, opened = now;
			// Example: a screen opening at 5 s moves the stop to 17 s unless another screen opens;
			// the 90 s limit holds either way.
			while (now < end && now - opened < SETTLE_MS) {
				Thread.sleep(100);
				// The app's clock runs with real time, so its delayed work (the ad rotation) runs too.
				long t = System.currentTimeMillis();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t - now));
				now = t;
				// Each call pops one recorded intent, so each pass of the loop takes at most one
				// new screen.
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null) continue;
				// As on a device: the old screen pauses, the new one comes up, the old one stops.
				ActivityController<? extends Activity> prev = top;
				prev.pause();
				top = build(next);
				top.setup();
				prev.stop();
				// Only a screen that called finish is destroyed; the others stay stopped, as on a
				// back stack.
				if (prev.get().isFinishing()) prev.destroy();
				opened = now = System.currentTimeMillis();
			}
			shadowOf(Looper.getMainLooper()).idle();
			report(top.get());
		} finally {
			DealsServer.stop();
		}
	}

	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> build(Intent intent) throws Exception {
		System.out.println("start: " + intent.getComponent().getClassName());
		// The class comes from the intent's component name, so every followed intent must name its
		// component.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent);
	}

	static void report(Activity activity) throws Exception {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		texts(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			texts(dialog.getWindow().getDecorView(), "  ");
		}
		System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int w = dm.widthPixels, h = dm.heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		decor.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			// The dialog gets nine tenths of the screen width and at most its height, then is
			// centred over a translucent dark wash. On a 480-pixel-wide screen it is 432 wide and
			// sits 24 pixels in from each side.
			d.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
			canvas.drawColor(0x99000000);
			canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		// The buildDir system property picks the output folder; without it, target under the
		// working directory is used.
		File dir = new File(System.getProperty("buildDir", "target"));
		dir.mkdirs();
		File png = new File(dir, "start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	static void texts(View view, String indent) {
		// A view that is not visible is skipped along with its whole subtree, so texts on hidden
		// panels or tabs are not printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), indent);
		}
	}
}
