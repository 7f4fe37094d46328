/*
 * Reports the battery charge as a percentage to native code while monitoring is on. Start
 * registers one receiver for battery-changed broadcasts and stop unregisters it. Both run on the
 * UI thread and check the receiver field, so a repeated start or stop does nothing.
 */
package com.eltevel.bmb.util.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eltevel.bmb.TudoApp;

import org.cocos2dx.cpp.AppActivity;

public final class Battery
{
	private Context _context;
	private BatteryBroadcastReciver _batteryBroadcastReciver;

	private static Battery _instance;
	public static Battery getInstance()
	{
		if (_instance == null)
		{
			_instance = new Battery();
		}
		return _instance;
	}
	
	private Battery()
	{
		_context = TudoApp.getAppContext();
	}
	
	private class BatteryBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// The defaults leave a missing level at 0 and a missing scale at 100, which keeps
				// the level unchanged.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				
				// Integer division truncates: level 45 of scale 50 gives 90, and level 1 of scale
				// 3 gives 33.
				level = level * 100 / scale;
				
				onBatteryLevelChangedJNI(level);
			}
		}
		
	}
	
	public static void startBatteryLevelMonitor()
	{
		getInstance().innerStartBatteryLevelMonitor();
	}
	
	public static void stopBatteryLevelMonitor()
	{
		getInstance().innerStopBatteryLevelMonitor();
	}
	
	private void innerStartBatteryLevelMonitor()
	{
		AppActivity.getInstance().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (_batteryBroadcastReciver == null) {
					_batteryBroadcastReciver = new BatteryBroadcastReciver();   
					IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);   
					// Battery-changed is a sticky broadcast, so the receiver gets the current
					// state right after registration.
					_context.registerReceiver(_batteryBroadcastReciver, intentFilter);
				}			
			}
			
		});
	}
	
	private void innerStopBatteryLevelMonitor()
	{
		AppActivity.getInstance().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (_batteryBroadcastReciver != null)
				{
					_context.unregisterReceiver(_batteryBroadcastReciver);
					_batteryBroadcastReciver = null;
				}
			}
			
		});
	}
	
	public native static void onBatteryLevelChangedJNI(int level);  
}
