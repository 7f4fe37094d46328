/*
 * Collects every native callback the app makes during a test into one shared, ordered list of
 * strings. Each nested shadow replaces a class's static callback methods with ones that record the
 * call, so tests assert on the sequence instead of running C++ code; one shadow also returns true.
 * The list is static and safe for concurrent appends and iteration, because transfers and file
 * copies call back from worker threads while await reads it on the test thread. Tests compare the
 * list whole, read single entries, or use await when the callback comes asynchronously.
 */
package com.eltevel.bmb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltevel.bmb.chivox.Chivox;
import com.eltevel.bmb.util.av.TudoAudioStreamPlayer;
import com.eltevel.bmb.util.av.TudoPlayer;
import com.eltevel.bmb.util.device.BarScanUtil;
import com.eltevel.bmb.util.device.Battery;
import com.eltevel.bmb.util.device.TelephonyUtil;
import com.eltevel.bmb.util.device.TudoDevice;
import com.eltevel.bmb.youzan.YouzanController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the game's C++ side: shadows of the native callbacks record each call as "name[args]".
 */
public final class NativeCalls {
    /**
     * CopyOnWriteArrayList lets worker threads append while await iterates a snapshot without
     * ConcurrentModificationException; the list is public and mutable, and OssTest clears it
     * mid-test.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    /**
     * Formats a call as the name followed by List.toString of the arguments, e.g. record("up",
     * 8192L, 8192L, 20000L) gives up[8192, 8192, 20000] and record("headsetIn") gives headsetIn[];
     * an empty string argument leaves a blank after the comma, as in qqLogin[false, ].
     */
    static void record(String name, Object... args) {
        calls.add(name + Arrays.asList(args));
    }

    /** The first recorded call that starts with the prefix, waiting for worker threads. */
    public static String await(String prefix) throws InterruptedException {
        // Up to 500 rounds, each idling the main looper so posted callbacks run, scanning the
        // list, then sleeping 10 ms, about 5 seconds of sleep in all. It returns the earliest
        // match in list order, not the newest, so tests that repeat a prefix clear the list first
        // or wait on a longer prefix.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        // The failure message lists every recorded call next to the prefix that was sought.
        throw new AssertionError("no native call " + prefix + " in " + calls);
    }

    @Implements(Battery.class)
    public static class ShadowBattery {
        @Implementation protected static void onBatteryLevelChangedJNI(int level) { record("battery", level); }
    }

    @Implements(TudoDevice.class)
    public static class ShadowTudoDevice {
        @Implementation protected static void onHeadsetPluggedInJNI() { record("headsetIn"); }
        @Implementation protected static void onHeadsetPluggedOutJNI() { record("headsetOut"); }
    }

    @Implements(TelephonyUtil.class)
    public static class ShadowTelephonyUtil {
        @Implementation protected static void onTeleIncomingJNI() { record("teleIncoming"); }
    }

    @Implements(BarScanUtil.class)
    public static class ShadowBarScanUtil {
        @Implementation protected static void onQrcodeCallbackJNI(String text) { record("qrcode", text); }
    }

    @Implements(FileCopyThread.class)
    public static class ShadowFileCopyThread {
        /**
         * Unlike the other callbacks this one returns a value, and the shadow always answers true;
         * the flag passed in is what the asset-copy test checks.
         */
        @Implementation protected static boolean onAssetFileCopyFinished(boolean ok) { record("assetCopied", ok); return true; }
    }

    @Implements(TudoPlayer.class)
    public static class ShadowTudoPlayer {
        @Implementation protected static void onPlayedCompletedCB(int id, boolean hasError) { record("played", id, hasError); }
    }

    @Implements(TudoAudioStreamPlayer.class)
    public static class ShadowTudoAudioStreamPlayer {
        /**
         * Buffer progress is a float, so it is recorded with a decimal point, e.g.
         * streamBuffer[50.0].
         */
        @Implementation protected static void onAudioBufferCB(float percent) { record("streamBuffer", percent); }
        @Implementation protected static void onAudioStreamPlayed() { record("streamPlayed"); }
        @Implementation protected static void onAudioStreamStartPlay(int duration) { record("streamStart", duration); }
    }

    @Implements(WeChatUtil.class)
    public static class ShadowWeChatUtil {
        @Implementation protected static void onWeChatPayRespJNI(boolean ok, String info) { record("wxPay", ok, info); }
        @Implementation protected static void onWeChatAuthLoginRespJNI(int errCode, String code) { record("wxLogin", errCode, code); }
    }

    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity {
        @Implementation protected static void onQQAuthLoginResp(boolean ok, String openId) { record("qqLogin", ok, openId); }
    }

    @Implements(WeiboUtil.class)
    public static class ShadowWeiboUtil {
        @Implementation protected static void onAuthLoginCancel() { record("wbCancel"); }
        @Implementation protected static void onAuthLoginFail(String msg) { record("wbFail", msg); }
        @Implementation protected static void onAuthLoginSuc(String token, String uid) { record("wbSuc", token, uid); }
    }

    @Implements(AliPayUtil.class)
    public static class ShadowAliPayUtil {
        @Implementation protected static void payOrderCallBackJNI(boolean ok, String status, String result, String memo) { record("aliPay", ok, status, result, memo); }
    }

    @Implements(OssUtil.class)
    public static class ShadowOssUtil {
        /**
         * Upload and download progress are recorded as increment, bytes moved so far and total
         * size.
         */
        @Implementation protected static void updateUploadProgress(long incr, long sent, long total) { record("up", incr, sent, total); }
        @Implementation protected static void updateDownloadProgress(long incr, long got, long total) { record("down", incr, got, total); }
        @Implementation protected static void onDownloadComplete(boolean ok) { record("downDone", ok); }
        @Implementation protected static void onUploadComplete(boolean ok) { record("upDone", ok); }
        /**
         * Two shadows record under the size prefix with different arguments: bucket, key and size
         * here, size and task index in OssService below, so await("size") returns whichever came
         * first.
         */
        @Implementation protected static void onGetObjectSize(String bucket, String key, long size) { record("size", bucket, key, size); }
    }

    @Implements(OssService.class)
    public static class ShadowOssService {
        /**
         * Progress here is recorded as bytes done and total, without the increment.
         */
        @Implementation protected static void updateTransProgress(long done, long total) { record("trans", done, total); }
        @Implementation protected static void setTransComplete(boolean ok) { record("transDone", ok); }
        @Implementation protected static void notifyGetObjectSize(long size, int taskIdx) { record("size", size, taskIdx); }
    }

    @Implements(Chivox.class)
    public static class ShadowChivox {
        @Implementation protected static void getPermissionsCallback(boolean granted) { record("permission", granted); }
        @Implementation protected static void scoreCB(String overall, String tone, String phn, String pron, String tokenId, String audioUrl) {
            record("score", overall, tone, phn, pron, tokenId, audioUrl);
        }
    }

    @Implements(YouzanController.class)
    public static class ShadowYouzanController {
        @Implementation protected static void onYouzanCallbackJNI() { record("youzanBack"); }
    }
}
