/*
 * Plays several local or asset audio files at once, each through its own TudoPlayer and
 * MediaPlayer. Each player is kept in a static SparseArray under an id from an increasing counter,
 * and startPlayer returns that id to the caller. The static methods look the id up and forward to
 * the instance, which hands the request to its PlayerState. PlayerState keeps an enum state and
 * calls the internal* methods that drive MediaPlayer. MediaPlayer callbacks come back through the
 * instance into PlayerState and then into the listener that startPlayer installs. That listener
 * applies volume and the initial seek on start, and on completion or error it tells native code
 * and drops the id.
 */
package com.eltevel.bmb.util.av;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.SparseArray;

import com.eltevel.bmb.TudoApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/*
 * 音频管理类
 */
public final class TudoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {


	// 支持同时多个音频播放
	static private int _audioPlayerCounter = 0;
	/**
	 * Created by the first startPlayer; entries leave on completion, error or destroyPlayer.
	 */
	static private SparseArray<TudoPlayer> _players; // 控制同时多个音频播放，用于管理id和player映射关系

	private int _idx = 0;
	private MediaPlayer _player = null;
	/**
	 * Opened in internalPlay and closed and cleared by onPrepared or internalStop.
	 */
	private FileInputStream mFis = null; // 打开手机文件
	private AssetManager _assetManager;
	private String _audioFile;
	private PlayerState _playerState;
	private IPlayerEventListener _eventListener;

	// 播放音频
	static public int startPlayer(String url, final float gain, double seekTime) {
		if (_players == null) {
			_players = new SparseArray<TudoPlayer>();
		}

		// Ids start at 1 and the counter is never reset, so the third call returns 3 even if the
		// first two players have finished.
		_audioPlayerCounter++;
		final TudoPlayer tmpTudoPlayer = new TudoPlayer(_audioPlayerCounter);
		tmpTudoPlayer.setPlayerEventListener(new IPlayerEventListener() {
			@Override
			public void onStartPlay(int duration) {
				// The listener runs from onPreparedCB, so volume is applied to a prepared, started
				// player.
				tmpTudoPlayer.internalSetVolume(gain);
				if (seekTime > 0) {
					try {
						// onSeek only acts in PLAYING_STATE, which onPreparedCB sets just before
						// calling this listener.
						tmpTudoPlayer.seek(seekTime);
					}
					catch (IllegalStateException exception) {
						exception.printStackTrace();
					}
				}
			}

			@Override
			public void onError(int what, int extra) {
				// 通知native层播放结束（出错）
				onPlayedCompletedCB(tmpTudoPlayer.getIdx(), true);
				// onError returns true, so MediaPlayer will not call onCompletion; this is the
				// only place an errored id is removed.
				_players.remove(tmpTudoPlayer.getIdx());
			}

			@Override
			public void onCompleted() {
				// 通知native层播放完成了
				onPlayedCompletedCB(tmpTudoPlayer.getIdx(), false);
				_players.remove(tmpTudoPlayer.getIdx());
			}

			@Override
			public void onAudioBuffering(int buffering) {
			}

			@Override
			public void onResumePlay() {
			}

		});
		// The id is registered and returned whether or not preparation started; a failed start
		// leaves the player in IDLE_STATE.
		tmpTudoPlayer.playAudio(url);
		_players.put(_audioPlayerCounter, tmpTudoPlayer);
		return _audioPlayerCounter;
	}

