// Stand-in for the WeChat open SDK (served only as an AAR; it speaks to the WeChat app, which is not
// here): requests go to the WeChat package as Intents, responses come back as Intents.
// Installed means the WeChat package is installed; its version code is its API level.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.opensdk.action.REQUEST";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return getWXAppSupportAPI() > 0;
        }

        @Override
        public int getWXAppSupportAPI() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        /** Nothing to release: the stand-in keeps no link to WeChat between requests. */
        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            context.startActivity(new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        /** Reads WeChat's response extras "type", "errCode" and, for a sign-in, "code". */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("errCode")) {
                return false;
            }
            final int type = intent.getIntExtra("type", 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("code");
                resp = auth;
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra("errCode", 0);
            handler.onResp(resp);
            return true;
        }
    }
}
