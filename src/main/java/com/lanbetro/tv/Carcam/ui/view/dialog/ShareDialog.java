/*
 * Shows a centered, dimmed dialog with a grid of share targets and sends the tapped grid position
 * to a ShareSDK platform or to ShareActivity. Each constructor stores the link, title text and
 * optional thumbnail path, then calls init() to build the window and grid, whose clicks go to
 * GvOnitemClick. The platform listeners do not show results directly; they post a message code to
 * handler, and handleMessage turns that code into a toast. The Facebook and Twitter paths go
 * through OnekeyShare with callbacks that only log, and the QQ path sets no listener here.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.share.adapter.GridViewShareBoxAdapter;

import java.util.HashMap;

import org.videolan.libvlc.VLCApplication;

public class ShareDialog extends Dialog implements PlatformActionListener {
	private LinearLayout shareLayout;
	/**
	 * Only the position-0 branch assigns this, holding the platform fetched for that click.
	 */
	private Platform platform;

	private GridView gv_share_box;
	private Context mContext;
	/**
	 * Default title, kept by the constructors that do not receive contentStr.
	 */
	private String content = "MEHOME行车记录仪";
	private String shareUrl;
	/**
	 * An empty value means no image: every share path checks StringUtil.isEmpty before attaching
	 * it as both image path and image URL.
	 */
	private String imageUrl = "";// 缩略图的文件地址
	/**
	 * Message codes read by handler's switch; the three values must stay distinct or one outcome
	 * would show another's toast.
	 */
	private final int NO_CLIENT = 1;
	private final int MESSAGE_SHARE_SUCCESS = 2;
	private final int MESSAGE_SHARE_FAILERE = 3;

	public interface OnStartActivityResultListener {
		void onStartActivityForResultCallBack(Intent intent, int requestCode);
	}

	public ShareDialog(Context context, int theme, String contentStr) {
		super(context, theme);
		mContext = context;
		init();
	}

	public ShareDialog(Context context, String shareUrl) {
		super(context, R.style.TranDialog);
		mContext = context;
		this.shareUrl = shareUrl;
		init();
	}

	// 这里加一个缩略图的URL
	public ShareDialog(Context context, String shareUrl, String contentStr,
			String imageUrl) {
		super(context, R.style.TranDialog);
		mContext = context;
		this.shareUrl = shareUrl;
		this.content = contentStr;
		this.imageUrl = imageUrl;
		init();
	}

	/**
	 * Runs from every constructor, so the views and click listener exist before the dialog is
	 * shown. The window width is taken from VLCApplication's WIDTH, the height wraps the content,
	 * the background is dimmed, and a tap outside cancels the dialog.
	 */
	public void init() {
		shareLayout = (LinearLayout) View.inflate(mContext,
				R.layout.share_dialog_layout, null);
		setContentView(shareLayout);
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp_login = mWindow.getAttributes();
		lp_login.width = VLCApplication.getInstrance().WIDTH;
		lp_login.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setAttributes(lp_login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(true);

		gv_share_box = (GridView) shareLayout.findViewById(R.id.gv_share_box);

		gv_share_box = (GridView) findViewById(R.id.gv_share_box);
		// The adapter's item order must match positions 0 to 6 in GvOnitemClick's switch, or a tap
		// starts the wrong target.
		gv_share_box.setAdapter(new GridViewShareBoxAdapter(mContext, -1));
		gv_share_box.setOnItemClickListener(new GvOnitemClick());
	}

	/**
	 * Without a network connection it shows a toast and returns before the SDK is touched.
	 * Positions outside 0 to 6 fall through the switch and do nothing.
	 */
	class GvOnitemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!NetUtil.hasNetEx(mContext)) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.Please_connec_internet),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The SDK is initialised on each click, before any getPlatform or OnekeyShare call in
			// the branches below.
			ShareSDK.initSDK(mContext);
			switch (position) {
			case 0: // 微信好友
				platform = ShareSDK.getPlatform(mContext, Wechat.NAME);
				if (platform.isValid()) {
					Toast.makeText(mContext, "没有微信客户端", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// A webpage share: the title is content, and both the text and the link are
				// shareUrl.
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.setTitle(content);
				sp.setText(shareUrl);// 如果加图片，这个是描述
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setUrl(shareUrl);
				if (!StringUtil.isEmpty(imageUrl)) {
					sp.setImagePath(imageUrl);
					sp.setImageUrl(imageUrl);
				}

				// Maps outcomes to toasts: complete gives success, error gives failure, and cancel
				// gives the no-client message when the platform name is Wechat or WechatMoments,
				// otherwise failure.
				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i,
							HashMap<String, Object> hashMap) {
						handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESS);
					}

					@Override
					public void onError(Platform platform, int i,
							Throwable throwable) {
						handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
					}

					@Override
					public void onCancel(Platform platform, int i) {
						if (platform.getName() == Wechat.NAME
								|| platform.getName() == WechatMoments.NAME) {
							handler.sendEmptyMessage(NO_CLIENT);
						} else {
							handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
						}
					}
				});
				platform.share(sp);
				break;
			case 1: // 微信朋友圈
				// Same fields and listener mapping as the position-0 branch, using the public
				// fields of WechatMoments.ShareParams instead of setters.
				final WechatMoments.ShareParams ps = new WechatMoments.ShareParams();
				ps.title = content;
				ps.text = shareUrl;
				ps.shareType = Platform.SHARE_WEBPAGE;
				ps.url = shareUrl;
				if (!StringUtil.isEmpty(imageUrl)) {
					ps.imageUrl = imageUrl;
					ps.imagePath = imageUrl;
				}

				Platform wechats = ShareSDK.getPlatform(mContext,
						WechatMoments.NAME);
				wechats.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i,
							HashMap<String, Object> hashMap) {
						handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESS);
					}

					@Override
					public void onError(Platform platform, int i,
							Throwable throwable) {
						handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
					}

					@Override
					public void onCancel(Platform platform, int i) {
						if (platform.getName() == Wechat.NAME
								|| platform.getName() == WechatMoments.NAME) {
							handler.sendEmptyMessage(NO_CLIENT);
						} else {
							handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
						}
					}
				});
				wechats.share(ps);
				break;
			case 2: // 新浪微博
				// shareUrl is passed as WeiboShare's parameter, which serves as both the link and
				// the text.
				WeiboShare(shareUrl);
				break;
			case 3: // QQ好友
				// titleUrl carries the link, and content is used as both title and text.
				QQ.ShareParams qqsp = new QQ.ShareParams();
				qqsp.titleUrl = shareUrl;
				qqsp.title = content;
				qqsp.text = content;
				if (!StringUtil.isEmpty(imageUrl)) {
					qqsp.imageUrl = imageUrl;
					qqsp.imagePath = imageUrl;
				}
				Platform qqs = ShareSDK.getPlatform(mContext, QQ.NAME);
				qqs.share(qqsp);

				break;
			case 4: // 分享机友
				// Not an SDK share: opens ShareActivity with shareUrl under the extra key "path".
				Intent intent = new Intent();
				intent.setClass(mContext, ShareActivity.class);
				intent.putExtra("path", shareUrl);// 让分享页面加载分享URL
				mContext.startActivity(intent);
				break;

			case 5: // Facebook
				FaceBookShare(shareUrl);
				break;

			case 6: // Twitter
				TwitterShare(shareUrl);
				break;
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the dialog. Messages carry only a what code, and unknown codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_CLIENT:
				Toast.makeText(
						mContext,
						mContext.getString(R.string.share_failed)
								+ ",请检测是否安装微信客户端", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_SHARE_SUCCESS:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_SHARE_FAILERE:
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * The dialog's own listener methods use the same outcome-to-message mapping as the inline
	 * listeners in GvOnitemClick.
	 */
	@Override
	public void onComplete(Platform platform, int i,
			HashMap<String, Object> hashMap) {
		handler.sendEmptyMessage(MESSAGE_SHARE_SUCCESS);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
	}

	@Override
	public void onCancel(Platform platform, int i) {
		if (platform.getName() == Wechat.NAME
				|| platform.getName() == WechatMoments.NAME) {
			handler.sendEmptyMessage(NO_CLIENT);
		} else {
			handler.sendEmptyMessage(MESSAGE_SHARE_FAILERE);
		}
	}

	/**
	 * The content parameter shadows the field and receives shareUrl, so the dialog's title text is
	 * not sent. With setSilent(false), the OnekeyShare editor is shown, and SSO is disabled during
	 * authorization.
	 */
	private void WeiboShare(String content) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(false);
		oks.setPlatform(SinaWeibo.NAME);
		oks.setUrl(content);
		oks.setText(content);
		if (!StringUtil.isEmpty(imageUrl)) {
			oks.setImagePath(imageUrl);
			oks.setImageUrl(imageUrl);
		}
		oks.disableSSOWhenAuthorize();
		oks.show(mContext);
	}

	/**
	 * Same OnekeyShare setup as WeiboShare, but for Facebook. The callback only writes to the log
	 * under the tag sharelog, so the user sees no toast for the result.
	 */
	private void FaceBookShare(String content) {

		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(false);
		oks.setPlatform(Facebook.NAME);
		oks.setText(content);
		oks.setUrl(content);
		if (!StringUtil.isEmpty(imageUrl)) {
			oks.setImagePath(imageUrl);
			oks.setImageUrl(imageUrl);
		}
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.e("sharelog", "facebook : onError");
			}

			@Override
			public void onComplete(Platform platform, int i,
					HashMap<String, Object> hashMap) {
				Log.e("sharelog", "facebook : onComplete");
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Log.e("sharelog", "facebook : onCancel");
			}
		});
		oks.disableSSOWhenAuthorize();
		oks.show(mContext);
	}

	/**
	 * Twitter variant: onError logs the throwable's message instead of a fixed string.
	 */
	private void TwitterShare(String content) {

		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(false);
		oks.setPlatform(Twitter.NAME);
		oks.setText(content);
		if (!StringUtil.isEmpty(imageUrl)) {
			oks.setImagePath(imageUrl);
			oks.setImageUrl(imageUrl);
		}
		oks.setUrl(content);
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.e("sharelog", "Twitter : " + throwable.getMessage());
			}

			@Override
			public void onComplete(Platform platform, int i,
					HashMap<String, Object> hashMap) {
				Log.e("sharelog", "Twitter : onComplete");
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Log.e("sharelog", "Twitter : onCancel");
			}
		});
		oks.disableSSOWhenAuthorize();
		oks.show(mContext);
	}
}
