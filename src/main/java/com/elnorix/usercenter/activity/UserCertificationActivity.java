/*
 * Shows a web page inside a progress web view, taking the address from the url extra of the
 * launching intent. onCreate swaps the shared content area for the inflated web layout, configures
 * the web view and loads the address. Downloads are handed to whatever app handles a view intent
 * for the download link.
 */
package com.elnorix.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elnorix.floatingView.view.ProgressWebView;
import com.elnorix.usercenter.BaseUserActivity;
import com.elnorix.util.ResourceUtil;

/**
 * 实名认证
 *
 */
public class UserCertificationActivity extends BaseUserActivity {

	private ProgressWebView webView;
	private WebSettings webSettings;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getRightButton().setVisibility(View.INVISIBLE);

		// getExtras returns null when the intent has no extras, so the caller must pass a url
		// extra or this line throws.
		url = getIntent().getExtras().getString("url");
		LinearLayout layout = (LinearLayout) this.findViewById(ResourceUtil.getId(this,"ll_content"));
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(ResourceUtil.getLayoutId(this,"elnorix_user_gift"), null);
		// The web view exists only in the inflated layout, so it has to be added here before the
		// findViewById call below can find it.
		layout.removeAllViews();
		layout.addView(contentView);

		webView = (ProgressWebView) this.findViewById(ResourceUtil.getId(this,"wb_user_info"));
		webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		// A plain WebViewClient keeps link navigation inside this web view instead of leaving the
		// activity.
		webView.setWebViewClient(new WebViewClient());

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 调用系统浏览器
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				UserCertificationActivity.this.startActivity(intent);
			}
		});

		webView.loadUrl(url);
		
	}
	
	
	
}
