/*
 * Wraps one OSS client for native code. Static entry points forward to a lazy singleton whose
 * constructor builds the client from the application context and plain-text key credentials.
 * Uploads, downloads and size lookups are submitted asynchronously. Their SDK callbacks report
 * progress and results only through the native methods at the bottom. Downloads write the object
 * to a local file and can show a progress notification. The two URL methods return presigned links
 * synchronously. The upload byte counter is a single shared field, so it tracks only the most
 * recently submitted upload.
 */
package com.eltevel.bmb;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class OssUtil {
    /**
     * Created lazily without locking; the first call to any static entry point builds the client.
     */
    private static OssUtil mOssUtil = null;

    /**
     * Built once in the constructor; every request and presign goes through it.
     */
    private OSS _ossClient = null;

    private NotificationManager mNotificationManager = null;

    /**
     * Last cumulative size seen by the upload progress callback, used to turn running totals into
     * increments.
     */
    private long _alreadyUploadSize = 0;
    private Context _context = null;

    private String _endPoint = "https://oss-cn-shanghai.aliyuncs.com";
    /**
     * These credentials are handed to the plain-text provider in the constructor, and every
     * request is signed with them.
     */
    private String _accessKeyId = "YOUR_ACCESS_KEY_ID";
    private String _secretKey = "YOUR_SECRET_KEY";
    /**
     * Used by getOssFileUrl and by downloads given an empty bucket name; the public bucket below
     * is used only for public URLs.
     */
    private String _defaultBucketName = "tudo-app";
    private String _publicBucketName = "tudo-share";

    public static OssUtil getInstance(){
        if(null == mOssUtil){
            mOssUtil = new OssUtil();
        }
        return mOssUtil;
    }

    /**
     * Returns an empty string when the client is missing or presigning fails.
     */
    public static String getOssFileUrl(String szObjectKey){
        return getInstance().innerGetOssFileUrl(szObjectKey);
    }

    public static String getOssFileUrlWithPublicBucket(String szObjectKey){
        return getInstance().innerGetOssFileUrlWithPublicBucket(szObjectKey);
    }

    /**
     * Returns at once; the outcome arrives later through updateUploadProgress and
     * onUploadComplete.
     */
    public static void submitUploadTask(String szUploadFile, String szUploadToBucketName, String szObjectKey){
        getInstance().innerSubmitUploadTask(szUploadFile, szUploadToBucketName, szObjectKey);
    }

    /**
     * An empty bucket name selects the default bucket; the name must not be null, since isEmpty is
     * called on it.
     */
    public static void submitDownloadTask(String theLocalFile, String szOssObjectKey, boolean isShowDownloadProgress, String downloadProgressPrompt, String szBucketNameToDownloadFrom){
        getInstance().innerSubmitDownloadTask(theLocalFile, szOssObjectKey, isShowDownloadProgress, downloadProgressPrompt, szBucketNameToDownloadFrom);
    }

    /**
     * Reports through onGetObjectSize, with -1 on failure.
     */
    public static void getObjectSize(String szBucketName, String szObjectKey){
        getInstance().innerGetObjectSize(szBucketName, szObjectKey);
    }

    private void innerGetObjectSize(String szBucketName, String szObjectKey){
        HeadObjectRequest headObjectRequest = new HeadObjectRequest(szBucketName, szObjectKey);
        // Each lookup gets its own callback holding the bucket and key, so the native side can
        // match the answer to its request.
        _ossClient.asyncHeadObject(headObjectRequest, new OSSCompletedCallbackImpl(szBucketName, szObjectKey));
    }

    private void innerSubmitUploadTask(String szUploadFile, String szUploadToBucketName, String szObjectKey){
        // Reset so the first progress increment is measured from zero.
        _alreadyUploadSize = 0;
        PutObjectRequest put = new PutObjectRequest(szUploadToBucketName, szObjectKey, szUploadFile);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress calls with currentSize 100, 250 and 400 of 400 report increments of
                // 100, 150 and 150 with running totals of 100, 250 and 400.
                updateUploadProgress(currentSize - _alreadyUploadSize, currentSize, totalSize);
                _alreadyUploadSize = currentSize;
            }
        });
        _ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                onUploadComplete(true);
                // The counter is reset after either outcome, so the next upload starts from zero.
                _alreadyUploadSize = 0;
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onUploadComplete(false);
                _alreadyUploadSize = 0;
                // Only client-side exceptions are printed; a service error reaches native code
                // just as false.
                if(null != clientException){
                    clientException.printStackTrace();
                }
            }
        });
    }

    private void innerSubmitDownloadTask(final String theLocalFile, final String szOssObjectKey, final boolean isShowDownloadProgress, final String downloadProgressPrompt, String szBucketNameToDownloadFrom){
        GetObjectRequest get = szBucketNameToDownloadFrom.isEmpty() ? new GetObjectRequest(_defaultBucketName, szOssObjectKey) : new GetObjectRequest(szBucketNameToDownloadFrom, szOssObjectKey);
        _ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            // Each download has its own buffer and notification: callbacks of several downloads run at once.
            private byte[] mWriteBuffer = new byte[2048];
            private boolean m_isShowDownloadProgress = isShowDownloadProgress;
            private String m_DownloadProgressPrompt = downloadProgressPrompt;
            private Notification.Builder mBuilder = null;

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // Stays false unless the read loop ends and the file is flushed and closed.
                boolean isSuccess = false;
                // This length is the denominator for the percentage and the total passed to native
                // code.
                long lContentLength = result.getContentLength();

                if(m_isShowDownloadProgress){
                    mBuilder = new Notification.Builder(_context)
                        .setContentTitle(m_DownloadProgressPrompt)
                        .setContentText("下载进度 %0")
                        .setSmallIcon(R.drawable.icon);

                    // Every update and the final cancel use the same id 10, so progress replaces a
                    // single notification entry, shared by any downloads that show progress at
                    // once.
                    mNotificationManager.notify(10, mBuilder.build());
                }

                InputStream theReader = result.getObjectContent();
                long lCurrentReadSize = 0;
                BufferedOutputStream outFile = null;
                try{
                    File theFile = new File(theLocalFile);
                    // FileOutputStream would create the file anyway; an existing file is truncated
                    // before writing.
                    if (!theFile.exists()) {
                        theFile.createNewFile();
                    }

                    outFile = new BufferedOutputStream(new FileOutputStream(theFile));

                    int len=0;
                    while((len=theReader.read(mWriteBuffer))!=-1){
                        lCurrentReadSize += len;
                        outFile.write(mWriteBuffer, 0, len);
                        // A 5000-byte object read in 2048-byte chunks reports (2048, 2048, 5000),
                        // (2048, 4096, 5000) and (904, 5000, 5000).
                        updateDownloadProgress(len, lCurrentReadSize, lContentLength);

                        if(m_isShowDownloadProgress){
                            // Multiplying before dividing keeps precision, and long arithmetic
                            // avoids overflow: 4096 of 5000 gives 409600 / 5000 = 81, truncated
                            // from 81.92.
                            int currentProgress = (int)(lCurrentReadSize * 100 / lContentLength);
                            mBuilder.setContentText("下载进度 "+currentProgress + "%");
                            mBuilder.setProgress(100, currentProgress, false);
                            mNotificationManager.notify(10, mBuilder.build());
                        }
                    }
                    outFile.flush();
                    outFile.close();
                    isSuccess = true;
                } catch(IOException exp){
                    isSuccess = false;
                    exp.printStackTrace();
                }
                catch (Exception exp){
                    isSuccess = false;
                    exp.printStackTrace();
                }
                finally{
                    // Runs on every path, so the streams are released even after a failed write.
                    try {
                        if (outFile != null) outFile.close();
                        theReader.close();
                    } catch (IOException closeExp) {
                        closeExp.printStackTrace();
                    }
                    // Reported only after the streams are closed, so the file is complete when
                    // native code is told.
                    onDownloadComplete(isSuccess);

                    // The notification is removed whether the download succeeded or failed.
                    if(m_isShowDownloadProgress){
                        mNotificationManager.cancel(10);
                        mBuilder = null;
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if(null != clientExcepion){
                    clientExcepion.printStackTrace();
                }
                onDownloadComplete(false);
            }
        });
    }

    private String innerGetOssFileUrl(String szObjectKey){
        String szLink = "";
        try {
            if ( (null != _ossClient) ){
                // The signed link to the default bucket stays valid for 3600 seconds.
                szLink = _ossClient.presignConstrainedObjectURL(_defaultBucketName, szObjectKey, 3600);
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }

        return szLink;
    }

    private String innerGetOssFileUrlWithPublicBucket(String szObjectKey){
        // Unlike innerGetOssFileUrl, this catches nothing and does not check the client.
        return _ossClient.presignPublicObjectURL(_publicBucketName, szObjectKey);
    }

    /**
     * Carries the bucket and key of one size lookup into its callback.
     */
    private class OSSCompletedCallbackImpl implements OSSCompletedCallback<HeadObjectRequest, HeadObjectResult> {
        private String _objectKey = "";
        private String _bucketName = "";

        public OSSCompletedCallbackImpl(String szBucketName, String szObjectKey){
            _bucketName = szBucketName;
            _objectKey = szObjectKey;
        }

        @Override
        public void onSuccess(HeadObjectRequest headObjectRequest, HeadObjectResult headObjectResult) {
            // The object size is read from the response metadata's content length.
            onGetObjectSize(_bucketName, _objectKey, headObjectResult.getMetadata().getContentLength());
        }

        @Override
        public void onFailure(HeadObjectRequest headObjectRequest, ClientException clientException, ServiceException serviceException) {
            if (clientException != null) {
                clientException.printStackTrace();
            }

            // -1 marks failure, which keeps it distinct from a zero-byte object.
            onGetObjectSize(_bucketName, _objectKey, -1);
        }
    }

    /**
     * Implemented in native code; the Java side only calls them.
     */
    public static native void updateUploadProgress(long incrSize, long totalUploadSize, long totalSize);
    public static native void updateDownloadProgress(long incrSize, long totalLoadSize, long totalSize);
    public static native void onDownloadComplete(boolean isSuccess);
    public static native void onUploadComplete(boolean isSuccess);
    public static native void onGetObjectSize(String szBucketName, String szObjectKey, long lObjectSize);

    private OssUtil(){
        // TudoApp.getInstance must already return the application, so the first use has to come
        // after the app has started.
        _context = TudoApp.getInstance();
        mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        //初始化
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(_accessKeyId, _secretKey);
        // Passed the application context, so the long-lived client holds no activity.
        _ossClient = new OSSClient(_context.getApplicationContext(), _endPoint, credentialProvider);
    }


}
