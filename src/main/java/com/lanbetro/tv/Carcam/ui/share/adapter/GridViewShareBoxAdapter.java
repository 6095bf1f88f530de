/*
 * Builds the fixed six-cell grid of share targets, each an icon above an 11sp caption in the
 * colour given to the constructor. getView chooses the icon and caption from the position alone, 0
 * to 5. It inflates a fresh cell on each call without reading convertView, so nothing from an
 * earlier cell carries over. setCtx lets the owner swap the context used for inflation and density
 * conversion.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;

/**
 * 分享面板的平台图标列表
 */
public class GridViewShareBoxAdapter extends BaseAdapter {
	private Context ctx;
	private int textColor;
	
	public GridViewShareBoxAdapter(
			Context ctx,int textColor){
		super();
		this.ctx=ctx;
		this.textColor=textColor;
	}
	
	
	public void setCtx(Context ctx){
		this.ctx=ctx;
	}

	@Override
	public int getCount() {
		// Fixed at six to match cases 0 to 5 in getView; a larger count would send the extra
		// positions to the default branch, leaving icon and caption as the layout defines them.
		return 6;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view=View.inflate(ctx, R.layout.item_gridview_lens_gpu, null);
		ImageView iv_icon=(ImageView)view.findViewById(R.id.iv_icon);
		TextView tv_filter=(TextView)view.findViewById(R.id.tv_filter);
		tv_filter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		tv_filter.setTextColor(textColor);
		LinearLayout.LayoutParams iv_params=new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, 55), DensityUtil.dip2px(ctx, 55));
		// The caption is given a width of 55dp converted to pixels for the current screen and
		// wraps its height; its top margin of 10 is in raw pixels, not dp.
		LinearLayout.LayoutParams tv_params=new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, 55), LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_params.topMargin=10;
		tv_params.gravity=Gravity.CENTER;
		// In grid order the captions are WeChat, Moments, Weibo, QQ, Facebook and Twitter.
		switch (position) {
		case 0:
			iv_icon.setImageResource(R.drawable.skyblue_logo_wechat_checked);
			tv_filter.setText("微信");
			tv_filter.setLayoutParams(tv_params);
			break;
		case 1:
			iv_icon.setImageResource(R.drawable.skyblue_logo_wechatmoments_checked);
			tv_filter.setText("朋友圈");
			break;
		case 2:
			iv_icon.setImageResource(R.drawable.skyblue_logo_sinaweibo_checked);
			tv_filter.setText("微博");
			tv_filter.setLayoutParams(tv_params);
			break;
		case 3:
			iv_icon.setImageResource(R.drawable.skyblue_logo_qq_checked);
			tv_filter.setText("QQ");
			tv_filter.setLayoutParams(tv_params);
			break;
		case 4:
			iv_icon.setImageResource(R.drawable.skyblue_logo_facebook_checked);
			tv_filter.setText("Facebook");
			tv_filter.setLayoutParams(tv_params);
			break;
		case 5:
			iv_icon.setImageResource(R.drawable.skyblue_logo_tumblr_checked);
			tv_filter.setText("Twitter");
			tv_filter.setLayoutParams(tv_params);
			break;
		default:
			break;
		}
		return view;
	}

}
