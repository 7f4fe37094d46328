package com.eltevel.bmb;

import com.tencent.tauth.Tencent;

/**
 * The QQ calls of the shop's share popup, handed on to TudouSocialUtils.
 */
public final class QQUtil {
    public static boolean isQQInstalled() {
        return Tencent.createInstance(TudouSocialUtils.QQ_APP_ID, TudoApp.getAppContext()).isQQInstalled(TudoApp.getAppContext());
    }

    public static void shareWebPage(String title, String desc, String url) {
        TudouSocialUtils.getInstance().shareToQQ(title, desc, url);
    }

    private QQUtil() {
    }
}
