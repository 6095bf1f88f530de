/*
 * Adapter for the monitor's message list. getView binds each CommentMsg's name and content to a
 * recycled row. It shows the picture only for type 2 rows that have a url, loading it with the
 * image loader.
 */
package com.lanbetro.tv.Carcam.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.device.entity.CommentMsg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The monitor's message list: typed comments (type 1: name and text) and pictures from the
 * device or snapshots (type 2: name, picture and file name).
 */
public class CommentAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * May be null; getCount then reports an empty list.
	 */
	private List<CommentMsg> msgs;

	public CommentAdapter(Context context, List<CommentMsg> msgs) {
		this.context = context;
		this.msgs = msgs;
	}

	/**
	 * Only swaps the list; callers must notify the adapter for the view to change.
	 */
	public void setMsgs(List<CommentMsg> msgs) {
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		return msgs == null ? 0 : msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent but not attached, so the list's layout params apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.device_comment_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.commentName);
			holder.content = (TextView) convertView.findViewById(R.id.commentContent);
			holder.image = (ImageView) convertView.findViewById(R.id.commentImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentMsg msg = msgs.get(position);
		holder.name.setText(msg.getName());
		// For pictures the content holds the file name, so the file name shows as the caption.
		holder.content.setText(msg.getContent());
		// Example: type 2 with a url shows the image, while type 2 with a null url, or any type 1
		// row, hides it.
		if (msg.getType() == 2 && msg.getUrl() != null) {
			holder.image.setVisibility(View.VISIBLE);
			// The loader is used only once it has been initialised, because calling it before
			// initialisation throws.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(msg.getUrl(), holder.image);
			}
		} else {
			// Hidden explicitly so that a row recycled from a picture does not keep showing that
			// picture's image.
			holder.image.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView content;
		ImageView image;
	}
}
