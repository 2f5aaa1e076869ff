/*
 * Plays a ten-line scene in ScrollActivity and checks the player through what it shows. A watcher
 * on time_tv records each clock text together with the ScrollLayout's translationY at that moment.
 * The tests also check the play button's icon, drags and D-pad keys that move the text or change
 * the speed, and the settings menu, whose changes apply at once and stay in Settings for the next
 * player. Playback runs on Robolectric's main looper, so idling drives the clock, and clicks
 * queued with postDelayed land in the middle of playback.
 */
package com.rm.sstcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rm.sstcq.view.ScrollLayout;
import com.rm.teleprompter.data.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollActivityTest {
	/**
	 * Ten short lines: enough height to scroll, and short enough to reach the end within a few
	 * seconds at speed 8.
	 */
	private static final String TEXT = "one\ntwo\nthree\nfour\nfive\nsix\nseven\neight\nnine\nten";
	private ScrollActivity activity;
	private ScrollLayout layout;
	/** The clock's texts, and where the text stood at each. */
	private final List<String> clock = new ArrayList<>();
	private final List<Float> positions = new ArrayList<>();

	@Before
	public void defaults() {
		// Settings keeps the preferences of the first App of the run, so each test starts anew.
		Settings.setPlaySpeed(1);
		Settings.setTextSize(50);
		Settings.setBgTxtColor(0);
		Settings.setTxtMirror(false);
	}

	private void play(String text) {
		Item item = new Item();
		item.title = "Title";
		item.description = text;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollActivity.class);
		// The Item goes in as extra "model", the same way the list passes it.
		activity = Robolectric.buildActivity(ScrollActivity.class, intent.putExtra("model", item)).setup().get();
		layout = activity.findViewById(R.id.scroll_layout);
		((TextView) activity.findViewById(R.id.time_tv)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				clock.add(s.toString());
				// A negative translation means the text has moved up.
				positions.add(layout.getTranslationY());
			}
		});
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int playIcon() {
		// Tells which mipmap the play button shows by the resource its drawable was created from.
		return shadowOf(((ImageButton) activity.findViewById(R.id.play_btn)).getDrawable()).getCreatedFromResId();
	}

	private float positionAt(String time) {
		// Fails with the whole clock list if that time never showed; for a time that repeats, the
		// first position is used.
		assertTrue(clock + " has " + time, clock.contains(time));
		return positions.get(clock.indexOf(time));
	}

	@Test
	public void playScrollsWithTheClockUntilTheEndThenRestarts() {
		Settings.setPlaySpeed(8);
		play(TEXT);
		activity.findViewById(R.id.play_btn).performClick();
		// The icon turns to the stop image as soon as playback starts.
		assertEquals(R.mipmap.play_stop_icom, playIcon());
		List<Long> belowDraws = new ArrayList<>();
		layout.getViewTreeObserver().addOnPreDrawListener(() -> {
			// Records the time of each draw while the text sits below its start position.
			if (layout.getTranslationY() > 0) belowDraws.add(SystemClock.uptimeMillis());
			return true;
		});
		idle();
		// The text moves up as the clock counts: below zero at one second, and further up at two.
		assertTrue(positionAt("00:00:01") < 0);
		assertTrue(positionAt("00:00:02") < positionAt("00:00:01"));
		// By the end of the idle the text has reached its end, playback has stopped itself, and
		// the play icon is back.
		assertFalse(layout.isScrolling());
		assertEquals(R.mipmap.play_play_icon, playIcon());
		// The first two such draws are at least 500 ms apart, so the text is held below the view
		// before it moves.
		assertTrue("the text shows below for half a second, then slides in", belowDraws.get(1) - belowDraws.get(0) >= 500);

		clock.clear();
		// Queued first, so that 1.5 s after the restart a second click stops playback; the restart
		// must reset the clock to 00:00:00.
		new Handler(Looper.getMainLooper()).postDelayed(() -> activity.findViewById(R.id.play_btn).performClick(), 1500);
		activity.findViewById(R.id.play_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("the count restarts", "00:00:00", clock.get(0));
	}

	@Test
	public void tapOnTextTogglesPlaybackAndBackCloses() {
		play(TEXT);
		View text = activity.findViewById(R.id.scroll_view);
		// A down and an up only 5 px apart count as a tap on the text and start playback.
		touch(text, MotionEvent.ACTION_DOWN, 100);
		touch(text, MotionEvent.ACTION_UP, 105);
		assertTrue(layout.isScrolling());
		// A second tap 2.5 s in stops playback, so the last clock text is 00:00:02.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			touch(text, MotionEvent.ACTION_DOWN, 100);
			touch(text, MotionEvent.ACTION_UP, 100);
		}, 2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(layout.isScrolling());
		assertEquals(R.mipmap.play_play_icon, playIcon());
		assertEquals("00:00:02", clock.get(clock.size() - 1));
		float stopped = layout.getTranslationY();
		assertTrue(stopped < 0);
		// Three more seconds leave the text exactly where it stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(stopped, layout.getTranslationY(), 0);

		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/**
	 * A down, one move and an up: unmirrored, the text follows the finger by toY - fromY.
	 */
	private void drag(float fromY, float toY) {
		View text = activity.findViewById(R.id.scroll_view);
		touch(text, MotionEvent.ACTION_DOWN, fromY);
		touch(text, MotionEvent.ACTION_MOVE, toY);
		touch(text, MotionEvent.ACTION_UP, toY);
	}

	private void key(int keyCode, int action) {
		// Dispatching through the activity reaches its own key handling, as a real key press
		// would.
		activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	private void press(int keyCode) {
		key(keyCode, KeyEvent.ACTION_DOWN);
		key(keyCode, KeyEvent.ACTION_UP);
	}

	@Test
	public void dragAndDpadMoveTheText() {
		play(TEXT);
		// A drag up of 100 px moves the text to -100; a drag down of 40 px then brings it back to
		// -60.
		drag(300, 200);
		assertEquals(-100, layout.getTranslationY(), 0);
		drag(200, 240);
		assertEquals(-60, layout.getTranslationY(), 0);
		assertFalse("a drag is no tap", layout.isScrolling());

		// A D-pad page is the screen height less 55 px; a screen 800 px tall gives 745.
		int page = activity.getResources().getDisplayMetrics().heightPixels - 55;
		// DPAD_DOWN acts on key up, not on key down.
		key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
		assertEquals(-60, layout.getTranslationY(), 0);
		key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
		assertEquals(-60 - page, layout.getTranslationY(), 0);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(-60, layout.getTranslationY(), 0);

		// With mirroring on, directions reverse: a drag down moves the text up, and DPAD_UP pages
		// forward.
		Settings.setTxtMirror(true);
		drag(200, 300);
		assertEquals(-160, layout.getTranslationY(), 0);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(-160 - page, layout.getTranslationY(), 0);
	}

	@Test
	public void dragAndDpadStopAtTheTopAndTheEnd() {
		play(TEXT);
		drag(200, 300);
		// translationY never goes above 0, the top of the text.
		assertEquals("nothing above the top", 0, layout.getTranslationY(), 0);
		drag(300, 200);
		// From -100, a page up would pass 0, so it stops at 0.
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("a page up from near the top stops at it", 0, layout.getTranslationY(), 0);

		int height = layout.getScrollHeight();
		// Twenty pages are more than this text needs. The end lies between -height and one screen
		// height beyond it, and a further drag up does not move the text.
		for (int i = 0; i < 20; i++) {
			press(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		float end = layout.getTranslationY();
		assertTrue(end <= -height && end > -height - activity.getResources().getDisplayMetrics().heightPixels);
		drag(300, 100);
		assertEquals(end, layout.getTranslationY(), 0);

		Settings.setTxtMirror(true);
		drag(100, 300);
		assertEquals("mirrored, a drag down moves on past the end no more", end, layout.getTranslationY(), 0);
		drag(300, 290);
		// A mirrored drag up of 10 px moves the text back toward the start by 10.
		assertEquals(end + 10, layout.getTranslationY(), 0);
	}

	@Test
	public void dpadLeftAndRightChangeTheSpeedAtOnce() {
		play(TEXT);
		// Right acts on key down and adds 2 to the speed, so 1 becomes 3; a right followed by a
		// left returns to 3.
		key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
		assertEquals(3, Settings.getPlaySpeed());
		key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
		key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
		assertEquals(3, Settings.getPlaySpeed());
		new Handler(Looper.getMainLooper()).postDelayed(() -> activity.findViewById(R.id.play_btn).performClick(), 1500);
		// This click starts playback, and the click posted above stops it after 1.5 s at speed 3.
		activity.findViewById(R.id.play_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// at speed 1 the text moves about 16 px in a second, at 3 three times that
		assertTrue(positionAt("00:00:01") < -40);
	}

	@Test
	public void speedAndFontStayWithinTheirBounds() {
		play(TEXT);
		// Left at the minimum of 1 stays at 1; right from 48 reaches the maximum of 50, and a
		// further right keeps it there.
		key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
		assertEquals(1, Settings.getPlaySpeed());
		Settings.setPlaySpeed(48);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
		assertEquals(50, Settings.getPlaySpeed());
		key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
		assertEquals(50, Settings.getPlaySpeed());

		Dialog menu = openMenu(R.id.setting_menu);
		((SeekBar) menu.findViewById(R.id.play_speed)).setProgress(0);
		assertEquals(1, Settings.getPlaySpeed());
		// Clicking large at 120 and decrease at 10 leaves the size unchanged, so the size stays
		// between 10 and 120.
		Settings.setTextSize(120);
		menu.findViewById(R.id.font_large).performClick();
		assertEquals(120, Settings.getTextSize());
		Settings.setTextSize(10);
		menu.findViewById(R.id.font_decrease).performClick();
		assertEquals(10, Settings.getTextSize());
	}

	private Dialog openMenu(int button) {
		activity.findViewById(button).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The menu must show at once; the idle after it runs whatever showing it queued before the
		// test reads its views.
		assertTrue(menu.isShowing());
		idle();
		return menu;
	}

	private TextView text() {
		// Child 1 is the scene text; child 0 is the title.
		return (TextView) layout.getChildAt(1);
	}

	private static Bitmap draw(View view) {
		// Needs native graphics mode for the drawn pixels to be real.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int redPixels(View view) {
		Bitmap bitmap = draw(view);
		int red = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				// Counts strongly red pixels, with red above 200 and green and blue below 80; this
				// is how the marked colour circle is found.
				if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
					red++;
				}
			}
		}
		return red;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playerMenuAppliesEachChangeAtOnce() {
		play(TEXT);
		Dialog menu = openMenu(R.id.setting_menu);
		// Each font click changes the size by 1 and applies it to the text view at once: 50 goes
		// to 51, then two decreases give 49, and default restores 50.
		menu.findViewById(R.id.font_large).performClick();
		assertEquals(51, Settings.getTextSize());
		assertEquals(51, text().getTextSize(), 0);
		menu.findViewById(R.id.font_decrease).performClick();
		menu.findViewById(R.id.font_decrease).performClick();
		assertEquals(49, text().getTextSize(), 0);
		menu.findViewById(R.id.font_default).performClick();
		assertEquals(50, Settings.getTextSize());
		assertEquals(50, text().getTextSize(), 0);

		// The title as drawn before mirroring; mirroring must change these pixels, and turning it
		// off must restore them exactly.
		Bitmap plain = draw(layout.getChildAt(0));
		ImageButton mirror = menu.findViewById(R.id.mirror_btn);
		mirror.performClick();
		assertTrue(Settings.isTxtMirror());
		assertEquals(R.drawable.menu_mirror_icon_opened, shadowOf(mirror.getDrawable()).getCreatedFromResId());
		assertFalse("the title flips", plain.sameAs(draw(layout.getChildAt(0))));
		mirror.performClick();
		assertFalse(Settings.isTxtMirror());
		assertEquals(R.drawable.menu_mirror_icon_closed, shadowOf(mirror.getDrawable()).getCreatedFromResId());
		assertTrue(plain.sameAs(draw(layout.getChildAt(0))));

		ViewGroup circles = menu.findViewById(R.id.color_menu);
		// Before any choice, circle 0 carries the red mark, matching colour choice 0 set before
		// each test.
		assertTrue(redPixels(circles.getChildAt(0)) > 0);
		// Clicking circle 2 stores choice 2 and moves the mark to it alone; the text and
		// background take entry 2 of Settings' colour tables.
		circles.getChildAt(2).performClick();
		assertEquals(2, Settings.getBgTxtColor());
		for (int i = 0; i < circles.getChildCount(); i++) {
			assertEquals("circle " + i + " marked", i == 2, redPixels(circles.getChildAt(i)) > 0);
		}
		assertEquals(Settings.FONT_COLORS[2], text().getCurrentTextColor());
		assertEquals(Settings.BG_COLORS[2], ((ColorDrawable) activity.findViewById(R.id.Scroll_RelativeLayout).getBackground()).getColor());

		((SeekBar) menu.findViewById(R.id.play_speed)).setProgress(20);
		assertEquals(20, Settings.getPlaySpeed());
		menu.findViewById(R.id.cancel).performClick();
		assertFalse(menu.isShowing());

		// In the player the menu key opens a fresh menu on key down; its key up must not open a
		// second one.
		key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_DOWN);
		Dialog byKey = ShadowDialog.getLatestDialog();
		assertNotSame(menu, byKey);
		assertTrue(byKey.isShowing());
		key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_UP);
		assertSame("no second menu over the first", byKey, ShadowDialog.getLatestDialog());
	}

	@Test
	public void listMenuChangesAreReadByTheNextPlayer() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MainActivityTest.waitForTitles(main, "Demo scene");
		// The same menu in the list screen; its changes are saved through Settings and read by a
		// player built afterwards.
		main.findViewById(R.id.setting_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.font_large).performClick();
		menu.findViewById(R.id.mirror_btn).performClick();
		((ViewGroup) menu.findViewById(R.id.color_menu)).getChildAt(1).performClick();
		menu.findViewById(R.id.cancel).performClick();
		assertFalse(menu.isShowing());
		// In MainActivity a menu key up alone opens a fresh menu.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertNotSame(menu, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		play(TEXT);
		assertEquals(51, text().getTextSize(), 0);
		assertEquals(Settings.FONT_COLORS[1], text().getCurrentTextColor());
		// Colour choice 1 gives a white background.
		assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.Scroll_RelativeLayout).getBackground()).getColor());
		drag(200, 300);
		// Mirroring chosen in the list also holds in the player, so a 100 px drag down moves the
		// text up by 100.
		assertEquals("mirrored, a drag down moves the text up", -100, layout.getTranslationY(), 0);
	}
}
