/*
 * Lazily created singleton that watches incoming calls and places phone calls. The public static
 * start, remove and call methods do not touch telephony themselves; they post a message code
 * through AppActivity. The public inner* methods do the listener and dialing work. callTelPhone
 * stores the number first so that innerCallTelPhone can read it later.
 */
package com.eltevel.bmb;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.cocos2dx.cpp.AppActivity;

public class TelephonyUtil {

	private static TelephonyUtil sTelephonyUtil = null;

	private MyPhoneCallListener mMyPhoneCallListener = null;
	private String mPhoneNumber = "";

	private Context mContext = null;
	private TelephonyManager m_tm = null;

	private TelephonyUtil() {
		mContext = AppActivity.getInstance();
		m_tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static TelephonyUtil getInstance() {
		if (sTelephonyUtil == null) {
			sTelephonyUtil = new TelephonyUtil();
		}
		return sTelephonyUtil;
	}

	private void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public static void startListenPhoneState() {
		AppActivity.getInstance().sendMsgToHandle(31);
	}

	/**
	 * Registers only when the SIM is ready; one listener object is reused, so repeated calls
	 * re-register the same listener.
	 */
	public void innerStartListenPhoneState() {
		if(simIsReady()) {
			if(m_tm != null) {
				if (mMyPhoneCallListener == null) {
					mMyPhoneCallListener = new MyPhoneCallListener();
				}
				m_tm.listen(mMyPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	public static void removeListenPhoneState() {
		AppActivity.getInstance().sendMsgToHandle(32);
	}

	/**
	 * LISTEN_NONE detaches the listener; clearing the field makes the next start create a fresh
	 * one.
	 */
	public void innerRemoveListenPhoneState() {
		if (mMyPhoneCallListener != null) {
			m_tm.listen(mMyPhoneCallListener, PhoneStateListener.LISTEN_NONE);
			mMyPhoneCallListener = null;
		}
	}

	public static boolean simIsReady() {
		return getInstance().innerSimIsReady();
	}

	private boolean innerSimIsReady() {
		return m_tm.getSimState() == TelephonyManager.SIM_STATE_READY; 
	}

	/**
	 * Needs a ready SIM and a stored number; the number is cleared after any attempt, so a second
	 * call without callTelPhone does nothing.
	 */
	public void innerCallTelPhone() {
		if (TelephonyUtil.simIsReady() && !mPhoneNumber.isEmpty()) {
			Uri uri = Uri.parse("tel:" + mPhoneNumber);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			try {
				mContext.startActivity(intent);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			mPhoneNumber = "";
		}
	}

	public static void callTelPhone(String phoneNumber) {
		getInstance().setPhoneNumber(phoneNumber);

		// With CALL_PHONE granted, one message code is sent; otherwise a different code goes
		// through sendMsg on m_pInstace.
		if (TudoApp.getInstance().checkPermissionGranted(Manifest.permission.CALL_PHONE)) {
            AppActivity.getInstance().sendMsgToHandle(33);
        } else {
            AppActivity.m_pInstace.sendMsg(34);
        }
	}

	private class MyPhoneCallListener extends PhoneStateListener {

		public MyPhoneCallListener() {

		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only the ringing state reaches native code; idle and off-hook are ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				onTeleIncoming();
				break;

			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}
	
	public static native void onTeleIncoming();
}
