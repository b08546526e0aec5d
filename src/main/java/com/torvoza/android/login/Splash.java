/*
 * Runs at app start. When launched fresh or with clear-top, it resets app state, deletes the
 * external cache directory on a background task, and asks ConnectivityService for a session. If no
 * session exists, it resets the service with the password carried in its intent. The State that
 * handleSessionState delivers picks the next screen. Screens are started for a result, so Splash
 * finishes once that screen returns. With no network, it offers only a retry that restarts the app
 * with the same password.
 */
package com.torvoza.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenvilix.torvoza.api.NotAuthorizedException;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.exception.EmailNotValidatedException;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.Application;
import com.torvoza.android.Library;
import com.torvoza.android.R;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.pref.PrivatePreferences;
import com.torvoza.android.util.DeviceUtils;
import com.torvoza.android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Activity which auto-logins and jumps to either {@link Library}, {@link LoginPage}
 * or {@link DownloadSoftwareActivity}, according to the login result
 * 
 */
public class Splash extends Activity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: flags holding only BROUGHT_TO_FRONT make both tests false, so this instance
		// just finishes; CLEAR_TOP, which Splash.Intent sets, always takes the start-up branch.
		if ((getIntent().getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (getIntent().getFlags() & android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
			Log.i("Splash.onCreate: Starting app...");
			Application.initializeState();
			setContentView(R.layout.splash);

			// With no network no connect is attempted; the dialog's retry is the only way on.
			if (!ConnectionUtils.isInetAvailable()) {
				showInetNotAvailable();
			} else {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The cache deletion runs alongside signin, not before it.
						if (DeviceUtils.isExternalStorageMounted(Splash.this)) {
							File dir = Splash.this.getExternalCacheDir();
							if (dir.exists()) {
								try {
									FileUtils.deleteDirectory(dir);
								} catch (IOException e) {
									Log.e("", e);
								}
							}
						}
						return null;
					}
				}.execute();
				signin();
			}
		} else {
			Log.i("Finishing splash activity... ; Flags: " + getIntent().getFlags() + " ; FLAG_ACTIVITY_CLEAR_TOP=" + (getIntent().getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP) + " ; FLAG_ACTIVITY_BROUGHT_TO_FRONT="
					+ (getIntent().getFlags() & android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
			finish();
		}
	}

	private void showInetNotAvailable() {
		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Application.restart(Splash.this, getIntent().getPassword());
			}
		};
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Splash.this);
		dlgAlert.setTitle(getString(R.string.al_no_inte_title));
		dlgAlert.setMessage(getString(R.string.al_no_inte_mesg));
		dlgAlert.setPositiveButton(getString(R.string.retry), okButtonListener);
		dlgAlert.create().show();
	}

	@Override
	public void startActivity(android.content.Intent intent) {
		// Every start becomes startActivityForResult with request code 0, so onActivityResult runs
		// when that screen finishes and Splash then finishes itself.
		super.startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void signin() {
		ConnectivityService.runAsync(new Observer<ConnectivityService>() {
			@Override
			public void update(ConnectivityService connectivityService) {
				// Resets only when no session exists; if getSession has just started a valtoken
				// connect, reset ignores that task and starts again with the intent's password.
				if (ConnectivityService.getSession() == null) {
					connectivityService.reset(getIntent().getPassword());
				}
				connectivityService.handleSessionState(new Observer<ConnectivityService.State>() {
					@Override
					public void update(ConnectivityService.State state) {
						onPostExecute(state);
					}
				});
			}
		});
	}

	private void onPostExecute(ConnectivityService.State state) {
		// Routing is skipped once the activity is finishing.
		if (!isFinishing()) {
			android.content.Intent intent;
			if (state.getSession() == null) {
				// EmptyConnectionParamsException only means no valtoken and no password, so no
				// toast is shown and the user goes straight to the login page.
				if (state.getError() != null && !(state.getError() instanceof EmptyConnectionParamsException)) {
					showErrorToast(state.getError());
				}

				// The password is passed back so the login form keeps what was typed.
				intent = new LoginPage.Intent(Splash.this, getIntent().getPassword());
			} else if (!devicesExist(state.getSession())) {
				
				PrivatePreferences prefs = PrivatePreferences.get();
				prefs.clearToDefaultSettings();
				intent = new DownloadSoftwareActivity.Intent(Splash.this);
				
			} else {
				intent = new Library.Intent(Splash.this, state.getSession());
			}
			startActivity(intent);
		}

	}

	private void showErrorToast(Exception error) {
		// Authorization errors and unvalidated-email errors get their own messages; any other
		// error shows the generic server error.
		Integer id = R.string.server_error;
		if (error instanceof NotAuthorizedException) {
			id = R.string.al_inc_email;
		} else if (error instanceof EmailNotValidatedException) {
			id = R.string.email_not_validated;
		}
		DialogUtils.showToast(Splash.this, getString(id), Toast.LENGTH_LONG);
	}
	
	private boolean devicesExist(TorvozaAPI session) {
		// A failure to list devices does not count as no devices: the library opens and lists
		// them again when they are needed.
		boolean res = true;
		try {
			res = !session.getUser().listDevices().isEmpty();
		} catch (Exception e) {
			Log.e("", e);
		}
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View rootView = findViewById(R.id.main);
		rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bg));
	}

	@Override
	public Intent getIntent() {
		// Wraps the launching intent in Splash.Intent once, so getPassword is always available on
		// it.
		if (!(super.getIntent() instanceof Intent)) {
			setIntent(new Intent(super.getIntent()));
		}
		return (Intent) super.getIntent();
	}

	public static class Intent extends android.content.Intent {

		private static final String PASSWORD_INTENT_INPUT = "password";

		public Intent(Context packageContext, String password) {
			super(packageContext, Splash.class);
			if(password != null)
				putExtra(PASSWORD_INTENT_INPUT, password);
			// CLEAR_TOP here makes onCreate take the start-up branch even when the task is brought
			// to the front.
			setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		private Intent(android.content.Intent o) {
			super(o);
		}

		public String getPassword() {
			return getStringExtra(PASSWORD_INTENT_INPUT);
		}

	}

}
