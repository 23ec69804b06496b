/*
 * A bound service that holds a single MediaPlayer looping one local audio file. Clients bind, call
 * initPlayer with a path, then start, pause and seek, and read position and duration. Every binder
 * method forwards to the matching service method. Each control method checks the shared player for
 * null, so calls made before initPlayer or after releasePlayer do nothing, and the getters return
 * 0 or false. Destroying the service releases the player.
 */
package com.rallario.ringtonebox.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.rallario.ringtonebox.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayerService extends Service {
	
	private static final String CLASS_TAG = "AudioPlayerService";
	
	/**
	 * Null before initPlayer, after releasePlayer, and when initPlayer finds no file at the path.
	 */
	private MediaPlayer mMediaPlayer;
	
	private String mAudioPath;
	
	private String mAudioTitle;

	private AudioPlayerServiceBinder binder = new AudioPlayerServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}
	
	
	
	/**
	 * Returning false tells MediaPlayer the error was not handled, so it goes on to call the
	 * completion listener.
	 */
	public class PlayOnErrorListener implements
			android.media.MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	}

	public class PlayOnPreparedListener implements
			android.media.MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mediaplayer) {
		}
	}

	public class PlayOnCompletionListener implements
			android.media.MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaplayer) {
		}
	}
	
	/**
	 * Hands out the service instance itself, so it is usable only by clients in the same process.
	 */
	public class AudioPlayerServiceBinder extends Binder {
	    public AudioPlayerService getService() {
	        return AudioPlayerService.this;
	    }
	    
	    public void initPlayer(String audioUri, String audioTitle) {
	    	AudioPlayerService.this.initPlayer(audioUri, audioTitle);
	    }

		public void releasePlayer() {
			AudioPlayerService.this.releasePlayer();
		}

		public void startPlayer() {
			AudioPlayerService.this.startPlayer();
		}

		public void pausePlayer() {
			AudioPlayerService.this.pausePlayer();
		}

		public void seekTime(float time) {
			AudioPlayerService.this.seekTime(time);
		}

		public void seekTo(int msec) {
			AudioPlayerService.this.seekTo(msec);
		}

		public int getCurrentPosition() {
			return AudioPlayerService.this.getCurrentPosition();
		}

		public int getDuration() {
			return AudioPlayerService.this.getDuration();
		}

		public boolean getIsPlaying() {
			return AudioPlayerService.this.getIsPlaying();
		}
		
		public String getAudioTitle() {
			return AudioPlayerService.this.getAudioTitle();
		}
	}
	
	/**
	 * Path and title are stored before anything can fail, so getAudioTitle reports the new title
	 * even if loading fails.
	 */
	public void initPlayer(String audioPath, String audioTitle) {
		try {
			mAudioPath = audioPath;
			mAudioTitle = audioTitle;
			File file = new File(mAudioPath);
			// Releases any earlier player first, so only one native player exists at a time.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			// A missing file leaves the player null, with no toast.
			if (file.exists()) {
				// file stream, closed once the player has taken its descriptor
				try (FileInputStream subsetInputStream = new FileInputStream(file.getAbsolutePath())) {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setOnErrorListener(new PlayOnErrorListener());
					mMediaPlayer.setOnPreparedListener(new PlayOnPreparedListener());
					mMediaPlayer.setOnCompletionListener(new PlayOnCompletionListener());
					mMediaPlayer.reset();
					// Looping makes playback restart at the end instead of stopping.
					mMediaPlayer.setLooping(true);
					// Offset 0 and the file's full length make the whole file the data source.
					mMediaPlayer.setDataSource(subsetInputStream.getFD(), 0, file.length());
					// prepare blocks the calling thread until the player is ready.
					mMediaPlayer.prepare();
				}
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
			// Only I/O failures show a toast; the other exceptions are just printed.
			Toast.makeText(this, R.string.player_service_load_file, Toast.LENGTH_LONG).show();
			
		} 
		
	}

	/**
	 * The reference is nulled, so later calls see no player and do nothing.
	 */
	public void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Only the path is cleared; the title stays, so getAudioTitle still returns the last one.
		mAudioPath = "";		
	}

	public void startPlayer() {
		// Checking getIsPlaying first means start is never called on a player that is already
		// running.
		if (mMediaPlayer != null && !getIsPlaying()) {
			mMediaPlayer.start();
		}
	}

	public void pausePlayer() {
		if (mMediaPlayer != null && getIsPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void seekTime(float time) {
		// Seconds become milliseconds by truncation, so 1.2345 seeks to 1234 ms.
		int msec = (int) (time * 1000);
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		}
	}
	
	public void seekTo(int msec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		}
	}

	/**
	 * An IllegalStateException from the player is swallowed, so callers get 0 instead of an
	 * exception; the two getters below do the same.
	 */
	public int getCurrentPosition() {
		int position = 0;
		try {
			if (mMediaPlayer != null) {
				position = mMediaPlayer.getCurrentPosition();
			}
		} catch (IllegalStateException e) {
		}
		return position;
	}

	public int getDuration() {
		int duration = 0;
		try {
			if (mMediaPlayer != null) {
				duration = mMediaPlayer.getDuration();
			}
		} catch (IllegalStateException e) {
		}
		return duration;
	}
	
	public boolean getIsPlaying() {
		boolean playing = false;
		try {
			if (mMediaPlayer != null) {
				playing = mMediaPlayer.isPlaying();
			}
		} catch (IllegalStateException e) {
		}
		return playing;
	}
	
	public String getAudioTitle() {
		return mAudioTitle;
	}

}
