/*
 * Draws a round color swatch button: a filled circle in a background color with that color's name
 * centered in its matching font color, plus optional outer rings. The constructor fixes the index
 * into the Settings arrays. onLayout recenters the circle, and setClicked toggles the red ring;
 * both force a redraw.
 */
package com.rm.sstcq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.rm.sstcq.Settings;

public class ColorCircleButton extends ImageButton{
	private Paint fillPaint;
	private Paint textPaint;
	private boolean clicked;
	/**
	 * Field initializers run after super(context), so getResources() already works here; the
	 * radius is 16sp, two more than the 14sp label.
	 */
	private float radius = spToPx(14+2);
	private float centerX = radius;
	private float centerY = radius;
	private int colorIndex;
	
	public ColorCircleButton(Context context, int colorIndex) {
		super(context);
		this.colorIndex = colorIndex;
		fillPaint = new Paint();
		textPaint = new Paint();
		textPaint.setTextSize(spToPx(14));
		textPaint.setColor(Settings.FONT_COLORS[colorIndex]);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	private int spToPx(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 外框
		if(clicked){
			fillPaint.setColor(Color.RED);
			fillPaint.setAntiAlias(true);
			// Rings are drawn before the fill, so only the part beyond radius shows: 1dp red when
			// clicked, 2dp blue when focused; the wider blue ring is drawn later and hides the red
			// one.
			canvas.drawCircle(centerX, centerY, radius+dpToPx(1), fillPaint);
		}
		if(isFocused()){
			fillPaint.setColor(0xff6495ed);
			fillPaint.setAntiAlias(true);
			canvas.drawCircle(centerX, centerY, radius+dpToPx(2), fillPaint);
		}
		if(colorIndex == 1){
			fillPaint.setColor(Settings.FONT_COLORS[colorIndex]);
			fillPaint.setAntiAlias(true);
			// Index 1 gets an extra 1px edge in its font color.
			canvas.drawCircle(centerX, centerY, radius+1, fillPaint);
		}
		
		// 主题色
		fillPaint.setColor(Settings.BG_COLORS[colorIndex]);
		fillPaint.setAntiAlias(true);
		canvas.drawCircle(centerX, centerY, radius, fillPaint);
		
		// draw text
		Paint.FontMetrics fm =  textPaint.getFontMetrics();
		// Half the font's full height is added to centerY to place the baseline; e.g. top -20 and
		// bottom 6 give an offset of 13.
		float textCenterVoffset = (fm.bottom - fm.top) / 2;
		String text = getResources().getString(Settings.BG_NAME_RES[colorIndex]);
		canvas.drawText(text, centerX, centerY+textCenterVoffset, textPaint);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		this.centerX = (r-l) / 2;
		this.centerY = (b-t) / 2;
		invalidate();
	}
	
	public void setClicked(boolean val) {
		clicked = val;
		invalidate();
	}
}
