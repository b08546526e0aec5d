/*
 * Sign-up screen that reuses the login layout, with new texts and the create-account link hidden.
 * Pressing the button, or Enter in the password field, shows the terms in a dialog. Agreeing
 * validates both fields, saves the email and creates the account on a background task behind a
 * progress dialog that cannot be cancelled. On success the returned valtoken is stored and the app
 * restarts with no password, so sign-in can proceed from that valtoken. On failure a toast shows
 * the error.
 */
package com.torvoza.android.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.torvoza.api.NotAvailableException;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.torvoza.android.Application;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.pref.PrivatePreferences;
import com.torvoza.android.util.Log;

public class CreateAccount extends Activity {

	private EditText email;
	private EditText password;

	@Override
	protected void onCreateSpecific(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((TextView) findViewById(R.id.direction_text)).setText(R.string.create_account_direction);
		((TextView) findViewById(R.id.loginBtn)).setText(R.string.sign_up);
		((Button) findViewById(R.id.createAccount)).setVisibility(View.INVISIBLE);

		email = (EditText) findViewById(R.id.email);
		email.setFocusable(false);
		email.setFocusableInTouchMode(true);
		// Prefilled with the last email saved in preferences; signup overwrites that preference
		// before creating the account.
		email.setText(PrivatePreferences.get().getEmail());
		password = (EditText) findViewById(R.id.password);
		password.setOnKeyListener(loginFieldsKeyListener);
		bindSignupButton();
	}

	View.OnKeyListener loginFieldsKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Checking ACTION_DOWN handles Enter once per press rather than also on key up;
			// returning true consumes the key so it never reaches the field.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				popLicenseAggreement();
				return true;
			}
			return false;
		}
	};

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.login_page_blue;
	}

	@Override
	protected Integer getCustomTitleLayoutId() {
		return null;
	}

	private void bindSignupButton() {
		TextView loginBtn = (TextView) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popLicenseAggreement();
			}
		});
	}

	/**
	 * The terms load from a bundled asset into a WebView. Only the positive button goes on to
	 * signup; cancel just closes the dialog.
	 */
	private void popLicenseAggreement() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccount.this);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.aggree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				signup();
			}
		});
		builder.setTitle(R.string.terms);
		WebView webView = new WebView(CreateAccount.this);
		builder.setView(webView);
		webView.loadUrl("file:///android_asset/html/terms.html");
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void signup() {
		// The trimmed checks reject fields holding only spaces, and the trimmed values are the
		// ones sent.
		if (email.getText().toString().trim().equals("")) {
			DialogUtils.showToast(CreateAccount.this, this.getString(R.string.email_empty), Toast.LENGTH_SHORT);
		} else if (password.getText().toString().trim().equals("")) {
			DialogUtils.showToast(CreateAccount.this, this.getString(R.string.password_empty), Toast.LENGTH_SHORT);
		} else {
			PrivatePreferences.get().setEmail(email.getText().toString().trim());
			// Not cancellable, so no second sign-up can start while the request runs;
			// onPostExecute dismisses it.
			DialogUtils.showProgressDialog(CreateAccount.this, R.string.create_account_progress).setCancelable(false);
			new AsyncTask<Void, Void, String>() {
				private Exception exception = null;

				@Override
				protected String doInBackground(Void... params) {
					String valtoken = null;
					try {
						// The email is read back from the preference saved just above; the
						// password is read from its field.
						valtoken = TorvozaAPI.createAccount(PrivatePreferences.get().getEmail(), password.getText().toString().trim());
					} catch (Exception e) {
						Log.e("", e);
						exception = e;
					}
					return valtoken;
				}

				@Override
				protected void onPostExecute(String valtoken) {
					DialogUtils.dismissProgressDialog();
					if (exception != null){
						// NotAvailableException has its own message; every other failure shows the
						// generic account-creation error.
						int res = R.string.create_account_error;
						if(exception instanceof NotAvailableException)
							res = R.string.account_not_available;
						DialogUtils.showToast(CreateAccount.this, res);
					}
					else {
						assert (valtoken != null);
						DialogUtils.showToast(CreateAccount.this, R.string.create_account_success);
						// With the valtoken stored, ConnectionUtils.connect can resume the session
						// after the restart without a password.
						PrivatePreferences.get().setValtoken(valtoken);
						Application.restart(CreateAccount.this, null);
					}
				}
			}.execute();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View rootView = findViewById(R.id.main);
		// Reapplies the login background after a configuration change that the activity handles
		// itself.
		rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bg));
	}

	@Override
	public Intent getIntent() {
		// Wraps the launching intent in this class's Intent once; later calls return the same
		// typed object.
		if (!(super.getIntent() instanceof Intent)) {
			setIntent(new Intent(super.getIntent()));
		}
		return (Intent) super.getIntent();
	}

	public static class Intent extends android.content.Intent {

		public Intent(Context packageContext) {
			super(packageContext, CreateAccount.class);
		}

		private Intent(android.content.Intent o) {
			super(o);
		}

	}

}
