/*
 * Settings panel shown in a dialog. It inflates its layout into itself and wires the font, speed,
 * color, mirror and cancel controls. On each change it first writes the new value to Settings and
 * then forwards it to the MenuChangeListener, if one is set. The cancel button dismisses the
 * dialog passed to the constructor.
 */
package com.rm.sstcq.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rm.sstcq.R;
import com.rm.sstcq.Settings;

public class SettingMenu extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SettingColorMenu.ColorListener{
	private ImageButton mirrorButton;
	private MenuChangeListener listener;
	private Dialog dialog;
	
	public SettingMenu(Context context, Dialog dialog) {
		super(context);
		this.dialog = dialog;
		initViews();
	}

	private void initViews(){
		// The controls looked up below come from this layout, so it must be inflated first.
		inflate(getContext(), R.layout.setting_menu, this);
		findViewById(R.id.font_decrease).setOnClickListener(this);
		findViewById(R.id.font_default).setOnClickListener(this);
		findViewById(R.id.font_large).setOnClickListener(this);
		SeekBar seeker = (SeekBar)findViewById(R.id.play_speed);
		seeker.setOnSeekBarChangeListener(this);
		seeker.setProgress(Settings.getPlaySpeed());
		SettingColorMenu colorMenu = (SettingColorMenu)findViewById(R.id.color_menu);
		colorMenu.setListener(this);
		mirrorButton = (ImageButton)findViewById(R.id.mirror_btn);
		mirrorButton.setOnClickListener(this);
		if(Settings.isTxtMirror()){
			mirrorButton.setImageResource(R.drawable.menu_mirror_icon_opened);
		}
		findViewById(R.id.cancel).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.font_decrease:
				int fontSize = Settings.getTextSize();
				// Font size steps by 1 and stays within 10..120; e.g. 11 becomes 10, and 10 stays
				// 10.
				fontSize = fontSize>10?fontSize-1:10;
				Settings.setTextSize(fontSize);
				if(listener != null){
					listener.onFontSizeChanged(fontSize);
				}
				break;
			case R.id.font_large:
				fontSize = Settings.getTextSize();
				fontSize = fontSize<120?fontSize+1:120;
				Settings.setTextSize(fontSize);
				if(listener != null){
					listener.onFontSizeChanged(fontSize);
				}
				break;
			case R.id.font_default:
				// Default resets the size to 50 whatever the current size is.
				fontSize = 50;
				Settings.setTextSize(fontSize);
				if(listener != null){
					listener.onFontSizeChanged(fontSize);
				}
				break;
			case R.id.mirror_btn:
				boolean mirrorOpen = Settings.isTxtMirror();
				// The old value is read first, so the stored flag, the icon and the listener's
				// argument all get its inverse.
				Settings.setTxtMirror(!mirrorOpen);
				if(!mirrorOpen){
					mirrorButton.setImageResource(R.drawable.menu_mirror_icon_opened);
				}else{
					mirrorButton.setImageResource(R.drawable.menu_mirror_icon_closed);
				}
				mirrorButton.setSelected( mirrorOpen );
				if(listener != null){
					listener.onMirrorChanged(!mirrorOpen);
				}
				break;
			case R.id.cancel:
				dialog.dismiss();
				break;
		}

	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 is raised to 1, so the stored and reported speed is at least 1.
		progress = progress==0?1:progress;
		Settings.setPlaySpeed(progress);
		if(listener != null){
			listener.onSpeedChanged(progress);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	public void setMenuChangeListener(MenuChangeListener listener){
		this.listener = listener;
	}
	public interface MenuChangeListener {
		public void onFontSizeChanged(int sizePt);
		public void onMirrorChanged(boolean mirrorOpen);
		public void onColorChanged(int colorIndex);
		public void onSpeedChanged(int speed);
	}
	@Override
	public void onColorSelected(int colorIndex) {
		// Stores the index before telling the listener, since SettingColorMenu itself does not
		// store it.
		Settings.setBgTxtColor(colorIndex);
		if(listener != null){
			listener.onColorChanged(colorIndex);
		}
	}
}
