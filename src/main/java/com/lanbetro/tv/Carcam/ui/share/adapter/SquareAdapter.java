/*
 * Lays out the square screen as a vertical list of sections, each a SquareData with a title, a
 * more button and an inner grid of SquareEntity cards drawn by GridImageAdapter. Tapping a card
 * first checks for a network connection, then routes by category and media type to
 * activity_vlook_youji, the detail, GIF preview or traffic detail screen, packing the card's
 * fields into the extras each screen reads. The more button opens the theme list for that
 * section's type id and name. Both listeners are attached again on each bind so they read the
 * position of the section now shown.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.ShareCategory;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.ui.preview.activity_gif_preview;
import com.lanbetro.tv.Carcam.ui.share.activity_vlook_detail;
import com.lanbetro.tv.Carcam.ui.share.activity_vlook_theme_list;
import com.lanbetro.tv.Carcam.ui.share.activity_vlook_youji;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_Detail_Activity;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class SquareAdapter extends BaseAdapter {
	private final String TAG = "LvGspAdapter";
	/**
	 * Null gives an empty list. The list is replaced only by reference through setDbGpsList, which
	 * does not notify.
	 */
	private List<SquareData> squareEntities;
	private Context context;

	@Override
	public int getCount() {
		return squareEntities == null ? 0 : squareEntities.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.square_item, null);
			holder.titleLy = (RelativeLayout) view.findViewById(R.id.titleLy);
			holder.typeName = (TextView) view.findViewById(R.id.typeName);
			holder.morebtn = (TextView) view.findViewById(R.id.morebtn);
			holder.gv_video = (GridView) view.findViewById(R.id.gv_video);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final SquareData bean = squareEntities.get(position);
		holder.typeName.setText(bean.typeName);
		// A new inner adapter is built on every bind, so a recycled row shows its current
		// section's entries and never a stale list.
		GridImageAdapter adapter = new GridImageAdapter(context,
				bean.squareEntities);
		holder.gv_video.setAdapter(adapter);
		holder.gv_video.setOnScrollListener(new PauseOnScrollListener(
						ImageLoader.getInstance(), true, true));
		holder.gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The card is found through the outer position captured at bind time and the
				// tapped index within that section's list.
				final SquareEntity bean = squareEntities.get(position).
						squareEntities.get(index);
				// Without a connection the user only sees a toast and no screen opens.
				if (!NetUtil.hasNetEx(context)) {
					String text = context.getResources().getString(
							R.string.you_not_have_internet);
					Toast.makeText(context.getApplicationContext(), text,
							Toast.LENGTH_SHORT).show();
				} else {
					if (bean != null) {
						// Cards in the ShareYouji category skip the type dispatch and send each
						// field as a separate extra.
						if (bean.getClassid() == ShareCategory.ShareYouji
								.getId()) {
							Intent intent = new Intent();
							intent.setClass(context,
									activity_vlook_youji.class);
							intent.putExtra("id", bean.getId());
							intent.putExtra("comment", bean.getComment());
							intent.putExtra("desc", bean.getDesc());
							intent.putExtra("like", bean.getLike());
							intent.putExtra("time", bean.getTime());
							intent.putExtra("username", bean.getUsername());
							intent.putExtra("usericon", bean.getUsericon());
							intent.putExtra("url", bean.getUrl());
							intent.putExtra("shareurl", bean.getShareurl());
							intent.putExtra("image", bean.getImage());
							intent.putExtra("read", bean.getRead());
							intent.putExtra("time", bean.getTime());
							context.startActivity(intent);
						} else {
							// For every other category a Data copy of the card goes under "item".
							// The GIF and traffic paths use it, while the image and video paths
							// send the SquareEntity itself under "object".
							Data item = new Data();
							item.setUrl(bean.getUrl());
							item.setDesc(bean.getDesc());
							item.setDate(bean.getTime());
							item.setUser(bean.getUsername());
							item.setName(bean.getName());
							item.setIcon(bean.getUsericon());
							item.setType(bean.getType());
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("item", item);
							intent.putExtras(bundle);
							// Types are matched ignoring case; a type that matches none of image,
							// gif, video or traffic opens nothing.
							if (bean.getType().equalsIgnoreCase("image")) {
								Intent i = new Intent(context,
										activity_vlook_detail.class);
								Bundle b = new Bundle();
								b.putSerializable("object", bean);
								i.putExtras(b);
								context.startActivity(i);
							} else if (bean.getType().equalsIgnoreCase("gif")) {
								intent.setClass(context,
										activity_gif_preview.class);
								context.startActivity(intent);
							} else if (bean.getType().equalsIgnoreCase("video")) {
								Intent i = new Intent(context,
										activity_vlook_detail.class);
								Bundle b = new Bundle();
								b.putSerializable("object", bean);
								i.putExtras(b);
								context.startActivity(i);

							} else if (bean.getType()
									.equalsIgnoreCase("traffic")) {
								Log.d("devlog", "这里的违章举报跳转是对的");
								// Builds a Traffic record from the card. The report fields ctime,
								// cnum, cctp and ctype are copied only when getInfo is non-null
								// and otherwise keep their defaults.
								Traffic traffic = new Traffic();
								traffic.cmsg = bean.getDesc();
								traffic.cgps = bean.getMapimage();
								traffic.cadd = bean.getGpsaddress();
								traffic.addtime = bean.getTime();
								traffic.usericon = bean.getUsericon();
								traffic.username = bean.getUsername();
								if (bean.getInfo() != null) {
									traffic.ctime = bean.getInfo().ctime;
									traffic.cnum = bean.getInfo().cnum;
									traffic.cctp = bean.getInfo().cctp;
									traffic.ctype = bean.getInfo().ctype;
								}
								traffic.shareid = bean.getShareurl();
								traffic.cmed = bean.getUrl();
								// The state is always set to "1" for a report opened from this
								// list.
								traffic.state = "1";
								// cimg is the card image repeated three times and joined by
								// commas; an image of a.jpg gives a.jpg,a.jpg,a.jpg.
								traffic.cimg = bean.getImage() + "," + bean.getImage()
										+ "," + bean.getImage();
								// Adding "obj" to the same bundle and putting it again makes the
								// intent carry both "item" and "obj".
								bundle.putSerializable("obj", traffic);
								intent.putExtras(bundle);
								intent.setClass(context,
										Traffic_Detail_Activity.class);
								context.startActivity(intent);
							}
						}
					}
				}
			}
		});
		// Opens the theme list with the section's display name and type id, read when the button
		// is clicked from the position captured at bind time.
		holder.morebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SquareData bean = squareEntities.get(position);
				Intent i = new Intent(context,
						activity_vlook_theme_list.class);
				i.putExtra("name", bean.typeName);
				i.putExtra("type", bean.typeid);
				context.startActivity(i);
			}
		});
		return view;
	}

	public SquareAdapter(Context context, List<SquareData> squareEntities) {
		super();
		this.squareEntities = squareEntities;
		this.context = context;
	}

	public void setDbGpsList(List<SquareData> squareEntities) {
		this.squareEntities = squareEntities;
	}

	public class ViewHolder {
		TextView typeName;
		TextView morebtn;
		RelativeLayout titleLy;
		GridView gv_video;
	}
}
