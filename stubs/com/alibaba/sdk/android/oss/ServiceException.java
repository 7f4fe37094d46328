// Small working replacement for the Aliyun OSS SDK (served only as an AAR; its service cannot be
// reached from here): objects are files under one local folder, bucket and key as the path.
// The service's answer to a bad request, such as 404 NoSuchKey for a missing object.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    public ServiceException(int statusCode, String errorCode, String message) {
        super(statusCode + " " + errorCode + ": " + message);
    }
}
