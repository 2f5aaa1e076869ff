/*
 * Row of color buttons, one per Settings.BG_COLORS entry, acting as a single-choice picker. Each
 * button's tag holds its index. A click marks only that button as clicked and reports the index to
 * the ColorListener, which is left to store it.
 */
package com.rm.sstcq.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.rm.sstcq.Settings;
import com.rm.teleprompter.log.Logger;

public class SettingColorMenu extends LinearLayout implements View.OnClickListener{
	private ColorListener listener;
	
	public SettingColorMenu(Context context) {
		this(context, null);
	}

	public SettingColorMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingColorMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addColorButtons();
	}

	private void addColorButtons() {
		int count = Settings.BG_COLORS.length;
		// The stored choice starts out marked.
		int clickedIndex = Settings.getBgTxtColor();
		for(int i=0; i<count; i++){
			ColorCircleButton button = new ColorCircleButton(getContext(), i);
			LinearLayout.LayoutParams params = new LayoutParams(dpToPx(40), dpToPx(40));
			// Weight 1 spreads the 40dp buttons evenly across the row.
			params.weight = 1;
			params.gravity = Gravity.CENTER;
			button.setBackgroundColor(Color.WHITE);
			button.setLayoutParams(params);
			button.setTag(Integer.valueOf(i));
			button.setOnClickListener(this);
			if(i == clickedIndex){
				button.setClicked(true);
			}
			addView(button);
		}
	}

	@Override
	public void onClick(View v) {
		Logger.info("SettingColorMenu", "----onclick----"+v.getTag());
		int colorIndex = ((Integer)v.getTag()).intValue();
		int count = getChildCount();
		for(int i=0; i<count; i++){
			// Every child is cast, so the row must hold only these buttons, in index order, for i
			// to match the tag.
			ColorCircleButton button = (ColorCircleButton)getChildAt(i);
			if(colorIndex == i){
				button.setClicked(true);
			}else{
				button.setClicked(false);
			}
		}
		// The listener is told even when the color already chosen is clicked again.
		if(listener != null){
			listener.onColorSelected(colorIndex);
		}
	}

	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setListener(ColorListener listener) {
		this.listener = listener;
	}


	public interface ColorListener {
		public void onColorSelected(int colorIndex);
	}
}
