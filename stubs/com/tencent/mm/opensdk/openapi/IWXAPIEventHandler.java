// Stand-in for the WeChat open SDK (served only as an AAR; it speaks to the WeChat app, which is not
// here): requests go to the WeChat package as Intents, responses come back as Intents.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
