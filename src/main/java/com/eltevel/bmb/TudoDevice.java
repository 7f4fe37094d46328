/*
 * Static device helpers backed by a lazily created singleton that holds the application context.
 * Headset listening is delegated to HeadSet, with an adapter that forwards plug events to native
 * methods, and two methods return storage directory paths.
 */
package com.eltevel.bmb;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class TudoDevice {

    public static final String TAG = TudoDevice.class.getName();

    private static TudoDevice mTudoDevice = null;

    private Context mContext = null;

    private TudoDevice() {
        mContext = TudoApp.getAppContext();
    }

    public static TudoDevice getInstance() {
        if (mTudoDevice == null) {
            mTudoDevice = new TudoDevice();
        }
        return mTudoDevice;
    }

    public static void cleanUp() {
        getInstance().internalCleanUp();
    }

    /**
     * Cleanup consists only of stopping headset listening; nothing else is released.
     */
    public void internalCleanUp() {
        HeadSet.getInstance().stopListen();
    }

    public static void startHeadSetListen() {
        HeadSet.getInstance().startListen(new IHeadsetPluggedEvent() {
            @Override
            public void onHeadSetPluggedIn() {
                onHeadsetPluggedIn();
            }

            @Override
            public void onHeadSetPluggedOut() {
                onHeadsetPluggedOut();
            }
        });
    }

    public static void stopHeadSetListen() {
        HeadSet.getInstance().stopListen();
    }

    public static boolean isHeadsetPluggedIn() {
        return HeadSet.getInstance().isHeadsetPluggedIn();
    }

    public static String getExternalFilesDir() {
        return getInstance().innerGetExternalFilesDir();
    }

    /**
     * Uses the external cache directory and appends a trailing separator, so /x/cache becomes
     * /x/cache/; returns null when the directory is unavailable.
     */
    public String innerGetExternalFilesDir() {
        File path = mContext.getExternalCacheDir();
        return path != null ? path.getAbsolutePath() + File.separator : null;
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
     */
    public static String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        return sdDir != null ? sdDir.toString() : null;
    }

    /**
     * Native handlers that receive the plug events from the adapter in startHeadSetListen.
     */
    public static native void onHeadsetPluggedIn();

    public static native void onHeadsetPluggedOut();
}
