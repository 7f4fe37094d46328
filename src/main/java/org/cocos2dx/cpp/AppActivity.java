package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import com.eltevel.bmb.TudoApp;
import com.eltevel.bmb.WeChatUtil;
import com.eltevel.bmb.util.av.TudoRecorder;
import com.eltevel.bmb.util.device.BarScanUtil;
import com.eltevel.bmb.util.device.TudoDevice;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It hands permission and activity results to the helpers that wait for
 * them, and runs the few calls the game makes through AndroidCocosBridge.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity _instance = null;

    private SparseArray<TudoApp.IOnRequestPermissionsResultCallback> _permissionsResultCallbacks = new SparseArray<TudoApp.IOnRequestPermissionsResultCallback>();

    public static AppActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
    }

    @Override
    protected void onDestroy() {
        TudoDevice.cleanUp();
        WeChatUtil.getInstance().cleanUp();
        super.onDestroy();
    }

    public void registerReqPermissionCallback(int requestCode, TudoApp.IOnRequestPermissionsResultCallback callback) {
        _permissionsResultCallbacks.put(requestCode, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TudoApp.IOnRequestPermissionsResultCallback callback = _permissionsResultCallbacks.get(requestCode);
        if (requestCode == 202) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TudoRecorder.startRecord();
            }
        } else if (callback != null) {
            callback.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            BarScanUtil.onActivityResult(resultCode, data);
        }
    }

    public void weChatLogin() {
        WeChatUtil.weChatAuthLogin();
    }

    public void setMultipleTouchEnabled(final boolean isTouchEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getGLSurfaceView().setMultipleTouchEnabled(isTouchEnabled);
            }
        });
    }

    public void openEmail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
            }
        });
    }
}
