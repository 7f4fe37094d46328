/*
 * Takes the IWXAPI from WeChatUtil and passes it both the launching intent and any later one. For
 * a send-auth response it forwards the error code and auth code to native code before finishing.
 */
package com.eltevel.bmb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.eltevel.bmb.WeChatUtil;

/**
 * Receives WeChat's sign-in response through handleIntent and closes itself after any response.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI _wxApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_wxApi = WeChatUtil.getInstance().getWXAPI();
		_wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this newer intent rather than the launching
		// one.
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
		// Only a send-auth response is a SendAuth.Resp, so this type check guards the cast below.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// 将微信登录结果通知jni层
			WeChatUtil.onWeChatAuthLoginRespJNI(resp.errCode, ((SendAuth.Resp) resp).code);
		}

		finish();
	}
}
