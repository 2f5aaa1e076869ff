/*
 * Fills the title and text fields from the passed Item, and on the save click copies both back
 * into it, inserts or updates it through ItemDao, then finishes.
 */
package com.rm.sstcq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.rm.teleprompter.data.Item;
import com.rm.teleprompter.data.ItemDao;
import com.rm.teleprompter.log.Logger;

/**
 * Writes a new scene, or edits the one passed as extra "model", and stores it on save.
 * MainActivity reloads its list when it resumes.
 */
public class ComposeActivity extends Activity implements OnClickListener {
	private EditText titleView;
	private EditText textView;
	private Item item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose);
		titleView = (EditText) findViewById(R.id.compose_title);
		textView = (EditText) findViewById(R.id.compose_text);
		findViewById(R.id.save_btn).setOnClickListener(this);
		Intent intent = getIntent();
		if(intent.hasExtra("model")){
			// The extra must be an Item; any other Serializable fails this cast.
			item = (Item) intent.getSerializableExtra("model");
			titleView.setText(item.title);
			textView.setText(item.description);
		}
	}

	@Override
	public void onClick(View v) {
		ItemDao sceneStore = new ItemDao(this);
		// Decided before item is created below, because after that item is never null; an edited
		// Item keeps the id it arrived with, as nothing here changes it.
		boolean isNew = item == null;
		if(isNew){
			item = new Item();
		}
		item.title = titleView.getText().toString();
		item.description = textView.getText().toString();
		Logger.info("Compose", "----save:" + item.title);
		if(isNew){
			sceneStore.insert(item);
		}else{
			sceneStore.update(item);
		}
		// Saving always closes the screen, for new and edited scenes alike.
		finish();
	}
}
