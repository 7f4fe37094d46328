/*
 * Watches for incoming calls and places outgoing calls on behalf of native code. Call-state
 * listening starts only when the SIM is ready, and a ringing state is reported through
 * onTeleIncomingJNI. callTelPhone stores the number and registers this singleton once for
 * permission results under request code 2003. It then dials at once or requests CALL_PHONE, and
 * the permission callback dials the stored number on grant. Both public entry points run their
 * work on the UI thread.
 */
package com.eltevel.bmb.util.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.eltevel.bmb.TudoApp;

import org.cocos2dx.cpp.AppActivity;

public final class TelephonyUtil implements TudoApp.IOnRequestPermissionsResultCallback {
	private TelephonyManager _telephonyManager;
	/**
	 * One listener object is reused across start calls and dropped on remove.
	 */
	private MyPhoneCallListener _myPhoneCallListener=null;
	private static boolean _isRegPermissionsResultCB = false; 
	/**
	 * Holds the number between the permission request and its result; cleared after each dial
	 * attempt.
	 */
	private String _phoneNumber = "";
	private Context _context;

	private static TelephonyUtil _instance;
	public static TelephonyUtil getInstance()
	{
		if (_instance == null) {
			_instance = new TelephonyUtil();
		}
		return _instance;
	}
	
	private class MyPhoneCallListener extends PhoneStateListener {
		public MyPhoneCallListener() {
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only RINGING is acted on; other call states are ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 响铃状态
				onTeleIncomingJNI();
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}

	}

	private TelephonyUtil()
	{
		_context = TudoApp.getAppContext();
		_telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static void startListenPhoneState()
	{
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				TelephonyUtil.getInstance().innerStartListenPhoneState();
			}
		});

	}
	
	private void innerStartListenPhoneState()
	{
		// With no ready SIM nothing is registered, so start must be called again once the SIM is
		// ready.
		if (simIsReady()) {
			if (_telephonyManager != null) {
				if (_myPhoneCallListener == null) {
					_myPhoneCallListener = new MyPhoneCallListener();
				}
				// A repeated start registers the same listener object again with the same flag.
				_telephonyManager.listen(_myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}
	
	public static void removeListenPhoneState()
	{
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				TelephonyUtil.getInstance().innerRemoveListenPhoneState();
			}
		});
	}
	
	private void innerRemoveListenPhoneState() {
		if (_myPhoneCallListener != null) {
			// LISTEN_NONE detaches the listener from call-state updates.
			_telephonyManager.listen(_myPhoneCallListener, PhoneStateListener.LISTEN_NONE);
			_myPhoneCallListener = null;
		}
	}
	
	public static boolean simIsReady()
	{
		return getInstance().innerSimIsReady();
	}

	private boolean innerSimIsReady()
	{
		if (_telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
		{
			return true;
		}
		
	    return false;
	}

	public native static void onTeleIncomingJNI();
	
	public static void callTelPhone(final String phoneNumber)
	{
		final AppActivity theAppActivity = AppActivity.getInstance();
		theAppActivity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// 保存要打的电话号码
				TelephonyUtil.getInstance().setPhoneNumber(phoneNumber);
				// 检查权限
				if (!_isRegPermissionsResultCB)
				{
					theAppActivity.registerReqPermissionCallback(2003,
							TelephonyUtil.getInstance());
					_isRegPermissionsResultCB = true;
				}
				
				if (TudoApp.getInstance().checkPermissionGranted(Manifest.permission.CALL_PHONE))
				{				
					TelephonyUtil.getInstance().innerCallTelPhone();
				} else {
					// Below API M a missing permission dials nothing, and the number stays stored
					// until the next call replaces it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						String[] permissions = { Manifest.permission.CALL_PHONE };
						ActivityCompat.requestPermissions(theAppActivity,
								permissions, 2003);
					}
				}
				
			}
		});
	}
	
	@Override
	public void onRequestPermissionsResult(String[] permissions,
			int[] grantResults)
	{
		// Only the first entry is checked, since exactly one permission is requested.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			TelephonyUtil.getInstance().innerCallTelPhone();
		}
	}
	
	private void setPhoneNumber(String phoneNumber)
	{
		_phoneNumber = phoneNumber;
	}
	
	private void innerCallTelPhone()
	{
		// 检查SIM卡状态
		if (simIsReady() && !_phoneNumber.isEmpty())
		{
			// 直接拨打电话
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + _phoneNumber));
			// Needed because the call is started from the application context, not from an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				_context.startActivity(intent);
			} catch (SecurityException e)
			{
				// 没有拨号权限时会抛出安全异常
				e.printStackTrace();
			}
			// Cleared even when startActivity threw, so a later permission result does not retry a
			// failed attempt.
			_phoneNumber = "";
		}
	}
}
