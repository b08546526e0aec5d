/*
 * Screen shown when the account has no devices. One button opens an email composer prefilled with
 * a subject and body from resources. Tapping the URL text opens the download page in a browser.
 * Back restarts the app instead of returning to the previous screen.
 */
package com.torvoza.android.login;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvoza.android.Application;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;

public class DownloadSoftwareActivity extends Activity{

	@Override
	protected void onCreateSpecific(Bundle savedInstanceState) {
		Button button = (Button) findViewById(R.id.email_link_btn);
		button.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	final android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_SEND);
		    	// The message/rfc822 type offers the share to email apps.
		    	i.setType("message/rfc822");
		    	i.putExtra(android.content.Intent.EXTRA_SUBJECT, DownloadSoftwareActivity.this.getText(R.string.send_url_email_subject));
		    	i.putExtra(android.content.Intent.EXTRA_TEXT, DownloadSoftwareActivity.this.getText(R.string.send_url_email_body));
		    	startActivity(i);
		    }
		});
		
		TextView url = (TextView) findViewById(R.id.download_url);
		url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/downloads")));
			}
		});

	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back does not just close this screen; the app is restarted with
		// no password instead.
		Application.restart(this, null);
	}
	
	@Override
	protected int getContentViewLayoutId() {
		return R.layout.download_software;
	}
	
	@Override
	protected Integer getCustomTitleLayoutId() {
		return null;
	}
	
	public static class Intent extends android.content.Intent {

		public Intent(Context packageContext) {
			super(packageContext, DownloadSoftwareActivity.class);
		}
	}

}
