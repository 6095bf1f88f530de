/*
 * Binds a list of comments to rows showing the author's name and avatar, the text and a formatted
 * time. Each comment's replies go into a nested list with its own ReCommentAdapter. Rows are
 * recycled through a ViewHolder, and addView rewrites every shown field on each bind so that no
 * recycled row keeps an earlier comment's data.
 */
package com.lanbetro.tv.Carcam.ui.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.ui.tab.view.ListViewEx;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficComment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TrafficCommentAdapter extends BaseAdapter{

	    public Context context;
	    /**
	     * Must not be null: getCount calls size() on it without a check.
	     */
	    private List<TrafficComment.Comment> msgs;

	    /**
	     * Swaps the list reference only. The caller must call notifyDataSetChanged for the list
	     * view to redraw.
	     */
	    public void setMsgs(List<TrafficComment.Comment> msgs) {
	        this.msgs = msgs;
	    }

	    public TrafficCommentAdapter(Context context, List<TrafficComment.Comment> msgs ) {
	        this.context = context;
	        this.msgs = msgs;
	    }

	    @Override
	    public int getCount() {
	        return msgs.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
	    public View getView(int postion, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        View view;
	        if (convertView == null) {
	            holder =new ViewHolder();
	            view = View.inflate(context, R.layout.comment_item, null);
	            holder.contentTv = (TextView) view.findViewById(R.id.contentTv);
	            holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
	            holder.img = (ImageView) view.findViewById(R.id.img);
	            holder.timeTv = (TextView) view.findViewById(R.id.timeTv);
	            holder.replyList = (ListViewEx) view.findViewById(R.id.replayList);
	            view.setTag(holder);
	        } else{
	            view = convertView;
	           	holder = (ViewHolder) view.getTag();
	        }
	        // Views are filled from the comment at this position on every call, whether the row is
	        // new or recycled.
	        TrafficComment.Comment msg = msgs.get(postion);
	        addView(holder, view, msg);
	        return view;
	    }

	    private void addView(ViewHolder holder, View view, TrafficComment.Comment msg) {
	        holder.nameTv.setText(msg.nickname);
	        holder.contentTv.setText(msg.content);
            // Visibility is set explicitly each time because a recycled row's views may have been
            // changed elsewhere.
            holder.img.setVisibility(View.VISIBLE);
            holder.timeTv.setVisibility(View.VISIBLE);
            // Loads the avatar without caching, showing the default drawable while loading or when
            // the URL gives nothing.
            ImageLoader.getInstance().displayImage(msg.usericon, holder.img, ImageOptionUtils.getNoCacheOption(R.drawable.video_default));
            holder.timeTv.setText(DateUtil.getTimeByHHMMx(msg.addtime));
            // A fresh ReCommentAdapter is built on every bind. With no replies the nested list is
            // set to GONE, so a recycled row does not show the previous comment's replies or leave
            // empty space.
            if (msg.replyList!=null&&msg.replyList.size()>0) {
            	ReCommentAdapter adapter = new ReCommentAdapter(context, msg.replyList);
            	holder.replyList.setAdapter(adapter);
            	holder.replyList.setVisibility(View.VISIBLE);
			}else {
				holder.replyList.setVisibility(View.GONE);
			}
	    }

	    public class ViewHolder {
	        TextView contentTv;
	        TextView timeTv;
	        TextView nameTv;
	        ImageView img;
	        ListViewEx replyList;
	    }
	}
