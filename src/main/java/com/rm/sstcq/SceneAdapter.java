/*
 * Binds a list of Items owned by the caller to rows showing title and description, recycling row
 * views through a ViewHolder kept in each view's tag. Each row's play, edit and delete buttons
 * carry their position as a tag. They share one click handler, which picks the ItemActionListener
 * method by button id and passes it that position. setScenes must be called before the adapter is
 * attached, since getCount reads the list directly.
 */
package com.rm.sstcq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rm.teleprompter.data.Item;

import java.util.List;

public class SceneAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater inflater;
	private List<Item> scenes;
	private ItemActionListener actionListener;

	public SceneAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the reference, not a copy; the owner changes this list and then calls
	 * notifyDataSetChanged.
	 */
	public void setScenes(List<Item> data) {
		this.scenes = data;
	}

	@Override
	public int getCount() {
		return scenes.size();
	}

	@Override
	public Item getItem(int position) {
		return scenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item, null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.descriptionView = (TextView) convertView
					.findViewById(R.id.description);
			viewHolder.playButton = (ImageButton) convertView
					.findViewById(R.id.list_play_btn);
			viewHolder.editButton = (ImageButton) convertView
					.findViewById(R.id.edit_btn);
			viewHolder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.del_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listener and position tag are set on every bind, because a recycled row still carries
		// the tag of the position it showed before.
		viewHolder.editButton.setOnClickListener(this);
		viewHolder.editButton.setTag(position);
		viewHolder.deleteButton.setOnClickListener(this);
		viewHolder.deleteButton.setTag(position);
		viewHolder.playButton.setOnClickListener(this);
		viewHolder.playButton.setTag(position);
		viewHolder.titleView.setText(getItem(position).title);
		viewHolder.descriptionView.setText(getItem(position).description);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// setActionListener must have been called before any button is clicked; the tag is the
		// Integer set in getView.
		if (v.getId() == R.id.edit_btn) {
			actionListener.onEdit((Integer) v.getTag());
		} else if (v.getId() == R.id.del_btn) {
			actionListener.onDelete((Integer) v.getTag());
		} else if (v.getId() == R.id.list_play_btn) {
			actionListener.onPlay((Integer) v.getTag());
		}
	}

	public static final class ViewHolder {
		TextView titleView;
		TextView descriptionView;
		ImageButton playButton;
		ImageButton editButton;
		ImageButton deleteButton;
	}

	public void setActionListener(ItemActionListener listener) {
		this.actionListener = listener;
	}

	interface ItemActionListener {
		public void onEdit(int position);

		public void onDelete(int position);

		public void onPlay(int position);
	}
}
