/*
 * Vertical layout holding a single-line title and a wrapping body text that scroll upward like a
 * teleprompter. startScrolling posts message 1000 to a main-thread handler. Each message moves the
 * layout up one step and re-posts itself until the layout has traveled its own height. Then it
 * calls the PlayListener and slides the text back in from below. Text size, color and mirror state
 * come from Settings at construction and can be changed later through the setters.
 */
package com.rm.sstcq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.rm.sstcq.Settings;
import com.rm.teleprompter.log.Logger;

public class ScrollLayout extends LinearLayout {
	
	private int scrollHeight;
	private Context context;
	
	private ReverseTextView titleView;
	private ReverseTextView subtitleView;
	private boolean mirror;//文字是否镜像
	private boolean scrolling;//是否正在滚动
	private PlayListener playListener;
	private float speed = Settings.getPlaySpeed();
	
	/**
	 * Bound to the main looper, so the scroll steps and the setters all run on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1000:
					float translationY = getTranslationY();
					
					Logger.debug("Test", "----Y:"+getY()); 
					Logger.debug("Test", "----ty:"+translationY+"---layoutH:"+scrollHeight); 
					
					// scrollHeight is 0 until onLayout runs, so a start before layout finishes at
					// once.
					if(Math.abs(translationY) < scrollHeight){
						// Each step moves up by speed/4 px and re-posts with no delay; e.g. speed
						// 8 gives 2px, so a 1000px-high layout takes 500 steps.
						setTranslationY(translationY - speed/4);
						handler.sendEmptyMessage(1000);
					}else{
						scrolling = false;
						if(playListener != null){
							playListener.onFinished();
						}
						// Jumps to +height, below its resting place, then after 500 ms animates back
						// to 0 so the text slides in from the bottom.
						setTranslationY(scrollHeight);
						animate().translationY(0).setStartDelay(500).setDuration(300).start();
					}
					break;
			}
			
		}
	};
	
	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Read before initLayout because createTextViews passes it to both children.
		mirror = Settings.isTxtMirror();
		initLayout();
	}
	
	private void createTextViews(){

		int textSize = Settings.getTextSize();
		int color = Settings.FONT_COLORS[Settings.getBgTxtColor()];
		
		titleView = new ReverseTextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = dpToPx(45);
		params.rightMargin = dpToPx(45);
		params.topMargin = dpToPx(40);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER);
		titleView.setLayoutParams(params);
		titleView.setTextColor(color);
		// TextView.setTextSize takes sp; the title is always 4 larger than the body.
		titleView.setTextSize(textSize+4);
		titleView.setMirror(mirror);
		addView(titleView);
		
		subtitleView = new ReverseTextView(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = dpToPx(32);
		params.rightMargin = dpToPx(32);
		params.topMargin = dpToPx(16);
		subtitleView.setGravity(Gravity.LEFT);
		subtitleView.setTextColor(color);
		subtitleView.setTextSize(textSize);
		subtitleView.setLayoutParams(params);
		subtitleView.setMirror(mirror);
		addView(subtitleView);
	}
	
	private void initLayout(){
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		setOrientation(LinearLayout.VERTICAL);
		createTextViews();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	public int getScrollHeight() {
		return scrollHeight;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The full laid-out height is the distance a scroll must travel before it finishes.
		scrollHeight = b-t;
	}
	
	public void setBGFontColor(int colorIndex){
		Logger.info("Layout", "---color:"+colorIndex);
		// colorIndex must be a valid FONT_COLORS index.
		titleView.setTextColor(Settings.FONT_COLORS[colorIndex]);
		subtitleView.setTextColor(Settings.FONT_COLORS[colorIndex]);
	}
	
	public void setMirror(boolean mirrorOpen){
		titleView.setMirror(mirrorOpen);
		subtitleView.setMirror(mirrorOpen);
		mirror = mirrorOpen;
		invalidate();
	}
	
	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}
	
	/**
	 * Takes effect on the next step, even during a scroll.
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public void setTextSize(int sizePt){
		titleView.setTextSize(sizePt+4);
		subtitleView.setTextSize(sizePt);
	}
	
	public void startScrolling(){
		scrolling = true;
		handler.sendEmptyMessage(1000);
	}
	
	public void stopScrolling(){
		scrolling = false;
		// Removing pending messages halts the loop but keeps the current translation, so a later
		// start resumes from that point.
		handler.removeMessages(1000);
	}
	
	public void setTexts(String title, String subtitle){
		titleView.setText(title);
		subtitleView.setText(subtitle);
	}
	
	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	public boolean isScrolling(){
		return scrolling;
	}
	
	public interface PlayListener {
		public void onFinished();
	}
}
