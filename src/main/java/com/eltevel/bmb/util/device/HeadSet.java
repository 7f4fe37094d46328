/*
 * Tracks headphone connection and disconnection and reports each to Java listeners and to native
 * code. startListen registers one receiver for noisy-audio, wired plug, Bluetooth headset
 * connection and HDMI audio broadcasts. The receiver maps these onto onPluggedIn or onPluggedOut,
 * which notify the registered listeners in order and then the TudoDevice native hooks. isHeadsetOn
 * queries the current outputs on demand, apart from the receiver.
 */
package com.eltevel.bmb.util.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.eltevel.bmb.TudoApp;

import java.util.ArrayList;
import java.util.Iterator;

public final class HeadSet
{
	public static interface IHeadsetPluggedEventListener {
		public void onHeadSetPluggedIn();
		
		public void onHeadSetPluggedOut();
	}
	
	private class HeadsetPlugReceiver extends BroadcastReceiver
	{
		 public HeadsetPlugReceiver()
		 {

		 }

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A plug-out is reported only through the noisy broadcast; a wired plug event with
			// state 0 or a Bluetooth disconnect calls neither method.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
			{
				HeadSet.getInstance().onPluggedOut();
			} else if(Intent.ACTION_HEADSET_PLUG.equals(action))
			{
				if (intent.hasExtra("state")) {
					if(intent.getIntExtra("state", 0) == 1)
					{
						HeadSet.getInstance().onPluggedIn();
					}
				}
			} else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				// The broadcast's extras are ignored; the adapter is asked for the current headset
				// profile state instead.
				int btHeadsetState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
				if (BluetoothProfile.STATE_CONNECTED == btHeadsetState)
				{
					HeadSet.getInstance().onPluggedIn();
				}
			} else if (AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(action)) {
				
			}
		}
	};
	
	private static HeadSet _instance;
	private Context _context;
	private HeadsetPlugReceiver _headsetPlugReceiver;
	private AudioManager _audioManager;
	/**
	 * Kept in registration order; the same listener can be added twice and is then notified twice.
	 */
	private ArrayList<IHeadsetPluggedEventListener> _eventListeners = new ArrayList<IHeadsetPluggedEventListener>(4);
	
	public static HeadSet getInstance()
	{
		if (_instance == null)
		{
			_instance = new HeadSet();
		}
		return _instance;
	}
	
	private HeadSet()
	{
		_context = TudoApp.getAppContext();
		_audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void startListen()
	{
		// A second call while registered does nothing; after stopListen a fresh receiver can be
		// registered.
		if (_headsetPlugReceiver == null)
		{
			_headsetPlugReceiver = new HeadsetPlugReceiver();
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			intentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			_context.registerReceiver(_headsetPlugReceiver, intentFilter);
		}
	}
	
	public void stopListen()
	{
		if (_headsetPlugReceiver != null) {
			_context.unregisterReceiver(_headsetPlugReceiver);
			_headsetPlugReceiver = null;
		}
	}
	
	public void onPluggedIn()
	{
		// Java listeners run first, then the native hook.
		Iterator<IHeadsetPluggedEventListener> iter = _eventListeners.iterator();
		while (iter.hasNext()) {
			iter.next().onHeadSetPluggedIn();
		}
		TudoDevice.onHeadsetPluggedInJNI();
	}
	
	public void onPluggedOut()
	{
		Iterator<IHeadsetPluggedEventListener> iter = _eventListeners.iterator();
		while (iter.hasNext()) {
			iter.next().onHeadSetPluggedOut();
		}
		TudoDevice.onHeadsetPluggedOutJNI();
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.M)
	public boolean isHeadsetOn()
	{
		boolean isOn = false;
		// Below API M the deprecated wired-headset and A2DP checks are used; from M the output
		// devices are scanned for wired headphones or Bluetooth A2DP or SCO.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			isOn = _audioManager.isWiredHeadsetOn() || _audioManager.isBluetoothA2dpOn();
		} else {
			AudioDeviceInfo[] audioDevInfos = _audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
			for (int i = 0; i < audioDevInfos.length; i++)
			{
				AudioDeviceInfo audioDevInfo = audioDevInfos[i];
				if (audioDevInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || 
						audioDevInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || 
						audioDevInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
					isOn = true;
					break;
				}
			}
		}
		return isOn;
	}
	
	public void registerHeadSetPluggedEventListener(IHeadsetPluggedEventListener listener) {
		if (listener != null) {
			_eventListeners.add(listener);
		}
	}
	
	public void unRegisterHeadSetPluggedEventListener(IHeadsetPluggedEventListener listener) {
		if (listener != null) {
			// Removes one occurrence, so a listener added twice stays registered once.
			_eventListeners.remove(listener);
		}
	}
}
