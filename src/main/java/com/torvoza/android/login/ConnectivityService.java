/*
 * An Android service that holds one shared API session and creates it on a background task. start
 * launches a Connector only when no connect is already in flight. When the Connector finishes on
 * the main thread, it records the session, the error and the finish time, then notifies the
 * one-shot observers added through handleSessionState. clear marks any running Connector as
 * ignored, so reset replaces an earlier attempt instead of racing it. The service also listens to
 * call state: it pauses music when a call rings and resumes it once the line is idle.
 */
package com.torvoza.android.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.utils.Observable;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.base.Service;
import com.torvoza.android.music.MusicService;
import com.torvoza.android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectivityService extends Service implements ConnectivityServiceControl {
	/**
	 * Static so getSession can return it without a service instance; it is written by
	 * onPostExecute and by clear.
	 */
	private static TorvozaAPI session = null;
	private volatile Exception error = null;
	/**
	 * Milliseconds at which the last connect attempt finished; 0 means none, so the 60-second
	 * check in handleSessionState fails.
	 */
	private volatile long finishTime = 0;
	private Connector connector;
	/**
	 * True from start until the Connector posts its result or clear runs; the compareAndSet in
	 * start uses it to keep a second Connector from launching.
	 */
	private AtomicBoolean initiating = new AtomicBoolean(false);
	private Observable<ConnectivityService> stateChangeObservable = new Observable<ConnectivityService>();
	private PhoneStateListener callStateListener;

	/**
	 * Snapshot of the session and the error at the moment an observer is notified.
	 */
	public class State {
		private TorvozaAPI session = null;
		private Exception error = null;

		public State(TorvozaAPI session, Exception error) {
			this.session = session;
			this.error = error;
		}

		public TorvozaAPI getSession() {
			return session;
		}

		public Exception getError() {
			return error;
		}

	}

	/**
	 * Runs ConnectionUtils.connect off the main thread and publishes the outcome on it; exceptions
	 * are caught and kept so that onPostExecute can report them as the error.
	 */
	private class Connector extends AsyncTask<Void, Void, TorvozaAPI> {
		private Exception error;
		private boolean ignore = false;
		private String password = null;

		public Connector(String password) {
			this.password = password;
		}

		@Override
		protected TorvozaAPI doInBackground(Void...params) {
			TorvozaAPI session = null;
			try {
				session = ConnectionUtils.connect(ConnectivityService.this, password);
			} catch (Exception e) {
				error = e;
				return null;
			}

			assert (session != null);
			// The user is initialised here, still in the background, so observers receive a
			// session whose user init has already run.
			session.getUser().init();

			return session;
		}

		/**
		 * Set by clear so that a superseded task finishing later cannot overwrite the state of a
		 * newer attempt.
		 */
		public void ignore() {
			ignore = true;

		}

		@Override
		protected void onPostExecute(TorvozaAPI result) {
			if (!ignore) {
				initiating.set(false);
				session = result;
				finishTime = System.currentTimeMillis();
				ConnectivityService.this.error = error;
				// All fields are assigned before notifying, so observers that read session and
				// error see this attempt's outcome.
				stateChangeObservable.notifyObservers(ConnectivityService.this);
			}
		}
	}

	@Override
	public void onCreate() {
		registerPhonecallListener();
	}

	@Override
	public void onDestroy() {
		clear();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private void clear() {
		if (connector != null)
			connector.ignore();
		initiating.set(false);
		session = null;
		error = null;
		finishTime = 0;
	}

	public boolean isInitiating() {
		return initiating.get();
	}

	@Override
	public void handleSessionState(final Observer<State> observer) {
		if (!isInitiating()) {// if the session is not being initialized but is
			// in other undefined state
			if (session != null || System.currentTimeMillis() - finishTime < 60000L) {
				observer.update(new State(session, error));
				return;
			} else {
				// session in an undefined state- resetting it
				reset(null);
			}
		}
		// Otherwise the observer waits for the next state change and removes itself on that
		// notification, so each call delivers one State.
		stateChangeObservable.addObserver(new Observer<ConnectivityService>() {
			@Override
			public void update(ConnectivityService obj) {
				stateChangeObservable.removeObserver(this);
				observer.update(new State(session, error));
			}
		});

	}

	@Override
	public void reset(String password) {
		// start proceeds only while initiating is false, so clearing first makes sure a new
		// Connector runs with the given password.
		clear();
		start(password);
	}

	private void start(String password) {
		if (initiating.compareAndSet(false, true)) {
			connector = new Connector(password);
			connector.execute();
		}
	}

	public static TorvozaAPI getSession() {
		// Callers off the main thread always get null and start no connect.
		if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
			Log.e("Trying to get the session out of UI thread.");
			return null;
		} else {
			// A missing session starts a background connect from the stored valtoken, but this
			// call still returns null; the result comes later through handleSessionState.
			if (session == null) {
				// starting a new session
				runAsync(new Observer<ConnectivityService>() {
					@Override
					public void update(ConnectivityService connectivityService) {
						connectivityService.start(null);
					}
				});
			}
			return session;
		}
	}

	public Exception getError() {
		return error;
	}

	private void registerPhonecallListener() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new PhoneStateListener() {
			// Records whether this listener paused playback, so an idle line resumes only music
			// that the ringing call stopped.
			private boolean isPaused = false;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					MusicService.runAsync(new Observer<MusicService>() {
						@Override
						public void update(MusicService ms) {
							if (ms.isPlaying()) {
								ms.pause();
								isPaused = true;
							}
						}
					});
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					if (isPaused) {
						isPaused = false;
						MusicService.getAsyncMusicControl().play();
					}
				}
			}
		};
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	

	public static void destroyService() {
		stopSelf(ConnectivityService.class);
	}

	public static void runAsync(Observer<ConnectivityService> observer) {
		runAsync(ConnectivityService.class, observer);
	}
	public static ConnectivityServiceControl getAsyncConnectivityControl() {
		return getAsyncControl(ConnectivityServiceControl.class, ConnectivityService.class);
	}
}
