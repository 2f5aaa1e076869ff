/*
 * Scroll view that can draw its content turned 180 degrees; the initial choice is read from
 * Settings and can be changed through setMirror.
 */
package com.rm.sstcq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.rm.sstcq.Settings;

public class MyScrollView extends ScrollView {
	private boolean mirror = Settings.isTxtMirror();
    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if(mirror){
    		 // Scaling by -1 on both axes around the center flips the content horizontally and
    		 // vertically at once.
    		 canvas.scale(-1f, -1f, getWidth()/2, getHeight()/2);
    	}
    	super.onDraw(canvas);
    }

    @Override
    public boolean canScrollVertically(int direction) {
    	// Reports itself as scrollable in both directions whatever the content size.
    	return true;
    }
    
    public void setMirror(boolean mirrorOpen){
    	mirror = mirrorOpen;
    	invalidate();
    }
}
