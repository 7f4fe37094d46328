/*
 * Launches a QR-code scan activity from the cocos2d-x activity, asking for camera permission first
 * when needed, and passes the decoded text to native code. launchScanQRCode registers this
 * singleton once for permission results under request code 2002, and the permission callback
 * starts the scan when access is granted. The caller must pass the scan activity's result to
 * onActivityResult.
 */
package com.eltevel.bmb.util.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.eltevel.bmb.TudoApp;
import com.zxing.activity.CaptureActivity;

import org.cocos2dx.cpp.AppActivity;

public final class BarScanUtil implements TudoApp.IOnRequestPermissionsResultCallback
{
	/**
	 * Static, so the permission callback is registered only once per process.
	 */
	private static boolean _isRegPermissionsResultCB = false;
	
	private static BarScanUtil _instance;
	public static BarScanUtil getInstance()
	
	{
		if (_instance == null)
		{
			_instance = new BarScanUtil();
		}
		return _instance;
	}
	
	private BarScanUtil()
	{
	}
	
	public static void launchScanQRCode()
	{
		AppActivity.getInstance().runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// 注册请求权限回调
				if (!_isRegPermissionsResultCB)
				{
					// Same request code as in requestPermissions below, so the answer reaches
					// onRequestPermissionsResult.
					AppActivity.getInstance().registerReqPermissionCallback(2002,
						BarScanUtil.getInstance());
					_isRegPermissionsResultCB = true;
				}
				
				if (TudoApp.getInstance().checkPermissionGranted(Manifest.permission.CAMERA))
				{
					BarScanUtil.innerLaunchScanQRCode();
				} else {
					// Below API M, a missing permission means nothing happens.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						String[] permissions = { Manifest.permission.CAMERA };
						ActivityCompat.requestPermissions(AppActivity.getInstance(),
								permissions, 2002);
					}
				}
			}
			
		});
	}
	
	private static void innerLaunchScanQRCode()
	{
		final AppActivity theAppActivity = AppActivity.getInstance();
		theAppActivity.runOnUiThread(new Runnable(){
			@SuppressWarnings("deprecation")
			@Override
			public void run()
			{
				Intent intent = new Intent(theAppActivity, CaptureActivity.class);
				// Request code 1001 identifies the scan activity's result.
				theAppActivity.startActivityForResult(intent, 1001);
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
			innerLaunchScanQRCode();
		}
	}
	
	public static void onActivityResult(int resultCode, Intent data)
	{
		if(resultCode == Activity.RESULT_OK)
		{
			try {
				// A null intent or missing extras throws, and the exception is caught, so native
				// code is not called; a missing result key passes null on.
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				onQrcodeCallbackJNI(scanResult);
            } catch (NullPointerException e) {
            	e.printStackTrace();
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
		}
	}
	
	public native static void onQrcodeCallbackJNI(String str);
}
