/*
 * Adapter listing the replies under one comment. Each reply is a plain TextView created in code
 * that reads: nickname, a full-width colon, then the content.
 */
package com.lanbetro.tv.Carcam.ui.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficComment;

import java.util.List;

/**
 * 一条评论下的回复："昵称：内容"
 */
public class ReCommentAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Fixed at construction, since there is no setter. Showing other replies needs either a new
     * adapter, or changes to this same list followed by a refresh.
     */
    private final List<TrafficComment.Comment> replies;

    public ReCommentAdapter(Context context, List<TrafficComment.Comment> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
        }
        TrafficComment.Comment reply = replies.get(position);
        // String concatenation prints a null nickname or content as "null": for example, a null
        // nickname with content "ok" gives "null：ok".
        tv.setText(reply.nickname + "：" + reply.content);
        return tv;
    }
}
