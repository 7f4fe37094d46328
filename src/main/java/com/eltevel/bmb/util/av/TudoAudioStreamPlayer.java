/*
 * Streams one network audio source at a time through a single shared MediaPlayer, and every static
 * entry point forwards to the one lazily created instance. Playing a URL first tears down any
 * previous player and builds a fresh one. It then prepares asynchronously. onPrepared starts
 * playback and reports the duration to native code, onBufferingUpdate reports progress as a
 * fraction, and onCompletion clears the state and notifies native code. Three flags (running,
 * playing, seeking) sit beside the player and gate pause, resume, seek and the getters.
 */
package com.eltevel.bmb.util.av;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放网络音频
 */
public final class TudoAudioStreamPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	/**
	 * Created by the first getInstance call; every static method goes through this one object.
	 */
	private static TudoAudioStreamPlayer mInstance = null;

	private MediaPlayer mMediaPlayer = null;

	private boolean mIsRunning = false; // 代表播放器服务是否运行或暂停，若停止则为false
	private boolean mIsPlaying = false; // 代表播放器是否于播放状态，若暂停则为false
	/**
	 * Set after innerSeekToPositon issues seekTo and cleared by onSeekComplete, innerStop or
	 * onCompletion; while set, further seek requests are dropped.
	 */
	private boolean mIsSeeking = false;

	public static TudoAudioStreamPlayer getInstance() {
		if (mInstance == null)
			mInstance = new TudoAudioStreamPlayer();
		return mInstance;
	}

	public static boolean playAudioSteam(String url) {
		return getInstance().innerPlayWithUrl(url);
	}

	public static void stopAudioSteam() {
		getInstance().innerStop();
	}

	public static boolean pauseAudioSteam() {
		return getInstance().innerPause();
	}

	public static boolean resumeAudioSteam() {
		return getInstance().innerResume();
	}
	
	public static void forward(int millis){
		getInstance().innerForward(millis);
	}
	
	
	public static void rewind(int millis){
		getInstance().innerRewind(millis);
	}

	public static void seekToPosition(int startPos) {
		getInstance().innerSeekToPositon(startPos);
	}

	public static int getAudioSteamDuration() {
		return getInstance().innerGetDuration();
	}

	public static int getAudioSteamPosition() {
		return getInstance().innerGetPosition();
	}

	public static boolean isAudioSteamRunning() {
		return getInstance().innerIsRuning();
	}

	public static boolean isAudioSteamPlaying() {
		return getInstance().innerIsPlaying();
	}

	public static boolean isAudioSteamPaused() {
		return getInstance().innerIsPaused();
	}

	private boolean innerPlayWithUrl(String url) {
		// 手工重置播放器恢复初始状态
		innerStop();

		// 初始化播放器
		boolean bHasError = false;
		// innerStop always leaves mMediaPlayer null, so this branch runs on every call and each
		// URL gets a new player with its listeners attached.
		if (mMediaPlayer == null) {
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音乐流方式
				mMediaPlayer.setOnBufferingUpdateListener(TudoAudioStreamPlayer.this); // 设置缓冲侦听器
				mMediaPlayer.setOnPreparedListener(TudoAudioStreamPlayer.this); // 设置准备完成侦听器
				mMediaPlayer.setOnErrorListener(TudoAudioStreamPlayer.this); // 设置错误侦听器
				mMediaPlayer.setOnSeekCompleteListener(TudoAudioStreamPlayer.this); // 设置seek完成侦听器
			}
			catch (Exception e) {
				bHasError = true;
				e.printStackTrace();
			}
		}

		// 设置播放源路径urlPath，并准备播放
		boolean bPrepared = false;
		if (!bHasError && mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(url);
				// prepareAsync returns at once, so a true result only means preparation started;
				// playback and mIsRunning come later in onPrepared.
				mMediaPlayer.prepareAsync(); // 进行异步缓冲准备
				bPrepared = true;
			}
			catch (IllegalArgumentException e) {
				bHasError = true;
				e.printStackTrace();
			}
			catch (IllegalStateException e) {
				bHasError = true;
				e.printStackTrace();
			}
			catch (IOException e) {
				bHasError = true;
				e.printStackTrace();
			}
		}
		return !bHasError && bPrepared;
	}

	/**
	 * The finally block releases and drops the player even when stop throws, for example on a
	 * player that never finished preparing.
	 */
	private void innerStop() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			finally {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

		// 状态复位
		mIsPlaying = false;
		mIsRunning = false;
		mIsSeeking = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start(); // 开始播放
		// The completion listener is attached only once preparation has succeeded.
		mp.setOnCompletionListener(this); // 设置播放完成侦听器
		mIsPlaying = true;
		mIsRunning = true;
		
		onAudioStreamStartPlay(mp.getDuration());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 播放完成重置状态
		mIsPlaying = false;
		mIsRunning = false;
		mIsSeeking = false;

		onAudioStreamPlayed();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// MediaPlayer reports 0 to 100, which is scaled to 0.0 to 1.0; for example 45 becomes
		// 0.45F.
		onAudioBufferCB(percent / 100.0F);
	}

	private boolean innerPause() {
		boolean bOk = false;
		// Needs both flags and the player itself to report playing; otherwise nothing changes and
		// false is returned.
		if (mIsRunning && mIsPlaying) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mIsPlaying = false;
				bOk = true;
			}
		}
		return bOk;
	}

	private boolean innerResume() {
		boolean bOk = false;
		// mIsRunning is only set in onPrepared, so a resume before preparation finishes returns
		// false.
		if (mIsRunning && !mIsPlaying) {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
				bOk = true;
				mIsPlaying = true;
			}
		}
		return bOk;
	}

	private boolean innerIsPlaying() {
		return mIsRunning && mIsPlaying;
	}

	private boolean innerIsPaused() {
		return mIsRunning && !mIsPlaying;
	}

	private boolean innerIsRuning() {
		return mIsRunning;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false lets MediaPlayer call onCompletion, which resets the flags, but only
		// once onPrepared has attached that listener.
		return false;
	}
	
	public static boolean isSeeking() {
		return getInstance().innerIsSeeking();
	}
	
 
	private boolean innerIsSeeking() {
		return mIsSeeking;
	}
	
	private void innerForward(int millis) {
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
			try {
				// The offset is taken from the current position and not clamped; at 30000 ms a
				// forward of 5000 asks for 35000. onSeekComplete still fires afterwards.
				mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + millis);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void innerRewind(int millis) {
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
			try {
				// At 3000 ms a rewind of 5000 asks for -2000, which is passed to seekTo as it is.
				mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() - millis);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	private void innerSeekToPositon(int startPos) {
		if(mIsSeeking){
			return;
		}
		
		if (mMediaPlayer != null) {
			// Resumes a paused stream so that it plays after the seek; innerResume does nothing if
			// the stream isn't running or is already playing.
			innerResume();
			try {
				mMediaPlayer.seekTo(startPos); 
				
				mIsSeeking = true;
			}
			catch (IllegalArgumentException | IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private int innerGetDuration() {
		int duration = 0;
		// Returns 0 until onPrepared sets mIsRunning, and again after stop or completion.
		if (mIsRunning && mMediaPlayer != null) {
			duration = mMediaPlayer.getDuration();
		}
		return duration;
	}

	private int innerGetPosition() {
		int currPostion = 0;
		if (mIsRunning && mMediaPlayer != null) {
			currPostion = mMediaPlayer.getCurrentPosition();
		}
		return currPostion;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mIsSeeking = false;
		// Every finished seek, including forward and rewind, sends the start-play notification
		// with the duration again.
		onAudioStreamStartPlay(mp.getDuration());
	}

	/**
	 * Implemented in native code, which must be loaded before any player callback runs.
	 */
	public native static void onAudioBufferCB(float percent);

	public native static void onAudioStreamPlayed();

	public native static void onAudioStreamStartPlay(int duration);
}
