/*
 * Activity without a custom title that plays a video URL by loading a remote web player page in a
 * WebView with JavaScript, file access and plugins enabled, passing the URL as an encoded query
 * parameter. On pause it destroys the WebView and finishes, so leaving the screen always ends
 * playback.
 */
package com.torvoza.android.content;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.torvoza.android.R;
import com.torvoza.android.base.Activity;

public class  FlvPlayer extends Activity {
	private WebView webView;

	@Override
	protected Integer getCustomTitleLayoutId(){
		return null;
	}
	
	@Override
	protected int getContentViewLayoutId(){
		return R.layout.flv_player;
	}
	
	@Override
	protected void onCreateSpecific(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setPluginsEnabled(true);

		// Uri.encode escapes the file URL, so its own query characters stay inside the file
		// parameter.
		webView.loadUrl("http://download.vendor.example/flash-jw/play.html?file="+Uri.encode(getIntent().getFileUrl()));
	}

	@Override
	protected void onPause() {
		// The WebView is destroyed and the activity finished before super.onPause, so a paused
		// player is never resumed.
		webView.destroy();
		finish();
		super.onPause();
	}

	@Override
	public Intent getIntent(){
		// Rewraps the launching intent once, so getFileUrl can read its data URI.
		if(!(super.getIntent() instanceof Intent)){
			setIntent(new Intent(super.getIntent()));
		}
		return (Intent) super.getIntent();
	}
	
	public static class Intent extends android.content.Intent {
		public Intent(String url){
			super(android.content.Intent.ACTION_VIEW);
			setDataAndType(Uri.parse(url),"video/flv");
		}
		private Intent(android.content.Intent intent){
			super(intent);
		}
		private String getFileUrl(){
			return getData().toString();
		}
	}
}
