/*
 * Shows the stored scenes in a list, filters them as the user types, and opens the compose or
 * playback screen for a row. Every load or search runs ItemDao on a new thread. It posts its list
 * to refreshHandler on the main looper, tagged with an incremented loadCount, and the handler
 * refills the shared scenes list only while that tag is still current. onResume reloads each time,
 * so changes made in other screens show on return. Row buttons reach onEdit, onDelete and onPlay
 * through SceneAdapter, with positions that index scenes.
 */
package com.rm.sstcq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rm.teleprompter.data.Item;
import com.rm.teleprompter.data.ItemDao;
import com.rm.teleprompter.log.Logger;
import com.rm.sstcq.view.SettingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the header buttons, the item listener for the list and the
 * action listener for row buttons.
 */
public class MainActivity extends Activity implements OnClickListener,
		OnItemClickListener, SceneAdapter.ItemActionListener {
	private ListView listView;
	private ImageView settingButton;
	private SceneAdapter adapter;
	private ItemDao sceneStore;
	/**
	 * The adapter holds this same list instance, so refreshHandler refills it in place with
	 * clear/addAll. Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Item> scenes = new ArrayList<Item>();
	/** Counts the loads started, so a load's result is shown only if no later load has begun. */
	private int loadCount;
	/**
	 * Bound to the main looper, so the list is refilled and the adapter refreshed on the UI thread
	 * even though the loaders post from worker threads. The message code is not inspected: arg1 is
	 * the load's count and obj its list.
	 */
	Handler refreshHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example: if typing "a" then "ab" starts loads 2 and 3, then whichever order they
			// finish in, the message tagged 2 no longer equals loadCount and is dropped.
			if(msg.arg1 != loadCount) return;
			scenes.clear();
			// The cast is unchecked; obj is the ArrayList built by ItemDao.getAll or search in
			// loadScenes or searchScenes, the only senders.
			scenes.addAll((List<Item>) msg.obj);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_menu:
				showMenu();
				break;
			case R.id.title_add:
			case R.id.create_btn:
				Intent composeIntent = new Intent(MainActivity.this,
						ComposeActivity.class);
				composeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(composeIntent);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView; Android rejects window features requested after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.listview);
		settingButton = (ImageView) findViewById(R.id.setting_menu);
		
		adapter = new SceneAdapter(this);
		// The adapter reads this very list, which starts empty and is filled later by
		// refreshHandler.
		adapter.setScenes(scenes);
		listView.setAdapter(adapter);
		settingButton.setOnClickListener(this);
		findViewById(R.id.create_btn).setOnClickListener(this);
		findViewById(R.id.title_add).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter.setActionListener(this);
		// The store must exist before onResume, whose first loadScenes uses it from a worker
		// thread.
		sceneStore = new ItemDao(this);
		// checkFirstLaunch commits its flag before returning true, so this demo item is inserted
		// at most once for the app's saved preferences.
		if(checkFirstLaunch()){
			Item item = new Item();
			item.title = "Demo scene";
			item.description = "Demo scene,Virtual scene, for demonstration only!";
			sceneStore.insert(item);
		}
		EditText searchView = (EditText) findViewById(R.id.search_view);
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.info("Main", "---text changed:"+s);
				// Each keystroke starts a new load; clearing the text returns to the full list
				// rather than searching for an empty string.
				if(TextUtils.isEmpty(s)){
					loadScenes();
				}else{
					searchScenes(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent playIntent = new Intent(MainActivity.this,
				ScrollActivity.class);
		playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The clicked position finds the right item because the adapter and this activity share
		// one scenes list.
		playIntent.putExtra("model",scenes.get(position));
		startActivity(playIntent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.debug("Activity", "----dialog keycode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Reloading here, not only in onCreate, picks up scenes added or edited in ComposeActivity
	 * when it returns.
	 */
	protected void onResume() {
		super.onResume();
		loadScenes();
	}
	
	private void loadScenes(){
		// Incremented on the main thread before the worker starts; the captured value travels in
		// arg1 so refreshHandler can discard stale results.
		final int count = ++loadCount;
		new Thread(new Runnable() {
			public void run() {
				ArrayList<Item> list = sceneStore.getAll();
				refreshHandler.obtainMessage(1000, count, 0, list).sendToTarget();
			}
		}).start();
	}
	
	private void showMenu() {
		// A fresh dialog is built on each call; the back key dismisses it through the listener set
		// after show.
		final Dialog dialog = new Dialog(this, R.style.MenuDialog);
		SettingMenu menu = new SettingMenu(this, dialog);
		dialog.setContentView(menu);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		menu.measure(0, 0);
		lp.x = 0;
		lp.y = 0;
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.height = getResources().getDisplayMetrics().widthPixels;
		lp.alpha = 9.0f;
		dialogWindow.setAttributes(lp);
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				Logger.debug("Menu", "----dialog keycode:" + keyCode);
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					closeOptionsMenu();
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	/**
	 * Returns true only when the "First" flag is absent or false, and then commits it
	 * synchronously with commit(), so every later call returns false.
	 */
	private Boolean checkFirstLaunch(){
		SharedPreferences prefs = getSharedPreferences("FirstTime", MODE_PRIVATE);
		if(prefs.getBoolean("First", false)){
			return false;
		}else{
			prefs.edit().putBoolean("First", true).commit();
			return true;
		}
	}

	@Override
	public void onEdit(int position) {
		Logger.info("MainActivity", "----editClick----post:"+position);
		final Item item = scenes.get(position);
		Intent composeIntent = new Intent(MainActivity.this,
				ComposeActivity.class);
		composeIntent.putExtra("model", item);
		composeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(composeIntent);
	}
	
	/**
	 * Uses the same loadCount tagging as loadScenes, so a search result is dropped once a later
	 * load or search has started.
	 */
	private void searchScenes(final String q){
		final int count = ++loadCount;
		new Thread(new Runnable() {
			public void run() {
				ArrayList<Item> list = sceneStore.search(q);
				refreshHandler.obtainMessage(1000, count, 0, list).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onDelete(int position) {
		Logger.info("MainActivity", "----delClick----post:"+position);
		// The item is captured now, so the confirm button deletes the row that was tapped even if
		// the list is refilled while the dialog is open.
		final Item item = scenes.get(position);
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
				.setMessage(R.string.dialog_content)
				.setPositiveButton(R.string.dialog_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The delete runs on the main thread; the following loadScenes
								// then refreshes the list in the background.
								sceneStore.deleteById(item.id);
								loadScenes();
							}
						})
				.setNegativeButton(R.string.dialog_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onPlay(int position) {
		Logger.info("MainActivity", "----playClick----post:"+position);
		Intent playIntent = new Intent(MainActivity.this,
				ScrollActivity.class);
		playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		playIntent.putExtra("model", scenes.get(position));
		startActivity(playIntent);
	}
}
