/*
 * Plays a playlist of remote audio files one after another in the background, through an inner
 * wrapper around a single MediaPlayer. Control calls (play with an index and list, next, prev,
 * playOrPause) move songIndex and pass the chosen file's URL to MultiPlayer, which prepares it
 * asynchronously and starts it once prepared. Every MultiPlayer change reaches handleStateChange
 * through StateChangeObserver, which refreshes the ongoing notification, pushes back a five-minute
 * idle check and notifies observers of the service. A finished song advances to the next one if
 * there is one, and the audio-becoming-noisy broadcast pauses playback. The service stops itself
 * when the idle check finds nothing playing.
 */
package com.torvoza.android.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.utils.Observable;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.R;
import com.torvoza.android.base.Service;
import com.torvoza.android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class MusicService extends Service implements MusicControl {

	/**
	 * Index into playlist of the loaded song, -1 until play(index, playlist) sets it; getLoaded,
	 * hasNext and hasPrev all read it against playlist's size.
	 */
	private int songIndex = -1;
	/**
	 * play(index, playlist) replaces this field with the caller's list object itself; onDestroy
	 * swaps in a new empty list.
	 */
	private List<AbstractFile> playlist = new LinkedList<AbstractFile>();

	private MultiPlayer player;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Observers of the whole service, told from handleStateChange; onDestroy replaces it with an
	 * empty one, dropping every registration.
	 */
	private Observable<MusicService> stateChangeObservable = new Observable<MusicService>();

	private BroadcastReceiver noisyAudioReceiver;
	private Handler destroyCheckHandler;

	/**
	 * Runs five minutes after the last state change: while playing it queues itself again,
	 * otherwise the service stops.
	 */
	private Runnable destroyCheckRunnable = new Runnable() {
		@Override
		public void run() {

			if (isPlaying()) {
				rescheduleDestroyCheck();
			} else {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		destroyCheckHandler = new Handler();
		player = new MultiPlayer();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		// Not reference counted, so the single release() in onDestroy frees the lock.
		wakeLock.setReferenceCounted(false);

		// The playlist is empty at creation, so getLoaded returns null and this cancels any
		// leftover notification.
		resetNotification();
		// Starts the idle countdown, so a service that is created but never plays still stops
		// after five minutes.
		rescheduleDestroyCheck();

		// The listener is set on the MediaPlayer created here; after a server-died error
		// MultiPlayer sets it again on the new MediaPlayer that it swaps in.
		player.completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Observers are told before advancing; on the last song next() does nothing, so
				// the player stays initialized but stopped.
				handleStateChange(player);

				if (player.isInitialized()) {
					next();
				}
			}
		};
		// Set here because MultiPlayer's constructor created mediaPlayer before this listener
		// existed.
		player.mediaPlayer.setOnCompletionListener(player.completionListener);

		player.addStateChangeObserver(new StateChangeObserver());

		IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		noisyAudioReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pause();
			}
		};
		// Unregistered in onDestroy; pause() does nothing unless a song has been prepared.
		registerReceiver(noisyAudioReceiver, intentFilter);
	}

	@Override
	public void registerToStateChange(Observer<MusicService> observer) {
		stateChangeObservable.addObserver(observer);
	}

	@Override
	public void unregisterToStateChange(Observer<MusicService> observer) {
		stateChangeObservable.removeObserver(observer);
	}

	/**
	 * Each player change pushes back the idle stop, then redraws or cancels the notification for
	 * the current song, then tells service observers such as the playback screen.
	 */
	private void handleStateChange(MultiPlayer player) {
		rescheduleDestroyCheck();
		resetNotification();
		stateChangeObservable.notifyObservers(this);
	}

	private void rescheduleDestroyCheck() {
		destroyCheckHandler.removeCallbacks(destroyCheckRunnable);
		// 5 * 60 * 1000 = 300000 ms; removing the pending callback first keeps at most one check
		// queued.
		destroyCheckHandler.postDelayed(destroyCheckRunnable, 5 * 60 * 1000);
	}

	/**
	 * The notification is keyed by the R.string.now_paying id, so notify replaces and cancel
	 * removes the same entry.
	 */
	private void resetNotification() {

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		AbstractFile nowPlaying = getLoaded();

		if (nowPlaying == null) {
			notificationManager.cancel(R.string.now_paying);
		}

		else {

			Notification notification = new Notification(R.drawable.songs, null, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			// Tapping the notification opens the playback screen.
			PlaybackActivity.Intent notificationIntent = new PlaybackActivity.Intent(this);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			notification.setLatestEventInfo(getApplicationContext(), "Torvoza Jukebox", nowPlaying.getName(),
					contentIntent);

			notificationManager.notify(R.string.now_paying, notification);
		}
	}

	@Override
	public void onDestroy() {
		// The player is released before the reference is dropped, and the playlist is emptied
		// before resetNotification so getLoaded returns null and the notification is cancelled.
		player.release();
		player = null;
		destroyCheckHandler.removeCallbacks(destroyCheckRunnable);
		playlist = new LinkedList<AbstractFile>();
		stateChangeObservable = new Observable<MusicService>();
		resetNotification();
		wakeLock.release();

		unregisterReceiver(noisyAudioReceiver);

		super.onDestroy();
	}

	@Override
	public void playOrPause() {
		// Before any song is prepared this loads the current song instead of toggling; with an
		// empty playlist it only logs a warning.
		if (!player.isInitialized()) {
			playLoaded();
		} else {
			player.playOrPause();
		}
	}

	@Override
	public void play() {
		if (player.isInitialized()) {
			player.play();
		}
	}

	@Override
	public void pause() {
		if (player.isInitialized()) {
			player.pause();
		}
	}

	@Override
	public void play(int index, List<AbstractFile> playlist) {
		// index is expected to lie within playlist, since getLoaded reads playlist.get(songIndex)
		// directly.
		songIndex = index;
		this.playlist = playlist;

		playLoaded();
	}

	/**
	 * Only starts asynchronous preparation; playback begins in MultiPlayer's prepared callback.
	 */
	private void playLoaded() {
		AbstractFile loaded = getLoaded();
		if (loaded == null) {
			Log.w("MusicService: playLoaded invoked but loaded is NULL.");
		} else {
			player.setDataSource(loaded.getFileUrl());
		}
	}

	public AbstractFile getLoaded() {
		// Null only for an empty playlist; otherwise songIndex is used as is.
		return playlist.isEmpty() ? null : playlist.get(songIndex);
	}

	public boolean isInitialized() {
		return player.isInitialized();
	}

	public boolean isPreparing() {
		return player.isPreparing();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public boolean hasNext() {
		// With songIndex 2 and three songs, 3 < 3 is false, so the last song has no next.
		return songIndex + 1 < playlist.size();
	}

	@Override
	public void next() {
		if (hasNext()) {
			songIndex++;
			playLoaded();
		}
	}

	public boolean hasPrev() {
		// songIndex 0 or -1 has no previous song.
		return songIndex > 0;
	}

	@Override
	public void prev() {
		if (hasPrev()) {
			songIndex--;
			playLoaded();
		}
	}

	public static void destroyService() {
		stopSelf(MusicService.class);
	}

	public static void runAsync(Observer<MusicService> observer) {
		runAsync(MusicService.class, observer);
	}

	public static MusicControl getAsyncMusicControl() {
		return getAsyncControl(MusicControl.class, MusicService.class);
	}

	/**
	 * Holds one MediaPlayer and two flags: isPreparing is true from setDataSource until prepared
	 * or an error, and isInitialized only becomes true in the prepared callback. Transitions
	 * notify this wrapper's own observers, which the service forwards.
	 */
	private class MultiPlayer {
		private MediaPlayer mediaPlayer = new MediaPlayer();
		private boolean isInitialized = false;
		private boolean isPreparing = false;
		private MediaPlayer.OnCompletionListener completionListener;
		private Observable<MultiPlayer> stateChangeObservable = new Observable<MultiPlayer>();

		MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				boolean handled = true;
				switch (what) {
				// A dead media server leaves the player unusable, so it is replaced by a fresh one
				// and the flags are cleared; other errors end any preparing and return false so
				// the platform handles them.
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					isInitialized = false;
					isPreparing = false;
					mediaPlayer.release();
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setWakeMode(MusicService.this, PowerManager.PARTIAL_WAKE_LOCK);
					mediaPlayer.setOnCompletionListener(completionListener);
					// songIndex is unchanged, so a later playOrPause reloads the same song into
					// the new player.
					stateChangeObservable.notifyObservers(MultiPlayer.this);

					break;
				default:
					Log.w("MultiPlayer Error: " + what + "," + extra);
					isPreparing = false;
					// isInitialized is left as it was; only preparing ends.
					stateChangeObservable.notifyObservers(MultiPlayer.this);
					handled = false;
					break;
				}
				return handled;
			}
		};

		public MultiPlayer() {
			mediaPlayer.setWakeMode(MusicService.this, PowerManager.PARTIAL_WAKE_LOCK);
		}

		public void setDataSource(String path) {
			// Flags are set before the try so the notification after it already reports preparing;
			// the prepared callback later sets isInitialized and calls MultiPlayer.play.
			isInitialized = false;
			isPreparing = true;
			try {
				mediaPlayer.reset();
				mediaPlayer.setOnErrorListener(errorListener);
				mediaPlayer.setDataSource(path);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						isInitialized = true;
						isPreparing = false;
						play();
					}
				});
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.e("", e);
				// Any exception ends preparing without initializing, and observers are still told
				// once.
				isPreparing = false;
				stateChangeObservable.notifyObservers(this);
				return;
			}
			stateChangeObservable.notifyObservers(this);
		}

		public boolean isInitialized() {
			return isInitialized;
		}

		public boolean isPreparing() {
			return isPreparing;
		}

		public void playOrPause() {
			if (this.isInitialized) {
				if (mediaPlayer.isPlaying()) {
					this.pause();
				} else {
					this.play();
				}
			}
		}

		public boolean isPlaying() {
			// The flag is checked first, so mediaPlayer is only asked once it has been prepared.
			return !this.isInitialized ? false : mediaPlayer.isPlaying();
		}

		private void play() {
			if (this.isInitialized) {
				mediaPlayer.start();
				stateChangeObservable.notifyObservers(this);
			}
		}

		/**
		 * Returns the player to idle without notifying; only release notifies.
		 */
		private void stop() {
			mediaPlayer.reset();
			isInitialized = false;
			isPreparing = false;
		}

		public void release() {
			stop();
			// After this the MediaPlayer cannot be reused; the service drops its reference right
			// after.
			mediaPlayer.release();
			stateChangeObservable.notifyObservers(this);
		}

		private void pause() {
			if (this.isInitialized) {
				mediaPlayer.pause();
				stateChangeObservable.notifyObservers(this);
			}
		}

		public void addStateChangeObserver(Observer<MultiPlayer> observer) {
			stateChangeObservable.addObserver(observer);
		}

	}

	/**
	 * Forwards each MultiPlayer notification into the service's handleStateChange.
	 */
	private class StateChangeObserver implements Observer<MultiPlayer> {

		@Override
		public void update(MultiPlayer mediaPlayer) {
			handleStateChange(mediaPlayer);
		}

	}

}
