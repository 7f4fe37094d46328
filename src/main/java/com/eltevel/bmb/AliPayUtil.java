/*
 * Starts an Alipay payment for native code and hands the outcome back through a JNI callback. The
 * static payOrderForAndroid routes to a lazily created singleton. That singleton joins the order
 * and signature, runs the SDK pay task on a new thread, clears its pending flag and then calls
 * payOrderCallBackJNI. While one payment is pending, further requests are dropped.
 */
package com.eltevel.bmb;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.cocos2dx.cpp.AppActivity;

public final class AliPayUtil {
    /**
     * Created lazily by getInstance without locking.
     */
    private static AliPayUtil _instance = null;

    /**
     * True from just before the pay thread starts until the pay task returns; a request arriving
     * meanwhile returns at once and gets no callback.
     */
    private boolean _isPenging = false;

    public static AliPayUtil getInstance(){
        if(_instance == null){
            _instance = new AliPayUtil();
        }
        return  _instance;
    }

    public static void payOrderForAndroid(String orderSign,String payOrder){
        AliPayUtil.getInstance().innerPayOrder(orderSign,payOrder);
    }

    private void innerPayOrder(String orderSign,String payOrder){
        if (_isPenging){
            return;
        }

        // For example, payOrder "a=1&b=2" with orderSign "xyz" gives "a=1&b=2&sign=xyz".
        final String payInfo = payOrder + "&sign=" + orderSign;
        final AppActivity theAppActivity = AppActivity.getInstance();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(theAppActivity);
                Map<String, String> result = alipay.payV2(payInfo, true);

                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                String memo = payResult.getMemo();

                // Only the exact status string "9000" counts as success; any other status, empty
                // included, reports false along with the raw status, result and memo.
                boolean isSuccess = TextUtils.equals(resultStatus, "9000");
                // Cleared before the callback, so a payment started from inside the callback is
                // not dropped.
                _isPenging = false;

                payOrderCallBackJNI(isSuccess, resultStatus, resultInfo, memo);
            }
        };

        _isPenging = true;

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Implemented natively and invoked on the payment thread, not on the thread that asked to pay.
     */
    private static native void payOrderCallBackJNI(boolean isSuccess, String resultStatus, String resultInfo, String memo);

    private AliPayUtil(){

    }
}
