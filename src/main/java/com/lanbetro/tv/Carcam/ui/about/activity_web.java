/*
 * Full-screen page viewer. onCreate wires the back button, a WebView with JavaScript, a progress
 * bar and a title bar, then takes the address from the intent extras and loads it. The title bar
 * shows the address first and switches to the page title once it arrives. The back key walks the
 * WebView history before leaving.
 */
package com.lanbetro.tv.Carcam.ui.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

/**
 * 类描述：网页显示。intent 的 "url" 为要打开的网址（广告、顶部滚动图片等传入，type 为 3）；
 * 没有 url 时打开厂商按 type 提供的网页（0 关于我们，1 自定义，2 常见问题，4 使用帮助）。
 * 标题栏显示网页标题；返回键先在网页内后退。
 */
public class activity_web extends Activity {

	private WebView webView;
	private TextView tvTitle;
	private ProgressBar progressBar;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this WebView instead of another app; returning true tells the
				// WebView the load was handled here.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays visible until the page reports 100 percent.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (title != null) {
					// Replaces the address text set in onCreate.
					tvTitle.setText(title);
				}
			}
		});

		url = getIntent().getStringExtra("url");
		if (url == null) {
			// When neither extra is given, type reads as -1 and the address ends in type=-1.
			url = ApiUtils.HOST_USER + "/sys/page?type=" + getIntent().getIntExtra("type", -1);
		}
		if (url != null && url.length() > 0) {
			tvTitle.setText(url);
			webView.loadUrl(url);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes back only when the page has history; otherwise the key falls through and the
		// activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView's resources before the activity goes.
		webView.destroy();
		super.onDestroy();
	}
}
