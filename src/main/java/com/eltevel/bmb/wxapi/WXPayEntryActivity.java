/*
 * Receives the results WeChat routes back to the app after a request, passes the outcome of pay
 * responses to native code, and closes itself after every response.
 */
package com.eltevel.bmb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.eltevel.bmb.WeChatUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI _wxApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_wxApi = WeChatUtil.getInstance().getWXAPI();
		// Hands the launching intent to the SDK, which calls back onReq or onResp on this
		// activity.
		_wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		if(_wxApi != null){
			_wxApi.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 将微信支付结果通知jni层
			boolean result = false;
			String resultInfo = "";

			// Code 0 counts as success and -2 as a user cancel; any other code is reported as a
			// failure, with result false.
			if (resp.errCode == 0) {
				// 判定为成功
				result = true;
				resultInfo = "支付成功";
			}else if(resp.errCode == -2){
				// 用户取消
				resultInfo = "用户取消";
			}else{
				resultInfo = "支付失败";
			}

			WeChatUtil.onWeChatPayRespJNI(result, resultInfo);
		}

		finish();
	}
}
