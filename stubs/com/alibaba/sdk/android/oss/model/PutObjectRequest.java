// Small working replacement for the Aliyun OSS SDK (served only as an AAR; its service cannot be
// reached from here): objects are files under one local folder, bucket and key as the path.
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

public class PutObjectRequest extends OSSRequest {
    private final String mUploadFilePath;
    private OSSProgressCallback<PutObjectRequest> mProgressCallback;

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        super(bucketName, objectKey);
        mUploadFilePath = uploadFilePath;
    }

    public String getUploadFilePath() {
        return mUploadFilePath;
    }

    public OSSProgressCallback<PutObjectRequest> getProgressCallback() {
        return mProgressCallback;
    }

    public void setProgressCallback(OSSProgressCallback<PutObjectRequest> progressCallback) {
        mProgressCallback = progressCallback;
    }
}
