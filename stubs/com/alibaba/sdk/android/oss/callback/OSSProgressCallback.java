// Small working replacement for the Aliyun OSS SDK (served only as an AAR; its service cannot be
// reached from here): objects are files under one local folder, bucket and key as the path.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    /** currentSize counts all bytes sent so far, up to totalSize. */
    void onProgress(T request, long currentSize, long totalSize);
}
