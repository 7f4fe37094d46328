/*
 * Wraps one TXVodPlayer behind a small state machine so callers can start, pause, resume, seek and
 * stop playback of a URL into a TXCloudVideoView. Public methods delegate to the inner
 * VideoPlayerState, which checks the current state before calling the private helpers that drive
 * the native player. Player events arrive on one shared listener, which updates the progress and
 * duration fields, advances the state and forwards to the optional IPlayerListener. A view must be
 * set before startPlayer, and a stop clears the view, the URL and the listener, so these must be
 * set again before the next playback.
 */
package com.eltevel.bmb.util.av;

import android.os.Bundle;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.eltevel.bmb.TudoApp;

public final class TxVideoPlayer {
	
	/**
	 * onComplete receives true only when playback ended on event -2301, and false for a normal
	 * end.
	 */
	public interface IPlayerListener {
		public void onPrepared();
		public void onBuffering();
		public void onPlayerProgress(int currProgress, int totalTime);
		public void onComplete(boolean isError);
		public void onSeekComplete();
	};

	/**
	 * startPlayer can only return NO_ERR or PARA_ERR here; PARA_ERR covers both a missing view and
	 * a nonzero result from startPlay.
	 */
	public static enum PLAYER_ERR_ENUM {
		NO_ERR, INVALID_URL_ERR, NETWORK_ERR, INVALID_OPERATE,
		PLAYER_BUSY_ERR, PARA_ERR
	};

	/**
	 * Created on the first start and reused afterwards, so it survives a release of the native
	 * player.
	 */
	private ITXLivePlayListener _txLivePlayListener;
	private TXCloudVideoView _videoView;
	private String _videoUrl;
	private IPlayerListener _playerListener;
	private TXVodPlayer _txVodPlayer;
	private VideoPlayerState _playerState = new VideoPlayerState();
	/**
	 * Written only by progress events and reset to 0 on stop; the fast forward and fast backward
	 * targets are computed from this and _currProgress.
	 */
	private int _duration = 0;
	private int _currProgress = 0;
	
	private static TxVideoPlayer _instance;
	/**
	 * Creates the instance on the first call; later calls return the same object until
	 * destroyInstance drops it.
	 */
	public static TxVideoPlayer getInstance() {
		if (_instance == null) {
			_instance = new TxVideoPlayer();
		}
		return _instance;
	}
	
	public static void destroyInstance() {
		if (_instance != null) {
			// Stops and releases the native player before dropping the instance, so the next
			// getInstance starts idle with no player.
			_instance.stop(true);
			_instance = null;
		}
	}
	
	private TxVideoPlayer() {
	}
	
	/**
	 * Any earlier session is stopped first, and PARA_ERR is returned when no view has been set.
	 */
	public PLAYER_ERR_ENUM startPlayer(String videoUrlFile) {
		return _playerState.onPlayWithUrl(videoUrlFile);
	}
	
	public void setVideoView(TXCloudVideoView videoView) {
		// A null view or the same view is ignored, and while preparing or seeking the change is
		// refused without notice.
		if (videoView != null && _videoView != videoView) {
			if (isBusy()) {
				return;
			}
			
			_videoView = videoView;
			// With no player yet, the view is attached later, when internalStartPlay binds it.
			if (_txVodPlayer != null) {
				_txVodPlayer.setPlayerView(_videoView);
			}
		}
	}
	
	public void setPlayerListener(IPlayerListener listener) {
		_playerListener = listener;
	}
	
	/**
	 * IDLE goes to PREPARE on a successful start and to PLAYING on the first start event; PLAYING
	 * moves to PAUSE or SEEKING and back; completion or stop returns to IDLE.
	 */
	private static enum PLAYER_STATE_ENUM {
		IDLE_STATE, PREPARE_STATE, PLAYING_STATE, PAUSE_STATE, SEEKING_STATE
	};

	/**
	 * Inner class so it can read and reset the outer player fields directly; every state change
	 * goes through it.
	 */
	private final class VideoPlayerState {

		private PLAYER_STATE_ENUM _state;

		VideoPlayerState() {
			_state = PLAYER_STATE_ENUM.IDLE_STATE;
		}
		
		PLAYER_STATE_ENUM getState()
		{
			return _state;
		}
		
