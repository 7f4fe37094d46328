// Small working replacement for the Aliyun OSS SDK (served only as an AAR; its service cannot be
// reached from here): objects are files under one local folder, bucket and key as the path.
package com.alibaba.sdk.android.oss.model;

import java.io.InputStream;

public class GetObjectResult {
    private final InputStream mObjectContent;
    private final long mContentLength;

    public GetObjectResult(InputStream objectContent, long contentLength) {
        mObjectContent = objectContent;
        mContentLength = contentLength;
    }

    public InputStream getObjectContent() {
        return mObjectContent;
    }

    public long getContentLength() {
        return mContentLength;
    }
}
