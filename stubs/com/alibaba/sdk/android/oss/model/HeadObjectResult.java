// Small working replacement for the Aliyun OSS SDK (served only as an AAR; its service cannot be
// reached from here): objects are files under one local folder, bucket and key as the path.
package com.alibaba.sdk.android.oss.model;

public class HeadObjectResult {
    private final ObjectMetadata mMetadata;

    public HeadObjectResult(ObjectMetadata metadata) {
        mMetadata = metadata;
    }

    public ObjectMetadata getMetadata() {
        return mMetadata;
    }
}