		PLAYER_ERR_ENUM onPlayWithUrl(String url) {
			PLAYER_ERR_ENUM err = PLAYER_ERR_ENUM.NO_ERR;
			if (!isIdle()) {
				onStop(false);
			}
			_videoUrl = url;
			err = internalStartPlay();
			if (err == PLAYER_ERR_ENUM.NO_ERR) {
				// On failure the state stays IDLE, because any previous session was already
				// stopped above.
				_state = PLAYER_STATE_ENUM.PREPARE_STATE;
			}
			return err;
		}
		
		void onPrepared() {
			_state = PLAYER_STATE_ENUM.PLAYING_STATE;
			if (_playerListener != null) {
				_playerListener.onPrepared();
			}
		}
		
		/**
		 * Works only from PLAYING, and the state changes only if the native player reported that
		 * it was playing.
		 */
		boolean onPause() {
			boolean ret = false;
			if (_state == PLAYER_STATE_ENUM.PLAYING_STATE) {
				if (internalPause()){
					_state = PLAYER_STATE_ENUM.PAUSE_STATE;
					ret = true;
				}
			}
			return ret;
		}

		boolean onResume() {
			boolean ret = false;
			if (_state == PLAYER_STATE_ENUM.PAUSE_STATE) {
				if (internalResume()){
					_state = PLAYER_STATE_ENUM.PLAYING_STATE;
					ret = true;
				}
			}
			return ret;
		}

		void onStop(boolean releasePlayer) {
			// Does nothing when already idle, so repeated stops are harmless; with releasePlayer
			// false the TXVodPlayer is kept for the next start.
			if (_state != PLAYER_STATE_ENUM.IDLE_STATE) {
				if (_txVodPlayer != null) {
					_txVodPlayer.stopPlay(true); // true代表清除最后一帧画面
					if (releasePlayer) {
						_txVodPlayer = null;
					}
					
					if (_videoView != null) {
						_videoView.onDestroy();
					}
				}
				
				_videoUrl = "";
				_videoView = null;
				_duration = 0;
				_currProgress = 0;
				_state = PLAYER_STATE_ENUM.IDLE_STATE;
				// The listener is cleared, so setPlayerListener must be called again after each
				// stop.
				_playerListener = null;
			}
		}

		/**
		 * msec is not range-checked; the state stays SEEKING until the next start event, and
		 * isBusy is true meanwhile.
		 */
		boolean onSeek(int msec) {
			boolean ret = false;
			if (_state == PLAYER_STATE_ENUM.PLAYING_STATE) {
				if (_txVodPlayer != null) {
					_txVodPlayer.seek(msec);
					_state = PLAYER_STATE_ENUM.SEEKING_STATE;
					ret = true;
				}
			}
			return ret;
		}
		
		/**
		 * Clamps at 0: progress 3000 and step 5000 give target 0, while progress 8000 gives 3000.
		 * The result reflects only the state check, not whether onSeek went through.
		 */
		boolean onFastBackward(int msec) {
			boolean ret = false;
			if (_state == PLAYER_STATE_ENUM.PLAYING_STATE) {
				int desTime = 0;
				if (_currProgress - msec > 0) {
					desTime = _currProgress - msec;
				}
				onSeek(desTime);
				ret = true;
			}
			return ret;
		}
		
		/**
		 * Clamps at the duration: with duration 10000 and progress 8000, step 5000 gives 10000 and
		 * step 1000 gives 9000.
		 */
		boolean onFastForward(int msec) {
			boolean ret = false;
			if (_state == PLAYER_STATE_ENUM.PLAYING_STATE) {
				int desTime = _duration;
				if (_currProgress + msec < _duration) {
					desTime = _currProgress + msec;
				}
				onSeek(desTime);
				ret = true;
			}
			return ret;
		}
		
		void onSeekCompletionCB() {
			_state = PLAYER_STATE_ENUM.PLAYING_STATE;
			if (_playerListener != null) {
				_playerListener.onSeekComplete();
			}
		}
		
		/**
		 * Returns -1 while idle or preparing.
		 */
		int onGetCurrPosition() {
			int ret = -1;
			if (_state == PLAYER_STATE_ENUM.PLAYING_STATE ||
				_state == PLAYER_STATE_ENUM.PAUSE_STATE ||
				_state == PLAYER_STATE_ENUM.SEEKING_STATE) {
					ret = _currProgress;
			}
			return ret;
		}

		int onGetTotalTime() {
			int ret = -1;
			if (_state == PLAYER_STATE_ENUM.PLAYING_STATE ||
				_state == PLAYER_STATE_ENUM.PAUSE_STATE ||
				_state == PLAYER_STATE_ENUM.SEEKING_STATE) {
					ret = _duration;
			}
			return ret;
		}
		
