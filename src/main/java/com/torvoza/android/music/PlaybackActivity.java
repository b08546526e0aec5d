/*
 * Shows the current song with play/pause, next and previous buttons that send commands to the
 * music service. While in the foreground it binds the service and registers an observer that
 * redraws the screen on every service state change; onPause unregisters and unbinds. Redrawing
 * sets the title, button states, loading indicator and album art, which an AlbumArtSetter loads in
 * the background and which is ignored and replaced whenever the song changes.
 */
package com.torvoza.android.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.util.AsyncTask;
import com.torvoza.android.util.DrawableDownloader;
import com.torvoza.android.util.Log;

public class PlaybackActivity extends Activity {

	private ServiceConnection connection;

	private Observer<MusicService> stateChangeObserver;

	/**
	 * Starts with a setter for no file so resetAlbumArt can always call ignore and getAbstractFile
	 * on the current one.
	 */
	private AlbumArtSetter thumbnailSetter = new AlbumArtSetter(null);

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.playback;
	}

	@Override
	protected void onCreateSpecific(Bundle savedInstanceState) {
		ImageView playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons go through the service's async control and hold no direct reference to
				// it.
				MusicService.getAsyncMusicControl().playOrPause();
			}
		});

		ImageView nextButton = (ImageView) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicService.getAsyncMusicControl().next();
			}
		});

		ImageView prevButton = (ImageView) findViewById(R.id.prev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicService.getAsyncMusicControl().prev();
			}
		});

	}

	/**
	 * Ensures that connection != null after method termination as long as
	 * connection remains valid (is unbinded).
	 */
	private void bindActivityToService() {
		// The null check keeps repeated onResume calls from binding twice; onPause unbinds with
		// the same application context.
		if (this.connection == null) {

			Context appContext = getApplicationContext();
			android.content.Intent service = new android.content.Intent(appContext, MusicService.class);
			// Both callbacks are empty: binding only creates and keeps the service
			// (BIND_AUTO_CREATE), while the instance itself is reached via runAsync.
			this.connection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// intentionally empty
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					// intentionally empty
				}
			};
			appContext.bindService(service, this.connection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onPause() {
		if (this.connection != null) {

			// Unregistering before unbinding stops the service from redrawing a paused screen.
			MusicService.getAsyncMusicControl().unregisterToStateChange(this.stateChangeObserver);

			Context appContext = getApplicationContext();
			appContext.unbindService(connection);
			this.connection = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.bindActivityToService();

		// A new observer each resume; this same instance is the one onPause unregisters.
		this.stateChangeObserver = new Observer<MusicService>() {

			@Override
			public void update(MusicService musicService) {
				resetUi(musicService);
			}
		};

		// Registers and draws once the service instance is available.
		MusicService.runAsync(new Observer<MusicService>() {
			@Override
			public void update(MusicService musicService) {
				musicService.registerToStateChange(stateChangeObserver);
				resetUi(musicService);
			}
		});

	}

	private void resetUi() {

		// Fetches the service asynchronously and redraws from it.
		MusicService.runAsync(new Observer<MusicService>() {
			@Override
			public void update(MusicService musicService) {
				resetUi(musicService);
			}
		});

	}

	private void resetUi(MusicService musicService) {
		resetPlayButton(musicService);
		resetTitle(musicService);
		resetNextButton(musicService);
		resetPrevButton(musicService);
		resetLoadingIndicator(musicService);
		resetAlbumArt(musicService);
	}

	private void resetAlbumArt(MusicService musicService) {

		AbstractFile nowPlaying = musicService.getLoaded();

		// With no song or no preview URL, the default art is shown and any pending download is
		// ignored so its result is not applied.
		if (nowPlaying == null || nowPlaying.getPreviewUrl() == null) {

			((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.default_album_art_2x);

			thumbnailSetter.ignore();
			thumbnailSetter = new AlbumArtSetter(null);
		}

		else if (!nowPlaying.equals(thumbnailSetter.getAbstractFile())) {
			thumbnailSetter.ignore();
			thumbnailSetter = new AlbumArtSetter(nowPlaying);
			thumbnailSetter.execute();
		}

	}

	private void resetLoadingIndicator(MusicService musicService) {
		toggleRefreshIcon(musicService.isPreparing());
	}

	private void resetPrevButton(MusicService musicService) {
		ImageView prevButton = (ImageView) findViewById(R.id.prev);
		prevButton.setEnabled(musicService.hasPrev());
	}

	private void resetNextButton(MusicService musicService) {
		ImageView nextButton = (ImageView) findViewById(R.id.next);
		nextButton.setEnabled(musicService.hasNext());
	}

	private void resetTitle(MusicService musicService) {
		TextView titleText = (TextView) findViewById(R.id.title);
		AbstractFile nowPlaying = musicService.getLoaded();
		String songName = "";
		if (nowPlaying != null) {
			songName = nowPlaying.getName();
		}
		titleText.setText(songName);
	}

	private void resetPlayButton(MusicService musicService) {
		ImageView playButton = (ImageView) findViewById(R.id.play);

		// The button stays disabled until a song is prepared, and shows pause only while it is
		// actually playing.
		if (musicService.getLoaded() == null || !musicService.isInitialized()) {
			playButton.setImageResource(R.drawable.play);
			playButton.setEnabled(false);
		} else {

			playButton.setEnabled(true);
			if (musicService.isPlaying()) {
				playButton.setImageResource(R.drawable.pause);
			} else {
				playButton.setImageResource(R.drawable.play);
			}
		}

	}

	/**
	 * Intent for this screen, used by the music service's notification.
	 */
	public static class Intent extends android.content.Intent {

		public Intent(Context packageContext) {
			super(packageContext, PlaybackActivity.class);
		}

	}

	/**
	 * Downloads the preview image of one file in the background and puts it into the image view.
	 */
	private class AlbumArtSetter extends AsyncTask<String, Void, Bitmap> {

		private AbstractFile abstractFile;

		public AlbumArtSetter(AbstractFile abstractFile) {
			this.abstractFile = abstractFile;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				bitmap = DrawableDownloader.download(abstractFile.getPreviewUrl());
			} catch (Exception e) {
				Log.e("", e);
				// On a failed download the task marks itself ignored and returns null.
				ignore();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecuteSpecific(Bitmap result) {
			ImageView image = (ImageView) findViewById(R.id.image);
			image.setImageBitmap(result);
		}

		public AbstractFile getAbstractFile() {
			return abstractFile;
		}

	}
}
