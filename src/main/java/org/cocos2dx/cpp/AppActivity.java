/*
 * Cocos2d-x activity that stores itself as a static instance, starts the scoring engine on create,
 * and cleans up the device and WeChat helpers on destroy. Permission results go to the recorder
 * for request code 202, or to a callback registered under their code. Activity results are routed
 * by request code to the bar-scan, shop, QQ login, QQ share or Weibo handlers. Weibo share
 * outcomes show a toast. The login, touch and mail methods run here on behalf of the engine.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import com.eltevel.bmb.TudoApp;
import com.eltevel.bmb.TudouSocialUtils;
import com.eltevel.bmb.WeChatUtil;
import com.eltevel.bmb.WeiboUtil;
import com.eltevel.bmb.chivox.Chivox;
import com.eltevel.bmb.util.av.TudoRecorder;
import com.eltevel.bmb.util.device.BarScanUtil;
import com.eltevel.bmb.util.device.TudoDevice;
import com.eltevel.bmb.youzan.YouzanController;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It hands permission and activity results to the helpers that wait for
 * them, and runs the few calls the game makes through AndroidCocosBridge.
 */
public class AppActivity extends Cocos2dxActivity implements WbShareCallback {
    /**
     * Set in onCreate and not cleared in onDestroy, so it keeps pointing at a destroyed activity
     * until the next one is created.
     */
    private static AppActivity _instance = null;

    /**
     * Static, so callbacks registered by request code outlive this activity and serve the next
     * one. A later registration under the same code replaces the earlier one.
     */
    private static SparseArray<TudoApp.IOnRequestPermissionsResultCallback> _permissionsResultCallbacks = new SparseArray<TudoApp.IOnRequestPermissionsResultCallback>();

    public static AppActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        Chivox.getInstance().init(this);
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
        // 202 is handled before the lookup, so a callback registered under 202 is never called.
        // The length check covers a request that ends with an empty result array.
        if (requestCode == 202) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TudoRecorder.startRecord();
            }
            return;
        }
        TudoApp.IOnRequestPermissionsResultCallback callback = _permissionsResultCallbacks.get(requestCode);
        // A request code that has no registered callback is ignored.
        if (callback != null) {
            callback.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 and 1003 must match the codes used when those activities were started. Any code not
        // matched here, known or not, falls through to Weibo.
        if (requestCode == 1001) {
            BarScanUtil.onActivityResult(resultCode, data);
        } else if (requestCode == 1003) {
            YouzanController.onActivityResult();
        } else if (requestCode == Tencent.REQUEST_LOGIN) {
            TudouSocialUtils.getInstance().onQQLoginActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Tencent.REQUEST_QQ_SHARE) {
            TudouSocialUtils.getInstance().onQQShareActivityResult(requestCode, resultCode, data);
        } else {
            WeiboUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This activity is passed as the WbShareCallback whose three methods follow.
        WeiboUtil.getInstance().onNewIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this, "微博分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, "微博分享取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this, "微博分享失败", Toast.LENGTH_SHORT).show();
    }

    public void weChatLogin() {
        WeChatUtil.weChatAuthLogin();
    }

    public void qqLogin() {
        TudouSocialUtils.getInstance().qqLogin();
    }

    public void setMultipleTouchEnabled(final boolean isTouchEnabled) {
        // The GL view is changed only on the UI thread. The flag is final so the Runnable can
        // capture it.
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
                // ACTION_SENDTO with a bare mailto: URI asks for a mail composer with no
                // recipient.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
            }
        });
    }

    /**
     * Native method: callers pass the QQ sign-in outcome and the open id to the engine.
     */
    public static native void onQQAuthLoginResp(boolean isSuccess, String openId);
}
