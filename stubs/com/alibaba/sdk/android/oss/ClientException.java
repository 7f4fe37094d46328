// Small working replacement for the Aliyun OSS SDK (served only as an AAR; its service cannot be
// reached from here): objects are files under one local folder, bucket and key as the path.
// A local failure: no file to upload, or a file that cannot be read or written.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
