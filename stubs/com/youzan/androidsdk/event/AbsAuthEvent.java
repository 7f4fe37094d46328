// Stand-in for the Youzan shop SDK (not served; the shop's server is not here).
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent {
    /** The shop asks for a token: a signed-in user's when isLogin, else a guest's. */
    public abstract void call(Context context, boolean isLogin);
}
