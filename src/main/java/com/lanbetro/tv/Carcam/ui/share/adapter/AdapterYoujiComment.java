/*
 * Adapter for the comment list of a travel note. setList swaps in the CommentBean list, and
 * getView fills comment_item with the user name, the content, a time formatted by
 * DateUtil.getTimeByHHMMx, and an avatar loaded through Universal Image Loader. The caller must
 * notify the adapter after setList.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.ui.share.pojo.CommentBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记详情的评论列表（头像、昵称、时间、内容）
 */
public class AdapterYoujiComment extends BaseAdapter {
    private final Context context;
    /**
     * Starts as an empty list. setList may replace it with null, which getCount treats as zero
     * rows.
     */
    private List<CommentBean> list = new ArrayList<>();

    public AdapterYoujiComment(Context context) {
        this.context = context;
    }

    public void setList(List<CommentBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the comment ids from CommentBean, not the positions; two comments with the
        // same id get the same row id.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.comment_item, null);
        }
        CommentBean bean = list.get(position);
        ((TextView) view.findViewById(R.id.nameTv)).setText(bean.getUserName());
        ((TextView) view.findViewById(R.id.contentTv)).setText(bean.getContent());
        ((TextView) view.findViewById(R.id.timeTv)).setText(DateUtil.getTimeByHHMMx(bean.getTime()));
        // The avatar is requested asynchronously with the options from
        // ImageOptionUtils.getNoCacheOption, built around default_profile_image. A recycled
        // ImageView gets a fresh request for this row's icon.
        ImageLoader.getInstance().displayImage(bean.getUserIcon(), (ImageView) view.findViewById(R.id.img),
                ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
        // The reply list in the row layout is always hidden here, so replies never appear in this
        // list.
        view.findViewById(R.id.replayList).setVisibility(View.GONE);
        return view;
    }
}
