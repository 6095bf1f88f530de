/*
 * Binds a list of SquareEntity posts to list rows of two layouts: an entry whose class id is 8
 * gets a traffic row filled from its Traffic info, and every other entry gets a general row that
 * can show a play icon or a trip summary. getView inflates or reuses a row, keeps the row's child
 * views in a holder stored as its tag, then fills the views and attaches tap handlers that open a
 * detail screen, send a like through ApiUtils or open a ShareDialog. The token is read from
 * preferences once in the constructor, and setTraf supplies an optional map that turns traffic
 * type codes into labels. A successful like raises the entity's count in place and calls
 * notifyDataSetChanged so the row is drawn again.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.activity_vlook_detail;
import com.lanbetro.tv.Carcam.ui.share.activity_vlook_youji;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_Detail_Activity;
import com.lanbetro.tv.Carcam.ui.traffic.entity.ResultOk;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.lanbetro.tv.Carcam.ui.view.dialog.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class TypeSquareAdapter extends BaseAdapter {
    /**
     * Backing list; getCount treats null as empty, while getItemViewType and getView index into it
     * by position.
     */
    private List<SquareEntity> squareEntities;
    private Context context;
    private PreferencesUtil pre;
    /**
     * Read once in the constructor, with "" when nothing is stored, and sent with every like
     * request, so it reflects the stored value at construction time.
     */
    private String token;
    private String headUrl;
    private final String TAG = "TypeSquareAdapter";
    /**
     * When 1, general rows show the review-state label; any other value hides it. The constructor
     * always overwrites the -1 default.
     */
    private int showtype = -1;
    /**
     * Optional map from a traffic type code to the text shown for it; when null or empty the raw
     * code is shown instead.
     */
    private Map<String,String> traf;

    /**
     * The list keeps one recycling pool per view type, so this count has to exceed every value
     * getItemViewType returns, which are TYPE_1 (0) and TYPE_2 (1).
     */
    final int VIEW_TYPE = 3;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;

    public void setTraf(Map<String,String> traf) {
        this.traf = traf;
    }

    /**
     * The list view hands getView only convert views that were inflated for the same type, which
     * is what lets getView cast the stored tag to the holder class matching the type.
     */
    @Override
    public int getItemViewType(int position) {
        //classid为8时使用交通视图
        if (squareEntities.get(position).getClassid() == 8) {
            return TYPE_2;
        }
        return TYPE_1;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    /**
     * Replaces the list without redrawing; the caller has to call notifyDataSetChanged for the
     * rows to change.
     */
    public void setSquareEntities(List<SquareEntity> squareEntities) {
        this.squareEntities = squareEntities;
    }

    /**
     * showtype decides whether the review label is shown on general rows (1 shows it). The login
     * token is read from preferences here rather than per row.
     */
    public TypeSquareAdapter(Context context, List<SquareEntity> squareEntities, int showtype) {
        this.squareEntities = squareEntities;
        this.context = context;
        this.showtype = showtype;
        pre = new PreferencesUtil(context);
        token = pre.getString("token", "");
        headUrl = pre.getString("headurl", null);
    }

    @Override
    public int getCount() {
        return squareEntities == null ? 0 : squareEntities.size();
    }

    /**
     * Rows are never looked up through getItem or getItemId; getView and the tap handlers read the
     * list by position directly.
     */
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
        // A new row is inflated with a fresh holder stored as its tag, while a recycled row
        // already carries the holder for its type, so only the cast is needed.
        View view = convertView;
        ViewHolder holder = null;
        TrafficViewHolder trafficViewHolder=null;
        int type = getItemViewType(position);
        if (view == null) {
            switch (type) {
                case TYPE_1:
                    holder = new ViewHolder();
                    view = View.inflate(context, R.layout.type_square_item, null);
                    holder.titleLy = (RelativeLayout) view.findViewById(R.id.titleLy);
                    holder.youjiRl = (TableLayout) view.findViewById(R.id.youjiRl);
                    holder.itemLy = (LinearLayout) view.findViewById(R.id.itemLy);
                    holder.time = (TextView) view.findViewById(R.id.time);
                    holder.content = (TextView) view.findViewById(R.id.content);
                    holder.headimg = (ImageView) view.findViewById(R.id.headimg);
                    holder.img = (ImageView) view.findViewById(R.id.img);
                    holder.playIcon = (ImageView) view.findViewById(R.id.play_icon);
                    holder.grewLine = view.findViewById(R.id.grey_line);
                    // The grey separator is made visible once when the row is inflated; binding
                    // never hides it again.
                    holder.grewLine.setVisibility(View.VISIBLE);
                    holder.user_name = (TextView) view.findViewById(R.id.user_name);
                    holder.zanLy2 = (RelativeLayout) view.findViewById(R.id.zanLy2);
                    holder.zantv = (TextView) view.findViewById(R.id.zantv);
                    holder.shenhe = (TextView) view.findViewById(R.id.shenhe);
                    holder.zanBtn = (ImageView) view.findViewById(R.id.zanBtn);
                    holder.commenttv = (TextView) view.findViewById(R.id.commenttv);
                    holder.zhuanBtn = (ImageView) view.findViewById(R.id.zhuanBtn);
                    holder.tv_averSpeed = (TextView) view.findViewById(R.id.tv_averSpeed);
                    holder.tv_totalDistance = (TextView) view.findViewById(R.id.tv_totalDistance);
                    holder.tv_driveTime = (TextView) view.findViewById(R.id.tv_driveTime);
                    view.setTag(holder);
                    break;
                case TYPE_2:
                    view = View.inflate(context, R.layout.traffic_list_item, null);
                    trafficViewHolder = new TrafficViewHolder();
                    trafficViewHolder.timetv = (TextView) view.findViewById(R.id.timetv);
                    trafficViewHolder.cartype = (TextView) view.findViewById(R.id.cartype);
                    trafficViewHolder.gpstv = (TextView) view.findViewById(R.id.gpstv);
                    trafficViewHolder.img = (ImageView) view.findViewById(R.id.img);
                    trafficViewHolder.shenheIcon = (ImageView) view.findViewById(R.id.shenheIcon);
                    trafficViewHolder.zanLy2 = (RelativeLayout) view.findViewById(R.id.zanLy2);
                    // The like area is made visible once at inflation, so recycled traffic rows
                    // keep it visible.
                    trafficViewHolder.zanLy2.setVisibility(View.VISIBLE);
                    trafficViewHolder.zanBtn = (ImageView) view.findViewById(R.id.zanBtn);
                    trafficViewHolder.usericon = (ImageView) view.findViewById(R.id.usericon);
                    trafficViewHolder.nameTv = (TextView) view.findViewById(R.id.nameTv);
                    trafficViewHolder.sendTime = (TextView) view.findViewById(R.id.sendTime);
                    trafficViewHolder.zantv = (TextView) view.findViewById(R.id.zantv);
                    trafficViewHolder.commenttv = (TextView) view.findViewById(R.id.commenttv);
                    trafficViewHolder.chepai=(TextView) view.findViewById(R.id.chepai);
                    trafficViewHolder.zhuanBtn = (ImageView) view.findViewById(R.id.zhuanBtn);
                    trafficViewHolder.itemLy = (LinearLayout) view.findViewById(R.id.itemLy);
                    view.setTag(trafficViewHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_1:
                    holder = (ViewHolder) view.getTag();
                    break;
                case TYPE_2:
                    trafficViewHolder = (TrafficViewHolder) view.getTag();
                    break;
            }
        }
        // The entity is fetched once per bind and captured by the tap handlers below, so those
        // handlers act on the entity that was bound to this row.
        final SquareEntity bean = squareEntities.get(position);
        switch (type) {
            case TYPE_1:
                if (bean != null) {
                    // Both type checks ignore case and tolerate a null type, so "VIDEO" shows the
                    // play icon and a null type hides both the icon and the trip table. Each
                    // visibility is set in both branches because a recycled row would otherwise
                    // keep the previous item's state.
                    if (bean.getType() != null && bean.getType().equalsIgnoreCase("video")) {
                        holder.playIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.playIcon.setVisibility(View.GONE);
                    }
                    if (bean.getType() != null && bean.getType().equalsIgnoreCase("gps")) {
                        // Only "gps" posts show the trip table, filled with the entity's average
                        // speed, total distance and drive time as given.
                        holder.youjiRl.setVisibility(View.VISIBLE);
                        holder.tv_averSpeed.setText(bean.tv_averSpeed);
                        holder.tv_totalDistance.setText(bean.tv_totalDistance);
                        holder.tv_driveTime.setText(bean.tv_driveTime);
                    } else {
                        holder.youjiRl.setVisibility(View.GONE);
                    }
                    holder.itemLy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entity used to choose the branch is read from the list at tap
                            // time, but the trip screen's extras below come from the entity
                            // captured at bind time.
                            final SquareEntity entity = squareEntities.get(position);
                            // Like the null-checked tests above, a null type is handled here on
                            // click.
                            if ("gps".equals(entity.getType())) {
                                Intent intent = new Intent();
                                intent.setClass(context, activity_vlook_youji.class);
                                // The trip screen gets each field as a separate extra, while every
                                // other type goes to the detail screen with the whole entity
                                // serialized under "object" and a "type" of 1.
                                intent.putExtra("id", bean.getId());
                                intent.putExtra("comment", bean.getComment());
                                intent.putExtra("desc", bean.getDesc());
                                intent.putExtra("like", bean.getLike());
                                intent.putExtra("time", bean.getTime());
                                intent.putExtra("username", bean.getUsername());
                                intent.putExtra("usericon", bean.getUsericon());
                                intent.putExtra("url", bean.getUrl());
                                intent.putExtra("shareurl", bean.getShareurl());
                                intent.putExtra("read", bean.getRead());
                                intent.putExtra("time", bean.getTime());
                                intent.putExtra("image", bean.getImage());
                                context.startActivity(intent);
                            } else {
                                Intent i = new Intent(context, activity_vlook_detail.class);
                                Bundle b = new Bundle();
                                b.putSerializable("object", entity);
                                b.putSerializable("type", 1);
                                i.putExtras(b);
                                context.startActivity(i);
                            }
                        }
                    });
                    holder.zantv.setText("" + bean.getLike());
                    // The anonymous listener can only capture a final local, so the holder is
                    // copied here; the like callback uses it to change this row's icon.
                    final ViewHolder finalHolder = holder;
                    holder.zanBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The like call parses the reply as ResultOk. A null reply does
                            // nothing, and a parse failure or null result shows a failure toast. A
                            // message containing the marker text is shown as it is and nothing is
                            // counted; any other message highlights the icon, adds one to the like
                            // count and redraws.
                            ApiUtils.getSharelike(token, bean.getId(), new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String json = responseInfo.result;
                                    if (json != null) {
                                        ResultOk result = null;
                                        try {
                                            result = JSON.parseObject(json, ResultOk.class);
                                        } catch (JSONException e) {
                                            Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (result == null || result.msg.contains("已点")) {
                                            Toast.makeText(context, result == null ? "点赞失败" : result.msg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            finalHolder.zanBtn.setImageResource(R.drawable.zan_yel);
                                            // The count lives on the entity, so after
                                            // notifyDataSetChanged the rebind sets zantv from it:
                                            // a post with 4 likes shows 5.
                                            bean.setLike(bean.getLike() + 1);
                                            Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                                            notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A network failure only shows a toast; the count and icon
                                    // stay as they were.
                                    Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    holder.zhuanBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share URL is read from the list when the button is tapped, not
                            // when the row is bound.
                            final String shareUrl = squareEntities.get(position).getShareurl();
                            ShareDialog shareDialog = new ShareDialog(context, shareUrl);
                            shareDialog.show();
                        }
                    });
                    // The post time is formatted through DateUtil, and the description goes into
                    // the content text.
                    holder.time.setText(DateUtil.getTimeByHHMMx(bean.getTime()));
                    holder.content.setText(bean.getDesc());
                    // The image URL is kept as the view's tag, and Picasso loads it resized to 200
                    // by 200 into the thumbnail.
                    holder.img.setTag(bean.getImage());
                    Picasso.with(context).load(bean.getImage()).resize(200, 200).into(holder.img);
                    // The avatar goes through ImageLoader with a no-cache option, showing the
                    // default profile drawable until it loads.
                    ImageLoader.getInstance().displayImage(bean.getUsericon(), holder.headimg, ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
                    if (showtype == 1) {
                        holder.shenhe.setVisibility(View.VISIBLE);
                    } else {
                        holder.shenhe.setVisibility(View.GONE);
                    }
                    // Text and background are set whatever showtype is: a state of 0 gets the
                    // pending label on shenhe_bg, and any other value gets the reviewed label on
                    // shouli_bg.
                    if (bean.getState() == 0) {
                        holder.shenhe.setText("未审核");
                        holder.shenhe.setBackgroundResource(R.drawable.shenhe_bg);
                    } else {
                        holder.shenhe.setText("已审核");
                        holder.shenhe.setBackgroundResource(R.drawable.shouli_bg);
                    }
                    holder.user_name.setText(bean.getUsername());
                    holder.zantv.setText("" + bean.getLike());
                    // Counts are turned into text by concatenating them with an empty string, so a
                    // comment count of 12 shows as "12".
                    holder.commenttv.setText("" + bean.getComment());
                }
                break;
            case TYPE_2:
                // Traffic rows are filled from the entity's Traffic info; when the entity has
                // none, nothing in the row is bound.
                Traffic traffic = squareEntities.get(position).getInfo();
                if (traffic != null) {
                    trafficViewHolder.itemLy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, activity_vlook_detail.class);
                            Bundle b = new Bundle();
                            // The traffic detail screen takes a Traffic object, so one is built
                            // from the entity at tap time. Message, map image, address, time and
                            // user come from the entity, and the incident time, plate, image count
                            // and type come from its info when present. The state is fixed at "1",
                            // and cimg repeats the entity image three times, so "a.jpg" becomes
                            // "a.jpg,a.jpg,a.jpg".
                            final SquareEntity bean = squareEntities.get(position);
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
                            traffic.state = "1";
                            traffic.cimg = bean.getImage() + "," + bean.getImage() + "," + bean.getImage();
                            b.putSerializable("obj", traffic);
                            i.putExtras(b);
                            i.setClass(context, Traffic_Detail_Activity.class);
                            context.startActivity(i);
                        }
                    });
                    trafficViewHolder.zantv.setText("" + bean.getLike());
                    final TrafficViewHolder finalTrafficViewHolder = trafficViewHolder;
                    // The same like flow as on general rows, except that on success it changes the
                    // icon of this traffic row's holder.
                    trafficViewHolder.zanBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApiUtils.getSharelike(token, bean.getId(), new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String json = responseInfo.result;
                                    if (json != null) {
                                        // Here a JSONException from parsing is caught, as in the
                                        // general branch.
                                        ResultOk result = null;
                                        try {
                                            result = JSON.parseObject(json, ResultOk.class);
                                        } catch (JSONException e) {
                                            Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (result == null || result.msg.contains("已点")) {
                                            Toast.makeText(context, result == null ? "点赞失败" : result.msg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            finalTrafficViewHolder.zanBtn.setImageResource(R.drawable.zan_yel);
                                            bean.setLike(bean.getLike() + 1);
                                            Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                                            notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    trafficViewHolder.zhuanBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String shareUrl = squareEntities.get(position).getShareurl();
                            ShareDialog shareDialog = new ShareDialog(context, shareUrl);
                            shareDialog.show();
                        }
                    });
                    // Two times are shown: the incident time from the info, and the posting time
                    // from the entity.
                    trafficViewHolder.timetv.setText(DateUtil.getTimeByHHMMx(traffic.ctime));
                    trafficViewHolder.sendTime.setText(DateUtil.getTimeByHHMMx(bean.getTime()));
                    // With a map set, the type code is looked up in it to get the label; without
                    // one, the code itself is shown.
                    if (traf != null && traf.size() > 0) {
                        trafficViewHolder.cartype.setText(traf.get(traffic.ctype));
                    } else {
                        trafficViewHolder.cartype.setText(traffic.ctype);
                    }
                    // An empty address is shown as the placeholder text "无".
                    if (StringUtil.isEmpty(traffic.cadd)) {
                        trafficViewHolder.gpstv.setText("无");
                    } else {
                        trafficViewHolder.gpstv.setText(traffic.cadd);
                    }
                    //默认显示为已审核
                    trafficViewHolder.shenheIcon.setImageResource(R.drawable.yishouli);
                    if (traffic.state != null) {
                        if (traffic.state.equals("1")) {
                            trafficViewHolder.shenheIcon.setImageResource(R.drawable.yishouli);
                        }
                    }
                    // cimg may hold several comma-separated URLs, and only the first is shown:
                    // "a.jpg,b.jpg" loads a.jpg, resized to 200 by 200.
                    if (traffic.cimg != null) {
                        String[] imsgs = traffic.cimg.split(",");
                        if (imsgs != null && imsgs.length > 0) {
                            trafficViewHolder.img.setTag(imsgs[0]);
                            Picasso.with(context).load(imsgs[0]).resize(200, 200).into(trafficViewHolder.img);
                        }
                    }

                    // The plate number comes from the info, while the avatar and name come from
                    // the entity.
                    trafficViewHolder.chepai.setText(traffic.cnum);
                    ImageLoader.getInstance().displayImage(bean.getUsericon(), trafficViewHolder.usericon, ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
                    trafficViewHolder.nameTv.setText(bean.getUsername());
                    trafficViewHolder.commenttv.setText("" + bean.getComment());
                }
                break;
        }
        return view;
    }


    /**
     * Caches a general row's child views so that rebinding a recycled row skips the findViewById
     * lookups; it is stored as the row's tag.
     */
    public class ViewHolder {
        RelativeLayout titleLy;
        TextView time;
        TextView content;
        ImageView headimg;
        ImageView img;
        RelativeLayout zanLy2;
        ImageView zanBtn;
        ImageView zhuanBtn;
        TextView zantv;
        TextView commenttv;
        TextView user_name;
        TextView shenhe;

        TableLayout youjiRl;
        TextView tv_averSpeed;
        TextView tv_totalDistance;
        TextView tv_driveTime;
        LinearLayout itemLy;
        ImageView playIcon;
        View grewLine;

    }

    /**
     * Caches a traffic row's child views for reuse in the same way, stored as the tag of rows
     * inflated from the traffic layout.
     */
    public class TrafficViewHolder {
        TextView timetv;
        TextView cartype;
        TextView gpstv;
        ImageView img;
        ImageView shenheIcon;
        RelativeLayout zanLy2;
        ImageView zanBtn;
        TextView zantv;
        ImageView usericon;
        TextView nameTv;
        TextView sendTime;
        TextView commenttv;
        ImageView zhuanBtn;
        LinearLayout itemLy;
        TextView chepai;
        TextView curAddress;
    }


}
