/*
 * Sign-in screen. It prefills the saved email and any password carried in its intent. On the
 * button or Enter it validates both fields, saves the email and restarts the app with the trimmed
 * password, so the login happens during the restart rather than here. A separate link opens
 * CreateAccount. Its Intent subclass carries the optional password extra and sets clear-top.
 */
package com.torvoza.android.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvoza.android.Application;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.pref.PrivatePreferences;

public class LoginPage extends Activity {

	private EditText email;
	private EditText password;

	@Override
	protected void onCreateSpecific(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		email = (EditText) findViewById(R.id.email);
		email.setFocusable(false);
		email.setFocusableInTouchMode(true);
		email.setText(PrivatePreferences.get().getEmail());
		password = (EditText) findViewById(R.id.password);
		password.setOnKeyListener(loginFieldsKeyListener);
		// getIntent returns LoginPage.Intent, so a password that Splash passed back after a failed
		// login appears again; with no extra the field is set to null.
		password.setText(getIntent().getPassword());
		bindLoginButton();
		bindCreateAccountButton();
	}

	View.OnKeyListener loginFieldsKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				login();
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

	private void bindCreateAccountButton() {
		TextView createAccountButton = (TextView) findViewById(R.id.createAccount);
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new CreateAccount.Intent(v.getContext()));
			}
		});
	}

	private void bindLoginButton() {
		TextView loginBtn = (TextView) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// An empty or whitespace-only field stops here with a toast, and nothing is saved.
		if (email.getText().toString().trim().equals("")) {
			DialogUtils.showToast(LoginPage.this, this.getString(R.string.email_empty), Toast.LENGTH_SHORT);
		} else if (password.getText().toString().trim().equals("")) {
			DialogUtils.showToast(LoginPage.this, this.getString(R.string.password_empty), Toast.LENGTH_SHORT);
		} else {
			PrivatePreferences.get().setEmail(email.getText().toString().trim());
			// No network call happens here: the password travels with the restart and is later
			// used by ConnectionUtils.connect together with the email saved just above.
			Application.restart(this, password.getText().toString().trim());
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View rootView = findViewById(R.id.main);
		rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bg));
	}

	@Override
	public Intent getIntent() {
		// Wraps the launching intent in LoginPage.Intent once, so getPassword is always available
		// on it.
		if (!(super.getIntent() instanceof Intent)) {
			setIntent(new Intent(super.getIntent()));
		}
		return (Intent) super.getIntent();
	}

	public static class Intent extends android.content.Intent {

		private static final String PASSWORD_INTENT_INPUT = "password";

		public Intent(Context packageContext, String password) {
			super(packageContext, LoginPage.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginPage is already in the task, the activities
			// above it are finished rather than a second login screen being stacked.
			setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The extra is added only when a password is given; otherwise getPassword returns
			// null.
			if (password != null) {
				putExtra(PASSWORD_INTENT_INPUT, password);
			}
		}

		private Intent(android.content.Intent o) {
			super(o);
		}

		public String getPassword() {
			return getStringExtra(PASSWORD_INTENT_INPUT);
		}

	}

}
