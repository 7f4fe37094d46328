/*
 * Gives process-wide access to device facilities through one lazily created instance. Headset plug
 * listening and state are forwarded to the HeadSet singleton, and storage paths are read from the
 * app context or from Environment. Some static entry points call HeadSet directly, while others go
 * through getInstance, which builds the instance on first use from TudoApp's app context. cleanUp
 * undoes startHeadSetListen by stopping headset listening.
 */
package com.eltevel.bmb.util.device;

import android.content.Context;
import android.os.Environment;

import com.eltevel.bmb.TudoApp;

import java.io.File;

public final class TudoDevice {
    public static final String TAG = TudoDevice.class.getName();

    /**
     * Only stops headset listening; the singleton itself is kept, so later calls reuse it.
     */
    public static void cleanUp() {
        getInstance().innerCleanUp();
    }

    public static TudoDevice getInstance() {
        if (_instance == null) {
            _instance = new TudoDevice();
        }
        return _instance;
    }

    private Context _context = null;

    private static TudoDevice _instance;

    private TudoDevice() {
        _context = TudoApp.getAppContext();
    }

    private void innerCleanUp() {
        HeadSet.getInstance().stopListen();
    }

    public final static void startHeadSetListen(){
        HeadSet.getInstance().startListen();
    }
    public final static void stopHeadSetListen(){
        HeadSet.getInstance().stopListen();
    }
    public void registerHeadSetPluggedEventListener(HeadSet.IHeadsetPluggedEventListener eventListener){
        HeadSet.getInstance().registerHeadSetPluggedEventListener(eventListener);
    }
    public void unRegisterHeadSetPluggedEventListener(HeadSet.IHeadsetPluggedEventListener eventListener){
        HeadSet.getInstance().unRegisterHeadSetPluggedEventListener(eventListener);
    }
    public final static boolean isHeadsetPluggedIn(){
        return HeadSet.getInstance().isHeadsetOn();
    }
    /**
     * These are declared native, so their bodies are bound from a loaded native library; nothing
     * in this class calls them.
     */
    public native static void onHeadsetPluggedInJNI();
    public native static void onHeadsetPluggedOutJNI();

    /**
     * 获取外部存储路径(以'/'结尾)
     */
    public static String getExternalFilesDir() {
        return getInstance().innerGetExternalFilesDir();
    }

    /**
     * Returns the external cache directory, not the files directory, with a trailing separator
     * appended so a file name can be concatenated directly; null when shared storage is unavailable.
     */
    public String innerGetExternalFilesDir() {
        File file = _context.getExternalCacheDir();
        return file != null ? file.getAbsolutePath() + File.separator : null;
    }

    /**
     * Returns the root of shared external storage without a trailing separator. It returns null
     * when the storage state is anything other than fully mounted, including mounted read-only.
     */
    public static String getSDPath(){
        String state = Environment.getExternalStorageState();
        File sdDir = null;
        boolean sdCardExist = state.equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if   (sdCardExist)   {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir != null ? sdDir.toString() : null;
    }

}
