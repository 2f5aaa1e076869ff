/*
 * Full-screen splash that keeps the screen on and shows a remote image through Universal Image
 * Loader. It swaps to a second image after 2 s, and at 4 s it opens MainActivity and finishes.
 * Delayed messages on DelayHandler drive both steps.
 */
package com.rm.sstcq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SplashActivity extends AppCompatActivity {
	private ImageLoader imageLoader;
	private ImageView splashImage;
	/**
	 * Created in onCreate on the main thread, so its no-argument constructor binds it to the main
	 * looper.
	 */
	private DelayHandler delayHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_splash);
		splashImage = (ImageView) findViewById(R.id.splashimageView);
		delayHandler = new DelayHandler();
		loadSplashImage();
	}
	
	/**
	 * Drops the pending image swap and exit, so leaving before 4 s opens nothing.
	 */
	@Override
	protected void onDestroy() {
		delayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	private void loadSplashImage() {
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		// The global loader is initialized with defaults before displayImage is used.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		imageLoader
				.displayImage("http://cdn.example/2/splash_first.jpg",
						splashImage);
		// Message 1 swaps the image and message 2 leaves; both delays count from this call.
		delayHandler.sendEmptyMessageDelayed(1, 2000);
		delayHandler.sendEmptyMessageDelayed(2, 4000);
	}
	
	private class DelayHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					imageLoader
							.displayImage("http://cdn.example/2/splash_second.jpg",
									splashImage);
					break;
				case 2:
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					SplashActivity.this.startActivity(intent);
					// Finishing removes the splash from the back stack, so back from MainActivity
					// does not return here.
					finish();
					break;
			}
		}
	}
}
