/*
 * Share screen for a video path passed in the "path" extra. Each tapped item routes that path to a
 * share target: the app's ShareActivity, WeChat, Moments or Weibo through ShareSDK, or just a
 * toast. The close button posts a bus event that SelectMergeVideoActivity listens for, so both
 * screens finish together.
 */
package com.lanbetro.tv.Carcam.ui.video.process;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;

import de.greenrobot.event.EventBus;

public class ProcessShareActivity extends BaseActivity{
	@BindView(id=R.id.closeBtn)
	ImageView closeBtn;
	@BindView(id=R.id.weipaikeLy)
	LinearLayout weipaikeLy;
	@BindView(id=R.id.pengyouquanLy)
	LinearLayout pengyouquanLy;
	@BindView(id=R.id.weixinLy)
	LinearLayout weixinLy;
	@BindView(id=R.id.weiboLy)
	LinearLayout weiboLy;
	@BindView(id=R.id.qqLy)
	LinearLayout qqLy;
	@BindView(id=R.id.shareBtn)
	Button shareBtn;
	String path ;
	@Override
	public void setRootView() {
		setContentView(R.layout.process_share_activity);
	}
	@Override
	public void initData() {
		super.initData();
		// ShareSDK is initialized before the listeners below are attached, so no click can reach
		// getPlatform first.
		ShareSDK.initSDK(this);
		// Stays null if the extra is absent; it is then passed on unchanged to every target.
		path = getIntent().getStringExtra("path");
		closeBtn.setOnClickListener(this);
		weipaikeLy.setOnClickListener(this);
		pengyouquanLy.setOnClickListener(this);
		weixinLy.setOnClickListener(this);
		weiboLy.setOnClickListener(this);
		qqLy.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity's own click handling runs before the per-view switch.
		super.onClick(v);
		switch(v.getId()) {
		case R.id.shareBtn : 
			Intent i = new Intent(ProcessShareActivity.this,ShareActivity.class);
			i.putExtra("path", path);
			i.putExtra("sentType", "video");
			startActivity(i);
			break;
		case R.id.weixinLy:
			Toast.makeText(ProcessShareActivity.this, "微信分享入口", Toast.LENGTH_SHORT).show();
			Wechat.ShareParams wxsp = new Wechat.ShareParams();
			wxsp.shareType = Wechat.SHARE_VIDEO;
			wxsp.filePath =  path;
			wxsp.url = path;
			Platform wechat = ShareSDK.getPlatform(ProcessShareActivity.this, Wechat.NAME);
			wechat.share(wxsp);
			
			break;
		case R.id.weiboLy:
			WeiboShare();
			break;
		case R.id.qqLy:
			Toast.makeText(ProcessShareActivity.this, "QQ分享入口", Toast.LENGTH_SHORT).show();
			QQ.ShareParams qqsp = new QQ.ShareParams();
			qqsp.setShareType(QQ.SHARE_IMAGE);
			Platform qqs = ShareSDK.getPlatform(ProcessShareActivity.this, QQ.NAME);
			qqs.share(qqsp);
			break;
		case R.id.pengyouquanLy :
			
			WechatMoments.ShareParams ps = new WechatMoments.ShareParams();
			ps.title = "MEHOME行车记录仪";
			ps.text = "MEHOME行车记录仪，不止于记录";
			ps.shareType = Wechat.SHARE_VIDEO;
			 ps.filePath = path;
			Platform wechats = ShareSDK.getPlatform(ProcessShareActivity.this, WechatMoments.NAME);
			wechats.share(ps);
			break;
		case R.id.closeBtn :
			// SelectMergeVideoActivity compares this text case-insensitively and finishes, so
			// closing here also leaves the selection screen.
			EventBus.getDefault().post(new BusEvent("traffic_commit_ok_to_meishijie"));
			finish();
			break;
		case R.id.weipaikeLy:
			Toast.makeText(ProcessShareActivity.this, "微拍客分享入口", Toast.LENGTH_SHORT).show();
			break;
			
		}
		
	}
	private void WeiboShare() {
		OnekeyShare oks = new OnekeyShare();
		// Not silent: OnekeyShare shows its editing screen with Weibo preselected before sending
		// the file.
		oks.setSilent(false);
		oks.setPlatform(SinaWeibo.NAME);
		oks.setFilePath(path);

		//关闭sso授权
		 oks.disableSSOWhenAuthorize();
		// 启动分享GUI
		 oks.show(this);
	}
	
}
