/*
 * Lazily created singleton that tracks wired headset and audio-route changes through one broadcast
 * receiver registered on the application context. startListen stores the callback and registers
 * the receiver. stopListen unregisters it so a later startListen can register again, while
 * isHeadsetPluggedIn asks AudioManager directly.
 */
package com.eltevel.bmb;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class HeadSet {
	private static HeadSet mHeadSet = null;
	private AudioManager mAudioManager = null;
	private Context mContext = null;
	private HeadsetPlugReceiver mHeadsetPlugReceiver;
	private IHeadsetPluggedEvent mIHeadsetPluggedEvent;

	public static HeadSet getInstance() {
		if (mHeadSet == null) {
			mHeadSet = new HeadSet();
		}
		return mHeadSet;
	}

	private HeadSet() {
		mContext = TudoApp.getAppContext();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * If a receiver is already registered, only the stored callback changes; the existing receiver
	 * keeps the callback it was built with.
	 */
	public void startListen(IHeadsetPluggedEvent ihpe) {
		mIHeadsetPluggedEvent = ihpe;
		registerHeadSetReceiver();
	}

	public void stopListen() {
		if (mHeadsetPlugReceiver != null) {
			mContext.unregisterReceiver(mHeadsetPlugReceiver);
			mHeadsetPlugReceiver = null;
		}
	}

	private void registerHeadSetReceiver() {
		if (mHeadsetPlugReceiver == null) {
			mHeadsetPlugReceiver = new HeadsetPlugReceiver(
					mIHeadsetPluggedEvent);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			intentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			mContext.registerReceiver(mHeadsetPlugReceiver, intentFilter);
		}
	}

	public boolean isHeadsetPluggedIn() {
		return mAudioManager.isWiredHeadsetOn();
	}
}
