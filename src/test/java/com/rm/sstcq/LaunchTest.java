/*
 * Runs the splash flow under Robolectric with native graphics, so decoded images have real pixels.
 * The launcher intent must name SplashActivity, the first image must show before the second, and
 * two seconds later MainActivity starts and the splash finishes. A back press partway through must
 * start nothing. Each test serves the image files over local HTTP and stops the server in finally,
 * so a failed assertion still frees it.
 */
package com.rm.sstcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import cdn.CdnServer;

/** Starts the app from its launcher, with the CDN stand-in serving the splash images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	/** The images load on the loader's threads: idles the main looper until the view shows another. */
	private static Drawable waitForImage(ImageView view, Drawable old) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about ten seconds of real time, because the image arrives
		// from other threads; each idle lets posted results reach the view.
		for (int i = 0; i < 400 && view.getDrawable() == old; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// On a timeout the first wait fails here with no image; a later wait returns the old
		// image, and the caller's colour check fails instead.
		assertNotNull(view.getDrawable());
		return view.getDrawable();
	}

	/** The placeholders are one solid shape each, in the middle: orange first, then teal. */
	private static void assertCentre(int rgb, Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Each channel may be off by at most 11: for 0xE65100, red must lie in 219..241 around
		// 0xE6, which is 230.
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(rgb)) < 12
				&& Math.abs(Color.green(pixel) - Color.green(rgb)) < 12
				&& Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 12);
	}

	@Test
	public void launcherShowsBothSplashImagesThenTheSceneList() throws Exception {
		HttpServer cdn = CdnServer.start(new File("stubs/cdn/files"));
		try {
			// By the time Robolectric hands out the application, App.onCreate has run and set the
			// instance.
			assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
			Intent launch = App.getInstance().getPackageManager().getLaunchIntentForPackage("com.rm.sstcq");
			assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
			ImageView view = splash.findViewById(R.id.splashimageView);

			Drawable first = waitForImage(view, null);
			assertCentre(0xE65100, first);
			// This advances virtual time only; the second image must replace the first after it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertCentre(0x00695C, waitForImage(view, first));

			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Robolectric records started activities without launching them.
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());
		} finally {
			cdn.stop(0);
		}
	}

	@Test
	public void backDuringTheSplashOpensNothing() throws Exception {
		HttpServer cdn = CdnServer.start(new File("stubs/cdn/files"));
		try {
			// No launch intent here; setup alone runs create, start and resume.
			ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			controller.get().onBackPressed();
			// After back and a full teardown, four seconds of virtual time run any delayed step
			// still queued, and none of them may start another screen.
			controller.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertNull(shadowOf(controller.get()).getNextStartedActivity());
		} finally {
			cdn.stop(0);
		}
	}
}
