// Small working replacement for the Aliyun OSS SDK (served only as an AAR; its service cannot be
// reached from here): objects are files under one local folder, bucket and key as the path.
package com.alibaba.sdk.android.oss.model;

public class GetObjectRequest extends OSSRequest {
    public GetObjectRequest(String bucketName, String objectKey) {
        super(bucketName, objectKey);
    }
}
