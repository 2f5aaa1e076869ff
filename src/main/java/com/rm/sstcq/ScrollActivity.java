/*
 * Plays one scene as a teleprompter: the Item passed under "model" is shown in a ScrollLayout that
 * scrolls on its own once started. The user can also drag or page the text, which changes the
 * layout's translationY. The play button and a tap on the scroll view toggle scrolling together
 * with a self-rescheduling timer that counts seconds. D-pad keys change speed or page, and
 * SettingMenu's MenuChangeListener callbacks push color, size, speed and mirror changes into the
 * views; mirroring reverses drag and paging directions.
 */
package com.rm.sstcq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rm.teleprompter.data.Item;
import com.rm.teleprompter.log.Logger;
import com.rm.sstcq.view.MyScrollView;
import com.rm.sstcq.view.ScrollLayout;
import com.rm.sstcq.view.SettingMenu;

public class ScrollActivity extends Activity implements OnClickListener, SettingMenu.MenuChangeListener, OnTouchListener {
	private ImageButton playButton;
	private ScrollLayout scrollLayout;
	private TextView timeView;
	private MyScrollView scrollView;

	private RelativeLayout bottomLayout;
	private RelativeLayout contentLayout;
	
	private Dialog menuDialog;
	
	private float lastTouchY;
	private float downY;
	/**
	 * Distance in pixels for one D-pad page, set in onCreate.
	 */
	private int scrollStep;
	/**
	 * Counts timer ticks; stopping keeps it so the count resumes on play, and only ScrollLayout's
	 * onFinished resets it to 0.
	 */
	private int elapsedSeconds;
	
