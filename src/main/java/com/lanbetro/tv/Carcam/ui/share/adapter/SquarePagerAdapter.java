/*
 * Supplies the pages of a banner pager from a list of ShareTop entries. instantiateItem inflates
 * one image page per position, loads its image through the shared ImageLoader and attaches a tap
 * handler, and destroyItem takes the page out again. The list comes from the constructor or
 * setImages and is read both when a page is built and again when it is tapped, so replacing the
 * list changes what a tap on an existing page opens. A tap checks connectivity first, then opens a
 * web page for "html" entries or the video preview for "video" entries.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.ui.about.activity_web;
import com.lanbetro.tv.Carcam.ui.preview.activity_video_preview;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 广场页头部视图滚动条适配器
 */
public class SquarePagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Entries shown as pages, one per position; getCount returns its size, so it has to be set
	 * before the pager asks for a count.
	 */
	private List<ShareTop> images;

	public SquarePagerAdapter(Context context) {
		this.context = context;
	}
	public SquarePagerAdapter(Context context, List<ShareTop> images) {
		this.context = context;
		this.images = images;
	}
	public void setImages(List<ShareTop> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		// Pages are matched by identity because instantiateItem returns the inflated page view
		// itself as the key object.
		return view == arg1;
	}

	/**
	 * The page view is removed from the container once the pager destroys it.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View viewVideolist = View.inflate(context, R.layout.square_image_layout, null);
		ImageView im = (ImageView) viewVideolist.findViewById(R.id.squareimg);
		try {
			String name = images.get(position).name;
			String loadUrl = images.get(position).image;
			ImageLoader.getInstance().displayImage(loadUrl, im, ImageOptionUtils.getNoCacheOption(R.drawable.default_square_top));
			im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a network the tap only shows a toast and opens nothing.
					if (!NetUtil.hasNetEx(context)) {
						String text = context.getResources().getString(R.string.you_not_have_internet);
						Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
					} else {
						ShareTop bean = images.get(position);
						if (null != bean) {
							// The type is compared ignoring case; an entry whose type is neither
							// "html" nor "video" makes the tap do nothing.
							if (bean.type.equalsIgnoreCase("html")) {
								String url = bean.url;
								Intent intent = new Intent(context, activity_web.class);
								intent.putExtra("url", url);
								intent.putExtra("type", 3);// 标记来自顶部滚动图片事件
								context.startActivity(intent);
							} else if (bean.type.equalsIgnoreCase("video")) {
								// The banner entry is copied into a Data bean, with its name used
								// as both name and description, because the preview screen is
								// handed a serialized "item" extra.
								Data item = new Data();
								item.setUrl(bean.url);
								item.setDesc(bean.name);
								item.setDate(bean.time);
								item.setName(bean.name);
								item.setType("video");
								
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("item", item);
								intent.putExtras(bundle);
								intent.setClass(context,
										activity_video_preview.class);
								context.startActivity(intent);
							}
						}
					}
				}
			});
			container.addView(viewVideolist);
		} catch (Exception e) {
		}
		return viewVideolist;
	}
}
