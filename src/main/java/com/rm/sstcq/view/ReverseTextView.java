/*
 * Text view that draws its text flipped left to right while setMirror(true) is in effect; it
 * starts unmirrored.
 */
package com.rm.sstcq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReverseTextView extends TextView {
	private boolean mirror = false;

    public ReverseTextView(Context context) {
        this(context, null);
    }

    public ReverseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
    public void onDraw(Canvas canvas) {
    	if(mirror){
    		// save and restore keep the flip from leaking into drawing done after this view.
    		canvas.save();
     	   canvas.scale(-1f, 1f, getWidth()/2, getHeight()/2);
     	   super.onDraw(canvas);
     	   canvas.restore();
    	}else{
    		super.onDraw(canvas);
    	}
    }
    
    public void setMirror(boolean mirrorOpen){
    	mirror = mirrorOpen;
    	invalidate();
    }
}
