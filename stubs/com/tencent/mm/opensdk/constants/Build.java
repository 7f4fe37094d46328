// Stand-in for the WeChat open SDK (served only as an AAR; it speaks to the WeChat app, which is not
// here): requests go to the WeChat package as Intents, responses come back as Intents.
package com.tencent.mm.opensdk.constants;

public final class Build {
    /** The lowest WeChat API level (the WeChat package's version code) that shares and signs in. */
    public static final int TIMELINE_SUPPORTED_SDK_INT = 0x21000000;
}
