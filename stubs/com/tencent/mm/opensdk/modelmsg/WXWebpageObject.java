// Stand-in for the WeChat open SDK (served only as an AAR; it speaks to the WeChat app, which is not
// here): requests go to the WeChat package as Intents, responses come back as Intents.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("webpageUrl", webpageUrl);
    }
}
