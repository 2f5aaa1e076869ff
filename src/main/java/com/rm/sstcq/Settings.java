/*
 * Gives static access to a private preferences file holding the color index, play speed, text size
 * and mirror flag. Setters commit synchronously, and getters default to index 0, speed 1, size 50
 * and no mirroring. BG_COLORS, FONT_COLORS and BG_NAME_RES have five entries each, aligned by the
 * stored color index.
 */
package com.rm.sstcq;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	public static final int[] BG_COLORS = { 0xFF000000, 0xFFFFFFFF,
			0xFFC5ECCD, 0xFFFFEDF3, 0xFFC8E4F0 };

	public static final int[] FONT_COLORS = { 0xFFFFFFFF, 0xFF000000,
			0xFF4A8A2A, 0xFFD44266, 0xFF1C88D1 };

	public static final int[] BG_NAME_RES = { R.string.settings_bg_black,
			R.string.settings_bg_white, R.string.settings_bg_green,
			R.string.settings_bg_pink, R.string.settings_bg_blue };
	
	/**
	 * Created when the class loads, so App.getInstance() must already be available then.
	 */
	private static SharedPreferences prefs = App.getInstance().getSharedPreferences(
			"_sstcq", Context.MODE_PRIVATE);
	
	public static void setBgTxtColor(int color){
		prefs.edit().putInt("bg_txt_color", color).commit();
	}
	
	public static void setPlaySpeed(int speed){
		prefs.edit().putInt("play_speed", speed).commit();
	}
	
	public static void setTextSize(int size){
		prefs.edit().putInt("text_size", size).commit();
	}
	
	public static int getTextSize(){
		return prefs.getInt("text_size", 50);
	}
	
	public static int getBgTxtColor(){
		return prefs.getInt("bg_txt_color", 0);
	}

	public static boolean isTxtMirror() {
		return prefs.getBoolean("txt_mirror", false);
	}

	public static int getPlaySpeed() {
		return prefs.getInt("play_speed", 1);
	}

	public static void setTxtMirror(boolean flip) {
		prefs.edit().putBoolean("txt_mirror", flip).commit();
	}
}