	// 获取音频播放时长
	static public int getAudioFileDuration(String audioFile) {
		// Uses a throwaway player prepared synchronously and returns 0 if the file is missing or
		// any step throws.
		int duration = 0;
		final File file = new File(audioFile);
		if (file.exists()) {
			final MediaPlayer player = new MediaPlayer();
			try (FileInputStream fis = new FileInputStream(file)) {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(fis.getFD());
				// The stream is closed right after setDataSource; the close by try-with-resources
				// on exit is then a no-op for FileInputStream.
				fis.close();
				player.prepare();
				duration = player.getDuration();
			}
			catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException exception) {
				exception.printStackTrace();
			}
			finally {
				// Released on every path, so each call frees its temporary player.
				player.release();
			}
		}
		return duration;
	}

	// 暂停音频
	static public void pauseAudio(int audioId) {
		final TudoPlayer player = _players.get(audioId);
		if (player != null) {
			player.pauseAudio();
		}
	}

	// 继续播放
	static public void resumeAudio(int audioId) {
		final TudoPlayer player = _players.get(audioId);
		if (player != null) {
			player.resumeAudio();
		}
	}

	// 设置音量
	static public void setVolume(int audioId, float volume) {
		final TudoPlayer player = _players.get(audioId);
		if (player != null) {
			player.internalSetVolume(volume);
		}
	}

	// 播放器是否空闲
	static public boolean isAudioIdle(int audioId) {
		final TudoPlayer player = _players.get(audioId);
		// An unknown or finished id counts as idle, not playing and not paused; getCurrPosition
		// gives -1 for it.
		return player != null ? player.isIdle() : true;
	}

	// 播放器是否播放状态
	static public boolean isAudioPlaying(int audioId) {
		final TudoPlayer player = _players.get(audioId);
		return player != null ? player.isPlaying() : false;
	}

	// 播放器是否暂停状态
	static public boolean isAudioPause(int audioId) {
		final TudoPlayer player = _players.get(audioId);
		return player != null ? player.isPause() : false;
	}

	// 获取当前播放位置
	static public int getCurrPosition(int audioId) {
		final TudoPlayer player = _players.get(audioId);
		return player != null ? player.getCurrentPosition() : -1;
	}

	// seek
	static public void seek(int audioId, double milliSecond) {
		final TudoPlayer player = _players.get(audioId);
		if (player != null) {
			player.seek(milliSecond);
		}
	}

	// 停止某个音频播放
	static public void destroyPlayer(int audioId) {
		final TudoPlayer player = _players.get(audioId);
		if (player != null) {
			player.stopAudio();
			_players.remove(player.getIdx());
		}
	}

	/* 枚举播放器状态 */
	private enum PLAYER_STATE_ENUM {
		/**
		 * SEEKING_STATE blocks pause, resume and another seek until onSeekCompletionCB returns to
		 * PLAYING_STATE.
		 */
		IDLE_STATE, PREPARE_PLAY_STATE, PLAYING_STATE, PAUSE_STATE, SEEKING_STATE
	}

	/* 播放器状态管理 */
	private class PlayerState {
		private PLAYER_STATE_ENUM _state = PLAYER_STATE_ENUM.IDLE_STATE;

		/**
		 * Always passes through IDLE_STATE and moves to PREPARE_PLAY_STATE only if internalPlay
		 * reached prepareAsync without an exception.
		 */
		boolean onPlay(String audioFile) {
			boolean bOK = false;
			internalStop();
			_state = PLAYER_STATE_ENUM.IDLE_STATE;
			bOK = internalPlay(audioFile);
			if (bOK) {
				_state = PLAYER_STATE_ENUM.PREPARE_PLAY_STATE;
			}
			return bOK;
		}

		void onPreparedCB() {
			_state = PLAYER_STATE_ENUM.PLAYING_STATE;
			if (_eventListener != null) {
				// Reads the duration from the player that onPrepared has just started.
				_eventListener.onStartPlay(_player.getDuration());
			}
		}

		boolean onPause() {
			boolean bOK = false;
			if (_state == PLAYER_STATE_ENUM.PLAYING_STATE) {
				bOK = internalPause();
				if (bOK) {
					_state = PLAYER_STATE_ENUM.PAUSE_STATE;
				}
			}
			return bOK;
		}

		boolean onResume() {
			boolean bOK = false;
			if (_state == PLAYER_STATE_ENUM.PAUSE_STATE) {
				bOK = internalResume();
				if (bOK) {
					_state = PLAYER_STATE_ENUM.PLAYING_STATE;
				}
			}
			return bOK;
		}

		void onStop() {
			if (_state != PLAYER_STATE_ENUM.IDLE_STATE) {
				internalStop();
				_state = PLAYER_STATE_ENUM.IDLE_STATE;
			}
		}

		/**
		 * Only acts from PLAYING_STATE; a seek asked for while preparing, paused or mid-seek is
		 * ignored and returns false.
		 */
		boolean onSeek(int milliSecond) {
			boolean bOK = false;
			if (_state == PLAYER_STATE_ENUM.PLAYING_STATE) {
				bOK = internalSeekToPositon(milliSecond);
				if (bOK) {
					_state = PLAYER_STATE_ENUM.SEEKING_STATE;
				}
			}
			return bOK;
		}

		void onSeekCompletionCB() {
			_state = PLAYER_STATE_ENUM.PLAYING_STATE;
		}

		int onGetCurrPosition() {
			// Gives -1 outside PLAYING_STATE and PAUSE_STATE, so also while preparing or seeking.
			return _state == PLAYER_STATE_ENUM.PLAYING_STATE || _state == PLAYER_STATE_ENUM.PAUSE_STATE
					? (_player != null ? _player.getCurrentPosition() : -1) : -1;
		}

		int onGetDuration() {
			return _state == PLAYER_STATE_ENUM.PLAYING_STATE || _state == PLAYER_STATE_ENUM.PAUSE_STATE
					? (_player != null ? _player.getDuration() : -1) : -1;
		}

		/**
		 * The player is reset and released, as its id is dropped once the sound has played. The
		 * state changes only if a player exists.
		 */
		void onCompletionCB() {
			// With _player null afterwards, a later internalStop or onStop does nothing to
			// MediaPlayer.
			if (_player != null) {
				try {
					_player.reset();
				}
				catch (IllegalStateException exception) {
					exception.printStackTrace();
				}
				_player.release();
				_player = null;
				_state = PLAYER_STATE_ENUM.IDLE_STATE;
			}
		}

		boolean isIdle() {
			return _state == PLAYER_STATE_ENUM.IDLE_STATE;
		}

		boolean isPlaying() {
			return _state == PLAYER_STATE_ENUM.PLAYING_STATE;
		}

		boolean isPause() {
			return _state == PLAYER_STATE_ENUM.PAUSE_STATE;
		}

		boolean isSeeking() {
			return _state == PLAYER_STATE_ENUM.SEEKING_STATE;
		}
	}

	// 构造函数
	private TudoPlayer(int idx) {
		_idx = idx;
		// TudoApp.getAppContext() must already return a context when a player is created.
		_assetManager = TudoApp.getAppContext().getAssets();
		_playerState = new PlayerState();
	}

	private void setPlayerEventListener(IPlayerEventListener eventListener) {
		_eventListener = eventListener;
	}

	private int getIdx() {
		return _idx;
	}

	private void playAudio(String audioFile) {
		_playerState.onPlay(audioFile);
	}

	private int getCurrentPosition() {
		return _playerState.onGetCurrPosition();
	}

	// seek
	private void seek(double milliSecond) {
		// The cast truncates toward zero, so 1500.9 ms becomes 1500.
		_playerState.onSeek((int) milliSecond);
	}

	// 停止
	public void stopAudio() {
		_playerState.onStop();
	}

	private void pauseAudio() {
		_playerState.onPause();
	}

	public void resumeAudio() {
		_playerState.onResume();
	}

	public boolean isIdle() {
		return _playerState.isIdle();
	}

	// 播放器是否播放状态
	public boolean isPlaying() {
		return _playerState.isPlaying();
	}

	// 播放器是否暂停状态
	public boolean isPause() {
		return _playerState.isPause();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (_eventListener != null) {
			_eventListener.onAudioBuffering(percent);
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		if (_eventListener != null) {
			_eventListener.onError(what, extra);
		}
		// Returning true marks the error handled, so onCompletion is not called and the listener's
		// onError is the only end notification.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Resets and releases the player before the listener reports to native code and removes
		// the id.
		_playerState.onCompletionCB();
		if (_eventListener != null) {
			_eventListener.onCompleted();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// These listeners are attached only after preparation succeeds, so completion and seek
		// callbacks never come from an unprepared player.
		_player.setOnCompletionListener(this);
		_player.setOnSeekCompleteListener(this);
		_player.start(); // 开始播放音乐
		try {
			// 关闭文件输入流
			if (mFis != null)
				mFis.close();
		}
		catch (IOException exception) {
			exception.printStackTrace();
		}
		mFis = null;
		// Moves to PLAYING_STATE and then fires onStartPlay, which is where startPlayer applies
		// gain and the initial seek.
		_playerState.onPreparedCB();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		_playerState.onSeekCompletionCB();
		if (_eventListener != null) {
			_eventListener.onResumePlay();
		}
	}

	private void internalSetVolume(float volume) {
		if (_player != null) {
			// Only the upper bound is capped: 1.5 becomes 1.0 and lower values pass unchanged.
			volume = volume > 1 ? 1 : volume;
			try {
				_player.setVolume(volume, volume);
			}
			catch (IllegalStateException exception) {
				exception.printStackTrace();
			}
		}
	}

	private boolean internalPlay(String audioFile) {
		internalStop();
		_player = new MediaPlayer();
		_audioFile = audioFile;
		AssetFileDescriptor fd = null;
		FileInputStream isFile = null;
		boolean bHasError = false;
		try {
			// 判断正常文件
			File file = new File(_audioFile);
			if (file.exists()) {
				mFis = new FileInputStream(file); // 打开手机文件
				isFile = mFis;
			}
			else {
				// A path that is not an existing file is treated as an asset name after dropping
				// its first seven characters.
				_audioFile = _audioFile.substring(7, _audioFile.length());
				fd = _assetManager.openFd(_audioFile);
			}

			_player.setOnPreparedListener(this); // 准备监听器
			_player.setOnErrorListener(this);
			_player.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音乐流方式

			// 初始化播放器的资源和状态
			if (isFile != null) {
				_player.setDataSource(mFis.getFD()); // 设置文件来源
			}
			else {
				// An asset descriptor can cover part of a larger file, so its offset and length
				// are passed; it is closed once the source is set.
				_player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			_player.prepareAsync(); // 进行异步缓冲准备
		}
		catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException exception) {
			bHasError = true;
			exception.printStackTrace();
		}
		// True only when no exception was thrown and either a file stream or an asset descriptor
		// was opened.
		return !bHasError && (isFile != null || fd != null);
	}

	private boolean internalPause() {
		boolean bOK = false;
		if (_player != null && _player.isPlaying()) {
			_player.pause();
			bOK = true;
		}
		return bOK;
	}

	private boolean internalResume() {
		boolean bOK = false;
		// Together with the PAUSE_STATE check in onResume, start is only called on a player that
		// isn't already playing.
		if (_player != null && !_player.isPlaying()) {
			_player.start();
			bOK = true;
		}
		return bOK;
	}

	private boolean internalSeekToPositon(int milliSecond) {
		// Seeks only while MediaPlayer reports playing; otherwise returns false and onSeek keeps
		// the current state.
		if (_player != null && _player.isPlaying()) {
			try {
				_player.seekTo(milliSecond);
				return true;
			}
			catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Does nothing when the player is already gone, for example after onCompletionCB released it.
	 */
	private void internalStop() {
		if (_player != null) {
			try {
				// A player stopped before it was prepared still holds the open file stream.
				if (mFis != null)
					mFis.close();
				_player.stop();
				_player.reset();
			}
			catch (IllegalStateException | IOException exception) {
				exception.printStackTrace();
			}
			finally {
				// Released even if stop throws.
				_player.release();
				_player = null;
				mFis = null;
			}
		}
	}

	// 播放结束回调给native层
	native static void onPlayedCompletedCB(int playerId, boolean hasError);

	/**
	 * Implemented per player by startPlayer: onStartPlay follows preparation and onResumePlay
	 * follows each completed seek.
	 */
	interface IPlayerEventListener {
		// 开始播放
		void onStartPlay(int duration);
		
		// 失败
		void onError(int what, int extra);

		// 播放完成
		void onCompleted();
		
		// 缓冲
		void onAudioBuffering(int percent);

		// 恢复播放
		void onResumePlay();
	}

}
