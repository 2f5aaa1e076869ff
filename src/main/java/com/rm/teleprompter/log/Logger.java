/*
 * Static wrappers over android.util.Log that prefix each message with three backticks and log
 * nothing while enabled is false.
 */
package com.rm.teleprompter.log;

import android.util.Log;

public class Logger {
	public static boolean enabled = true;

	public static void debug(String tag, String msg) {
		if(enabled){
	        Log.d(tag, "```" + msg);
		}
    }
	
	public static void info(String tag, String msg) {
		if(enabled){
			Log.i(tag, "```" + msg);
		}
    }
}