	/**
	 * Each tick shows the current count, then increments it and reschedules itself. The first tick
	 * after start shows 00:00:00 and the next, about 990 ms later, shows 00:00:01. Removing
	 * message 1000 ends the loop.
	 */
	private Handler timerHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			updateTimeText();
			elapsedSeconds++;
			timerHandler.sendEmptyMessageDelayed(1000,990);
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.info("Test", "----keycode:" + event.getKeyCode());
		int currentSpeed = 0;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				currentSpeed = Settings.getPlaySpeed();
				// Left lowers speed by 2 only from 3 upward, so 3 becomes 1 and 2 or less is left
				// as is; right adds 2 while speed is at most 48, so it stays at or below 50.
				// Unlike up and down, these branches act on each dispatched event of the key, not
				// only its release.
				if(currentSpeed >= 3) {
					currentSpeed = currentSpeed - 2;
					Settings.setPlaySpeed(currentSpeed);
					onSpeedChanged(currentSpeed);
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				currentSpeed = Settings.getPlaySpeed();
				if(currentSpeed <= 48){
					currentSpeed = currentSpeed + 2;
					Settings.setPlaySpeed(currentSpeed);
					onSpeedChanged(currentSpeed);
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				// Only the key release pages the text, so one press moves one step.
				if(event.getAction() == KeyEvent.ACTION_UP){
					scrollText(false);
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(event.getAction() == KeyEvent.ACTION_UP){
					scrollText(true);
				}
				return true;
			case KeyEvent.KEYCODE_MENU:
				if(menuDialog == null || !menuDialog.isShowing())
					showMenu();
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		scrollLayout.stopScrolling();
		timerHandler.removeMessages(1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.scroll_view:
			case R.id.play_btn:
				Logger.info("Test", "---- onClick ----");
				// Scroll-view clicks and the play button share this toggle; the icon is switched
				// to match the new state.
				if (scrollLayout.isScrolling()) {
					scrollLayout.stopScrolling();
					timerHandler.removeMessages(1000);
					playButton.setImageResource(R.mipmap.play_play_icon);
				} else {
					scrollLayout.startScrolling();
					timerHandler.sendEmptyMessage(1000);
					playButton.setImageResource(R.mipmap.play_stop_icom);
				}
				break;
			case R.id.setting_menu:
				showMenu();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scroll_layout);
		scrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);

		timeView = (TextView) findViewById(R.id.time_tv);
		playButton = (ImageButton) findViewById(R.id.play_btn);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.setting_menu).setOnClickListener(this);
		playButton.setOnClickListener(this);

		
		scrollView = (MyScrollView) findViewById(R.id.scroll_view);
		// The stored color index picks the background; it must be in 0 to 4, the size of
		// BG_COLORS.
		int color = Settings.BG_COLORS[Settings.getBgTxtColor()];
		scrollView.setOnClickListener(this);
		scrollView.setOnTouchListener(this);
		contentLayout = (RelativeLayout) findViewById(R.id.Scroll_RelativeLayout);
		scrollLayout.setPlayListener(new ScrollLayout.PlayListener() {
			@Override
			public void onFinished() {
				// When the text finishes scrolling, the timer stops, the icon returns to play and
				// the count restarts from zero.
				timerHandler.removeMessages(1000);
				playButton.setImageResource(R.mipmap.play_play_icon);
				elapsedSeconds = 0;
			}
		});
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setBackgroundColor(color);
		contentLayout.setBackgroundColor(color);
		applyTheme(Settings.getBgTxtColor());
		updateTimeText();
		Intent intent = getIntent();
		if(intent.hasExtra("model")){
			Item item = (Item) intent.getSerializableExtra("model");
			scrollLayout.setTexts(item.title ,item.description);
		}
		// Example: on a 1920 px tall screen at density 3, 55 dp is 165 px, so each page moves 1755
		// px.
		scrollStep = getResources().getDisplayMetrics().heightPixels - dpToPx(55);
		scrollLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Logger.debug("Test", "----mLayout keyCode----:" + keyCode);
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("Test", "----onResume----");
		scrollView.setFocusable(true);
		scrollView.requestFocus();
		hideSystemUi();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean mirror = Settings.isTxtMirror();
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float translationY = scrollLayout.getTranslationY();
				float y = event.getY();
				int layoutHeight = scrollLayout.getMeasuredHeight();
				float distance = 0.0f;
				// With mirroring on, the finger's movement is inverted before being applied.
				if (mirror) {
					distance = lastTouchY - y;
				} else {
					distance = y - lastTouchY;
				}
				Logger.info("Layout", "---touch-tY:" + translationY
						+ "---eventY:" + y + "---track:" + distance);
				// Dragging down is ignored at the top (translationY 0), and dragging up is ignored
				// once the text has moved by its full measured height. lastTouchY is not updated
				// here, so the next move is measured from the older point.
				if ((distance > 0 && translationY == 0.0f)
						|| (distance < 0 && Math.abs(translationY) >= layoutHeight)) {
					return true;
				}
				// A downward drag that would end within 30 px of the top, or past it, snaps exactly to 0.
				if (distance > 0 && translationY < 30
						&& translationY + distance > -30) {
					scrollLayout.setTranslationY(0);
					return true;
				}
				translationY = translationY + distance;
				scrollLayout.setTranslationY(translationY);
				lastTouchY = y;
				return true;
			case MotionEvent.ACTION_DOWN:
				// downY is kept separately because lastTouchY follows the drag, while the tap
				// check needs the press point.
				lastTouchY = event.getY();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// a short tap toggles playback
				if(Math.abs(event.getY() - downY) < 20){
					scrollView.performClick();
				}
				return false;
		}
		return false;
	}
	
	/**
	 * Pages by scrollStep with the same bounds and snapping as onTouch, but the lower bound uses
	 * getScrollHeight. Example with scrollStep 1755: down from 0 gives -1755, up from -1755 lands
	 * at 0 and is snapped, and up at 0 is ignored.
	 */
	private void scrollText(boolean down){
		boolean mirror = Settings.isTxtMirror();
		float translationY = scrollLayout.getTranslationY();
		int layoutHeight = scrollLayout.getScrollHeight();
		int distance = 0;
		if(down){
			distance = -scrollStep;
		}else{
			distance = scrollStep;
		}
		if(mirror){
			distance = -distance;
		}
		if ((distance > 0 && translationY == 0.0f)
				|| (distance < 0 && Math.abs(translationY) >= layoutHeight)) {
			return;
		}
		if (distance > 0 && translationY < 30
				&& translationY + distance > -30) {
			scrollLayout.setTranslationY(0);
			return;
		}
		translationY = translationY + distance;
		scrollLayout.setTranslationY(translationY);
	}

	private void showMenu() {
		// Each call builds a new dialog and stores it, so dispatchKeyEvent checks the latest one.
		menuDialog = new Dialog(this, R.style.MenuDialog);
		SettingMenu menu = new SettingMenu(this, menuDialog);
		menu.setMenuChangeListener(this);
		menuDialog.setContentView(menu);
		Window dialogWindow = menuDialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		menu.measure(0, 0);
		lp.x = 0;
		lp.y = 0;
		// The menu is pinned to the left edge as a square whose side is the screen height.
		lp.width = getResources().getDisplayMetrics().heightPixels;
		lp.height = getResources().getDisplayMetrics().heightPixels;
		lp.alpha = 9.0f;
		dialogWindow.setAttributes(lp);
		menuDialog.show();
		menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				Logger.debug("Menu", "----dialog keycode:" + keyCode);
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					menuDialog.dismiss();
					closeOptionsMenu();
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Sets the time color and button icons, choosing the play icon from whether the layout is
	 * scrolling.
	 */
	private void applyTheme(int colorIndex){
		timeView.setTextColor(0xFFF8F8F8);
		((ImageButton)findViewById(R.id.back_btn)).setImageResource(R.mipmap.back_blue);
		((ImageButton)findViewById(R.id.setting_menu)).setImageResource(R.mipmap.main_file_blue);
		if (scrollLayout.isScrolling()) {
			playButton.setImageResource(R.mipmap.play_stop_icom);
		} else {
			playButton.setImageResource(R.mipmap.play_play_icon);
		}
	}

	@SuppressLint("InlinedApi")
	protected void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	@Override
	public void onColorChanged(int index) {
		// Applies the chosen background index to each layer of the screen and passes it to
		// ScrollLayout for the text; the index must be in 0 to 4.
		int color = Settings.BG_COLORS[index];
		
		contentLayout.setBackgroundColor(color);
		scrollView.setBackgroundColor(color);
		bottomLayout.setBackgroundColor(color);
		scrollLayout.setBGFontColor(index);
		applyTheme(index);
	}

	@Override
	public void onFontSizeChanged(int size) {
		scrollLayout.setTextSize(size);
	}

	@Override
	public void onSpeedChanged(int speed) {
		scrollLayout.setSpeed(speed);
	}

	@Override
	public void onMirrorChanged(boolean mirror) {
		scrollView.setMirror(mirror);
		scrollLayout.setMirror(mirror);
	}
	
	private void updateTimeText(){
		// Example: 3725 s gives 1 h, 62 % 60 = 2 min and 5 s, shown as 01:02:05; hours are not
		// wrapped, so 100 h shows as 100.
		int total = elapsedSeconds;
		int seconds = total%60;
		int minutes = (total/60)%60;
		int hours = total/3600;
		String timeStr = String.format("%02d:%02d:%02d", hours,minutes,seconds);
		timeView.setText(timeStr);
	}
}
