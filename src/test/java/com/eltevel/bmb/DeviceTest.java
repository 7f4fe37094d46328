/*
 * Exercises the device helpers under Robolectric: headset, battery, network, telephony, storage,
 * asset copying and QR scanning. Each test drives a helper through system services or broadcasts
 * faked by Robolectric shadows. It then checks both what the Java side returns and which native
 * callbacks NativeCalls recorded, in order. Broadcasts and activity results are delivered only
 * when the main looper is idled, so most checks follow an idle() or NativeCalls.await.
 * Permission-gated actions are tested as a two-step exchange: the helper asks the activity for a
 * permission, and only the answer passed to onRequestPermissionsResult lets the real intent go
 * out.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.eltevel.bmb.util.device.BarScanUtil;
import com.eltevel.bmb.util.device.Battery;
import com.eltevel.bmb.util.device.HeadSet;
import com.eltevel.bmb.util.device.TelephonyUtil;
import com.eltevel.bmb.util.device.TudoDevice;
import com.eltevel.bmb.util.network.TudoNetworkUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceTest extends AppTestBase {
    /**
     * Robolectric's application for this test; broadcasts sent through it reach receivers the
     * helpers registered, and its shadow records the activities started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void headsetPlugEventsReachJavaListenersAndNative() {
        // Records the Java listener's callbacks in arrival order, so the check below also proves
        // plug-in was seen before unplug.
        final List<String> heard = new ArrayList<String>();
        TudoDevice.getInstance().registerHeadSetPluggedEventListener(new HeadSet.IHeadsetPluggedEventListener() {
            public void onHeadSetPluggedIn() { heard.add("in"); }
            public void onHeadSetPluggedOut() { heard.add("out"); }
        });
        // Listening starts before any broadcast is sent; the broadcasts below are only queued
        // until the idle() call delivers them.
        TudoDevice.startHeadSetListen();
        // A plug broadcast with state 1 maps to plug-in; the becoming-noisy broadcast, not a
        // state-0 plug, is the unplug signal this test uses.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("in", "out"), heard);
        // The same two events must also reach the native side, each with no arguments, hence the
        // empty brackets.
        assertEquals(Arrays.asList("headsetIn[]", "headsetOut[]"), NativeCalls.calls);

        // After stopping, a further plug broadcast must reach neither the listener nor native
        // code, so the count stays at 2.
        TudoDevice.stopHeadSetListen();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, heard.size());

        // The result follows AudioManager's output devices, not the broadcasts: it is false
        // despite the plug event above and turns true once a wired-headphones output is added.
        assertFalse(TudoDevice.isHeadsetPluggedIn());
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).addOutputDevice(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), false);
        assertTrue(TudoDevice.isHeadsetPluggedIn());
    }

    @Test
    public void batteryLevelIsReportedAsPercentOfScaleUntilStopped() throws Exception {
        // Worked example: level 45 on a scale of 50 is 45 * 100 / 50 = 90 percent, which native
        // receives as battery[90]; await idles the looper and polls until that call appears.
        Battery.startBatteryLevelMonitor();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        assertEquals("battery[90]", NativeCalls.await("battery"));

        // Once stopped, a new level (10 of 100) must not be reported; the single recorded call is
        // still the earlier 90.
        Battery.stopBatteryLevelMonitor();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, NativeCalls.calls.size());
    }

    @Test
    public void networkTypeFollowsConnectionAndApn() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the helper reports not connected and type 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(TudoNetworkUtil.isNetworkConnected());
        assertEquals(0, TudoNetworkUtil.getNetworkType());

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, null));
        assertTrue(TudoNetworkUtil.isNetworkConnected());
        assertEquals(TudoNetworkUtil.NETTYPE_WIFI, TudoNetworkUtil.getNetworkType());
        // Each row is an APN name and the type expected for a connected mobile network carrying
        // it; the APN name doubles as the assertion message, so a failure names its row, and a
        // null APN gives 0 like internet.
        String[][] apns = {{"CMNET", "2"}, {"ctlte", "2"}, {"3gwap", "3"}, {"internet", "0"}, {null, "0"}};
        for (String[] apn : apns) {
            shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, apn[0]));
            assertEquals(apn[0], Integer.parseInt(apn[1]), TudoNetworkUtil.getNetworkType());
        }
    }

    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0, storing the APN
     * as its extra info; only that extra info differs between the mobile rows above.
     */
    private static NetworkInfo network(int type, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        return info;
    }

    @Test
    public void incomingCallIsReportedAndCallWaitsForPermission() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM is needed both for simIsReady and for callTelPhone to place a call later in
        // this test.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(TelephonyUtil.simIsReady());
        TelephonyUtil.startListenPhoneState();
        // Setting the shadow's call state notifies the registered listener synchronously, so the
        // check needs no idle.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
        assertEquals(Arrays.asList("teleIncoming[]"), NativeCalls.calls);
        // With the listener removed, a second ring must add nothing.
        TelephonyUtil.removeListenPhoneState();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
        assertEquals(1, NativeCalls.calls.size());

        // Without CALL_PHONE granted, callTelPhone only requests the permission, under request
        // code 2003.
        TelephonyUtil.callTelPhone("10086");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2003, request.requestCode);
        // Robolectric logs the permission request as a started activity with the
        // request-permissions action; consuming it here leaves the call intent as the next started
        // activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Granting through the activity's result callback makes the helper start ACTION_CALL with
        // a tel: URI built from the number, e.g. tel:10086.
        activity.onRequestPermissionsResult(2003, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void noCallWhenRefusedOrSimNotReady() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        TelephonyUtil.callTelPhone("10086");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // A denied answer must start nothing.
        activity.onRequestPermissionsResult(2003, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the permission already granted but no SIM, callTelPhone must still start nothing,
        // so the SIM check alone can stop the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        TelephonyUtil.callTelPhone("10086");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storagePaths() {
        // getExternalFilesDir returns the app's external cache directory path with a trailing
        // slash.
        assertEquals(app.getExternalCacheDir().getAbsolutePath() + "/", TudoDevice.getExternalFilesDir());
        // getSDPath returns the external storage directory only while it is MEDIA_MOUNTED;
        // read-only yields null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), TudoDevice.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertNull(TudoDevice.getSDPath());
    }

    @Test
    public void assetIsCopiedToTheFile() throws Exception {
        File dst = new File(app.getFilesDir(), "copy.png");
        FileCopyThread copy = new FileCopyThread("res/models/youzan/btn_back.png", dst.getPath());
        // join waits for the thread, and the callback is checked right after without await, so the
        // native callback runs before the thread ends.
        copy.start();
        copy.join();
        InputStream asset = app.getAssets().open("res/models/youzan/btn_back.png");
        // The buffer is sized from the copy; a full read of that many bytes followed by
        // end-of-stream shows the asset has exactly the copy's length, then the byte comparison
        // checks content.
        byte[] expected = new byte[(int) dst.length()];
        assertEquals(expected.length, asset.read(expected));
        assertEquals(-1, asset.read());
        assertTrue(Arrays.equals(expected, Files.readAllBytes(dst.toPath())));
        // Copying an asset that does not exist reports false to native, giving the second recorded
        // entry.
        copy = new FileCopyThread("res/models/youzan/no_such.png", dst.getPath());
        copy.start();
        copy.join();
        assertEquals(Arrays.asList("assetCopied[true]", "assetCopied[false]"), NativeCalls.calls);
    }

    /**
     * Native graphics mode makes bitmaps built during the scan hold real pixel data.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedQrCodeReachesNative() throws Exception {
        // Encodes a URL as a 200 x 200 QR code and paints it into an RGB image, black for set
        // modules and white otherwise, so the scanner has a real picture to decode.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/qr", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = new File(app.getFilesDir(), "qr.png");
        ImageIO.write(image, "png", picture);
        // Puts the PNG's path in the qr.picture property for the scan; the finally block clears it
        // so it cannot outlast this test.
        System.setProperty("qr.picture", picture.getPath());
        try {
            // With the camera not yet granted, launching first asks for CAMERA under request code
            // 2002; the scanner is started only after the grant below.
            BarScanUtil.launchScanQRCode();
            assertEquals(2002, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            activity.onRequestPermissionsResult(2002, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
            scan();
            assertEquals(Arrays.asList("qrcode[https://example.com/qr]"), NativeCalls.calls);

            // Second round: the camera is already granted, so launching goes straight to the
            // scanner, and with no picture set the scan must add no native call.
            System.clearProperty("qr.picture");
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            BarScanUtil.launchScanQRCode();
            scan();
            assertEquals(1, NativeCalls.calls.size());
        } finally {
            System.clearProperty("qr.picture");
        }
    }

    /** Runs the scanner that AppActivity started and hands its result back, as Android would. */
    private void scan() {
        // Takes the activity the main activity started for a result; it must be CaptureActivity
        // under request code 1001.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup() runs the scanner's whole start-up lifecycle, and the scanner must already be
        // finishing when it returns.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        assertTrue(scanner.isFinishing());
        // Feeding the scanner's result code and intent back to the main activity runs its result
        // handling, which produces the qrcode native call.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
