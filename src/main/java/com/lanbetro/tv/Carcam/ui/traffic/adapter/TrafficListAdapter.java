/*
 * Binds traffic reports to list rows showing times, plate, address, category, review state, a
 * first image and the poster. With type 0, every row shows the current user's avatar and name from
 * preferences. Any other type shows each report's own user. An optional traf map turns category
 * codes into display names, and each row's share button opens a ShareDialog for that report's
 * share URL.
 */
package com.lanbetro.tv.Carcam.ui.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.lanbetro.tv.Carcam.ui.view.dialog.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TrafficListAdapter extends BaseAdapter {

	private final String TAG="MergaAdapter";
	private Context context;
	private PreferencesUtil pre;
	private String userhead;
	/**
	 * pre and userhead are loaded in the constructor only when it receives type 0. For any other
	 * type both stay null, and getView uses the per-report user fields instead.
	 */
	private int type=0;
	/**
	 * Code-to-name map for categories; while it is null or empty, the raw ctype code is shown.
	 */
	private Map<String, String> traf;
    public void setType(int type) {
		this.type = type;
	}
	/**
	 * Takes effect the next time rows are bound; this does not notify the list view.
	 */
	public void setTraf(Map<String, String> traf) {
		this.traf = traf;
	}
	private List<Traffic> traffics=new ArrayList<Traffic>();


	public TrafficListAdapter(Context context,List<Traffic> traffics,int type) {
		super();
		this.traffics = traffics;
		this.context = context;
		this.type=type;
		if (type==0) {
			pre = new PreferencesUtil(context);
			userhead = pre.getString("userhead",null);
		}
	}

	/**
	 * Replaces the backing list without notifying. The list must not be null because getCount
	 * calls size() on it directly.
	 */
	public void setAlermVedioList(List<Traffic> traffics) {
		this.traffics = traffics;
	}

	private HashSet<Integer> VedioSelectItemSet = new HashSet<Integer>();	
	@Override
	public int getCount() {
		return traffics.size();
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
		View view;
		AlermViewHolderVedio  holder;
		if (convertView == null) {
			view = View.inflate(context, R.layout.traffic_list_item, null);
			holder = new AlermViewHolderVedio();
			holder.timetv = (TextView) view.findViewById(R.id.timetv);
			holder.cartype = (TextView) view.findViewById(R.id.cartype);
			holder.gpstv = (TextView) view.findViewById(R.id.gpstv);
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.shenheIcon = (ImageView) view.findViewById(R.id.shenheIcon);
			holder.zanLy2 = (RelativeLayout) view.findViewById(R.id.zanLy2);
			// Set once when the row is inflated; getView never hides it, so recycled rows keep it
			// visible.
			holder.zanLy2.setVisibility(View.VISIBLE);
			holder.usericon = (ImageView) view.findViewById(R.id.usericon);
			holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
			holder.sendTime = (TextView) view.findViewById(R.id.sendTime);
			holder.zantv = (TextView) view.findViewById(R.id.zantv);
			holder.commenttv = (TextView) view.findViewById(R.id.commenttv);
			holder.play_icon = (ImageView) view.findViewById(R.id.play_icon);
			holder.chepai = (TextView) view.findViewById(R.id.chepai);
			holder.zhuanBtn=(ImageView) view.findViewById(R.id.zhuanBtn);
			holder.currentCity = (TextView) view.findViewById(R.id.currentCity);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AlermViewHolderVedio) view.getTag();
		}

        Traffic bean = traffics.get(position);
        holder.timetv.setText(bean.ctime);
        holder.sendTime.setText(bean.addtime);
        // For example, with traf {"1":"Car"} and ctype "1" the row shows "Car". A code absent from
        // the map gives null, which TextView shows as empty text.
        if (traf!=null&&traf.size()>0) {
			holder.cartype.setText(traf.get(bean.ctype));
		}else {
			holder.cartype.setText(bean.ctype);
		}
		// An empty or null address puts the same fixed placeholder text in both the GPS and city
		// fields.
		if (StringUtil.isEmpty(bean.cadd)) {
			holder.gpstv.setText("无");
			holder.currentCity.setText("无");
		}else {
			holder.gpstv.setText(bean.cadd);
			holder.currentCity.setText(bean.cadd);
		}
		holder.chepai.setText(bean.cnum);
		// state must not be null. "0" shows one review icon and every other value shows the other.
		if (bean.state.equals("0")) {
			holder.shenheIcon.setImageResource(R.drawable.daishenhe);
		}else {
			holder.shenheIcon.setImageResource(R.drawable.yishouli);
		}
		// cimg is taken as a comma-separated list of URLs and only the first is loaded, so
		// "a.jpg,b.jpg" shows a.jpg. A value containing "[" is skipped, and the row then shows
		// the default image.
		if (bean.cimg!=null&&!bean.cimg.contains("[")) {
            String[] imsgs = bean.cimg.split(",");
			if (imsgs!=null&&imsgs.length>0) {
                ImageLoader.getInstance().displayImage(imsgs[0], holder.img, ImageOptionUtils.getNoCacheOption(R.drawable.defalut_load));
			}
		}else {
			// Cancels any load still running for a recycled row, so an earlier report's image
			// cannot land over the default image set next.
			ImageLoader.getInstance().cancelDisplayTask(holder.img);
			holder.img.setImageResource(R.drawable.defalut_load);
		}
		// Type 0 reads the user name from preferences on every bind, while the avatar URL was read
		// once in the constructor.
		if (type==0) {
			ImageLoader.getInstance().displayImage(userhead,holder.usericon,ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
			holder.nameTv.setText(pre.getUserName());
		}else {
			ImageLoader.getInstance().displayImage(bean.usericon,holder.usericon,ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
			holder.nameTv.setText(bean.username);
		}
		// A new listener is set on each bind so that it captures this row's position. It reads
		// traffics when clicked, so it uses the list held at that moment.
		holder.zhuanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Traffic bean = traffics.get(position);
				ShareDialog dialog = new ShareDialog(context, bean.shareurl);
				dialog.show();
			}
		});
		return view;
	}

	public class AlermViewHolderVedio {
		TextView timetv;
		TextView nameTv;
		TextView currentCity;
		TextView gpstv;
		TextView chepai;
		TextView cartype;
		TextView curAddress;
		TextView commenttv;
		TextView zantv;
		ImageView img;
		ImageView  play_icon;
		RelativeLayout zanLy2;
		ImageView usericon;
		ImageView shenheIcon;
		TextView sendTime;
		ImageView zhuanBtn;
	}

}
