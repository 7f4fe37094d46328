/*
 * Callback pair given to HeadSet.startListen for headset plug-in and unplug events.
 */
package com.eltevel.bmb;

public interface IHeadsetPluggedEvent {
	void onHeadSetPluggedIn();

	void onHeadSetPluggedOut();
}