		void onComplete(boolean isError) {
			_state = PLAYER_STATE_ENUM.IDLE_STATE;
			if (_playerListener != null) {
				_playerListener.onComplete(isError);
			}
		}
	}
	
	public final boolean isIdle() {
		return _playerState.getState() == PLAYER_STATE_ENUM.IDLE_STATE;
	}

	public final boolean isPlaying() {
		return _playerState.getState() == PLAYER_STATE_ENUM.PLAYING_STATE;
	}

	public final boolean isPause() {
		return _playerState.getState() == PLAYER_STATE_ENUM.PAUSE_STATE;
	}

	/**
	 * Busy means a start or a seek is waiting for its start event.
	 */
	public final boolean isBusy() {
		return _playerState.getState() == PLAYER_STATE_ENUM.PREPARE_STATE ||
		_playerState.getState() == PLAYER_STATE_ENUM.SEEKING_STATE;
	}

	public boolean pause() {
		return _playerState != null ? _playerState.onPause() : false;
	}

	public boolean resume() {
		return _playerState != null ? _playerState.onResume() : false;
	}

	public void stop(boolean releasePlayer) {
		if (_playerState != null) {
			_playerState.onStop(releasePlayer);
		}
	}
	
	public boolean seek(int msec) {
		return _playerState != null ? _playerState.onSeek(msec) : false;
	}
	
	/**
	 * Reuses the existing player after stopPlay(false), which keeps the last frame, or else
	 * creates one from the application context.
	 */
	private PLAYER_ERR_ENUM internalStartPlay() {
		//创建VodPlayer
		PLAYER_ERR_ENUM err = PLAYER_ERR_ENUM.NO_ERR;

		if (_videoView == null) {
			err = PLAYER_ERR_ENUM.PARA_ERR;
		} else {
			if (_txVodPlayer != null) {
				_txVodPlayer.stopPlay(false);
			} else {
				_txVodPlayer = new TXVodPlayer(TudoApp.getAppContext());
			}
			
			if (_txLivePlayListener == null) {
				_txLivePlayListener = new ITXLivePlayListener() {
					
					@Override
					public void onPlayEvent(int event, Bundle param) {
						if (event == 2004) { // 播放开始
							// A start event ends a pending seek; otherwise it completes
							// preparation.
							if (_playerState._state == PLAYER_STATE_ENUM.SEEKING_STATE) {
								_playerState.onSeekCompletionCB();
							} else {
								_playerState.onPrepared();
							}
						} else if (event == 2005) { // 播放进度
							_currProgress = param.getInt("EVT_PLAY_PROGRESS");
							_duration = param.getInt("EVT_PLAY_DURATION");
							
							if (_playerListener != null) {
								_playerListener.onPlayerProgress(_currProgress, _duration);
							}
						} else if (event == 2007) { // 缓冲中
							if (_playerListener != null) {
								_playerListener.onBuffering();
							}
						} else if (event == 2006 || // 播放结束
								event == -2301) { // 网络断开
							// Both events return to IDLE without stopping or releasing the native
							// player; only the network case is flagged as an error.
							_playerState.onComplete(event == -2301);
						}
					}
					
					@Override
					public void onNetStatus(Bundle status) {
					}
				};
			}
			
			// Listener and view are rebound on every start, so a view changed through setVideoView
			// takes effect here.
			_txVodPlayer.setPlayListener(_txLivePlayListener);
			_txVodPlayer.setPlayerView(_videoView);
			_txVodPlayer.enableHardwareDecode(true);
			_txVodPlayer.setRenderRotation(0);
			_txVodPlayer.setRenderMode(0);
			
			// A nonzero result from startPlay is reported as PARA_ERR.
			if (_txVodPlayer.startPlay(_videoUrl) != 0) {
				err = PLAYER_ERR_ENUM.PARA_ERR;
			}
		}
		
		return err;
	}
	
	/**
	 * Fails when there is no player or it is not playing, and the caller then leaves the state
	 * unchanged.
	 */
	boolean internalPause() {
		boolean isSuccess = false;
		if (_txVodPlayer != null) {
			if (_txVodPlayer.isPlaying()) {
				_txVodPlayer.pause();
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	/**
	 * Fails when there is no player or it is already playing.
	 */
	boolean internalResume() {
		boolean isSuccess = false;
		if (_txVodPlayer != null) {
			if (!_txVodPlayer.isPlaying()) {
				_txVodPlayer.resume();
				isSuccess = true;
			}
		}
		return isSuccess;
	}
}
