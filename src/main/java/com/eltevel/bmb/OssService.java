/*
 * Wraps an Alibaba Cloud OSS client for asynchronous uploads, downloads, object-size queries and
 * URL generation, and reports results to native code through the three native methods at the end.
 * Static entry points fetch the lazily built singleton and call its private inner methods; the SDK
 * runs each request and invokes the callbacks later. Uploads and downloads share
 * updateTransProgress and setTransComplete, while size queries report through notifyGetObjectSize
 * with the caller's task index. A download can also show a progress notification under a fixed id.
 */
package com.eltevel.bmb;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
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

public final class OssService {
	private OSS _ossClient = null;
	private static OssService mOssService = null;

	private NotificationManager mNotificationManager = null;

	/**
	 * Initialised before the constructor body runs, so the constructor can already use it for the
	 * notification service and the client.
	 */
	private Context _context = TudoApp.getInstance();
	private String _endPoint;
	private String _accessKeyId;
	private String _secretKey;
	private String _defaultBucketName;
	private String _publicBucketName;
	/**
	 * Builds the client once from a fixed endpoint and a plain access-key credential provider;
	 * every request below goes through it.
	 */
	private OssService() {
		mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		this._endPoint = "https://oss-cn-shanghai.aliyuncs.com";
		this._accessKeyId = "YOUR_OSS_ACCESS_KEY_ID";
		this._secretKey = "YOUR_OSS_SECRET_KEY";
        this._defaultBucketName = "tudo-app";
        this._publicBucketName = "tudo-share";

        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(_accessKeyId, _secretKey);
        _ossClient = new OSSClient(_context.getApplicationContext(), _endPoint, credentialProvider);
	}
	
	public static String getOssFileUrl(String objectKey) { 
		return getInstance().innerGetOssFileUrl(objectKey);
	}
	public static String getOssFileUrlWithPublicBucket(String objectKey) {
		return getInstance().innerGetOssFileUrlWithPublicBucket(objectKey);
	}
	public static void submitUploadTask(String localFile, String bucket, String objectKey) {
		getInstance().innerSubmitUploadTask(localFile, bucket, objectKey);
	}
	
	public static void submitDownloadTask(String localFile, String objectKey, boolean isShowDownloadProgress, String downloadProgressPrompt, String bucketName) {
		getInstance().innerSubmitDownloadTask(localFile, objectKey, isShowDownloadProgress, downloadProgressPrompt, bucketName);
	}

	/**
	 * getObjectMetaInfoTaskIdx is handed back unchanged with the result, so a caller with several
	 * queries in flight can tell them apart.
	 */
	public static void getObjectSize(String bucketName, String objectKey, int getObjectMetaInfoTaskIdx) {
		getInstance().innerGetObjectSize(bucketName, objectKey, getObjectMetaInfoTaskIdx);
	}

	/**
	 * Not synchronized: the first call creates the instance and later calls return it.
	 */
	public static OssService getInstance() {
		if(mOssService == null) { 
			mOssService = new OssService();
		}
		return mOssService;
	}
	
	private void innerGetObjectSize(String bucketName, String objectKey, int getObjectMetaInfoTaskIdx) {
		// 构造请求。
		HeadObjectRequest head = new HeadObjectRequest(bucketName, objectKey);

		// 异步获取ObjectMeta。
		_ossClient.asyncHeadObject(head, new OSSCompletedCallbackImpl(getObjectMetaInfoTaskIdx));
	}

	/**
	 * Keeps the task index of its own request so the report names the right query.
	 */
	private class OSSCompletedCallbackImpl implements OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>{
		private int _taskIdx = 0;
		public OSSCompletedCallbackImpl(int taskIdx) {
			_taskIdx = taskIdx;
		}
        @Override
        public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
			notifyGetObjectSize(result.getMetadata().getContentLength(), _taskIdx);
		}

        @Override
        public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
            // 请求异常
            if (clientExcepion != null) {
                // 本地异常如网络异常等
                clientExcepion.printStackTrace();
            }
            // 服务异常或本地异常
            notifyGetObjectSize(-1, _taskIdx);
        }
    }

	/**
	 * Uploads localFile to the given bucket with no default fallback; byte progress and the final
	 * result go to the same native hooks the downloads use.
	 */
	private void innerSubmitUploadTask(String localFile, String bucket, String objectKey) {
		
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localFile);
		    
		// 异步上传时可以设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				updateTransProgress(currentSize, totalSize);
			}
		});

 		_ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
		    @Override
		    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				setTransComplete(true);
		    }
		    
		    @Override
		    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				setTransComplete(false);
		        // 请求异常
		        if (clientExcepion != null) {
		            // 本地异常如网络异常等
		            clientExcepion.printStackTrace();
		        }
		    }
		});
	}

	/**
	 * An empty bucketName selects the default bucket; bucketName must not be null, since isEmpty
	 * would throw before any request is made.
	 */
	private void innerSubmitDownloadTask(final String localFile, String objectKey, final boolean isShowDownloadProgress, final String downloadProgressPrompt, String bucketName) {
		GetObjectRequest get;
		if(bucketName.isEmpty()) {
			get = new GetObjectRequest(_defaultBucketName, objectKey);
		}
		else {
			get = new GetObjectRequest(bucketName, objectKey);
		}

		_ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			// Each download has its own buffer and notification: callbacks of several downloads run at once.
			private byte[] mWriteBuffer = new byte[2048];
			private boolean m_isShowDownloadProgress = isShowDownloadProgress;
			private String m_DownloadProgressPrompt = downloadProgressPrompt;
			private Notification.Builder mBuilder = null;

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
            	boolean isWriteSuccess = false;
                // 请求成功
                long downloadFileSize = result.getContentLength();

                // The builder exists only when progress display is on, which is why every later
                // use of mBuilder sits behind the same flag.
                if(m_isShowDownloadProgress) {
					mBuilder = new Notification.Builder(_context)
							.setContentTitle(m_DownloadProgressPrompt)
							.setContentText("下载进度 %0")
							.setSmallIcon(R.drawable.icon);
					// Each update and the final cancel use id 10, so the notification is replaced
					// in place rather than stacked.
					mNotificationManager.notify(10, mBuilder.build());
				}

                InputStream inputStream = result.getObjectContent();

                // 写到本地文件
                BufferedOutputStream bufferedOutputStream = null;
                
                try {
                	File writeFile = new File(localFile);
                	if (!writeFile.exists()) {
                        writeFile.createNewFile();
                    }

                	// FileOutputStream truncates an existing file, so earlier contents are
                	// replaced, not appended.
                	bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(writeFile));

                	int totalWriteBuffer = 0;
                	int writeBufferSize = 0;
                	// Reads at most 2048 bytes per pass until read returns -1; an empty object
                	// ends the loop at once, so the percent division never runs.
                	while((writeBufferSize = inputStream.read(mWriteBuffer)) != -1) {
                		totalWriteBuffer += writeBufferSize;
						bufferedOutputStream.write(mWriteBuffer, 0, writeBufferSize);
                		updateTransProgress(totalWriteBuffer, downloadFileSize);

                		if(m_isShowDownloadProgress) {
                			// Multiplying as long keeps large counts from overflowing int: 1024
                			// bytes of 4096 gives 102400 / 4096 = 25 percent.
                			int percent = (int)(totalWriteBuffer*100L/downloadFileSize);
                			mBuilder.setContentText("下载进度 " + percent + "%");
        					mBuilder.setProgress(100, percent, false);
                			mNotificationManager.notify(10, mBuilder.build());
                		}
                	}
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
                    
				// Reached only after flush and close succeed; any exception above leaves the flag
				// false, and the finally block reports failure.
				isWriteSuccess = true;
                }
                catch(IOException ioExp) {
                	ioExp.printStackTrace();
                	Log.i("com.eltevel.debug", "IOException errMsg = " + ioExp.getMessage());
            	}
                catch(Exception exp) {
					exp.printStackTrace();
					Log.i("com.eltevel.debug", "download fail Exception errMsg = " + exp.getMessage());
				}
				finally {
					// Runs on every path: it closes both streams, then reports the outcome and
					// removes the notification, so each successful request produces one completion
					// report whether or not the write worked.
					try {
						if (bufferedOutputStream != null) bufferedOutputStream.close();
						inputStream.close();
					} catch (IOException closeExp) {
						closeExp.printStackTrace();
					}
                	setTransComplete(isWriteSuccess);
					if(m_isShowDownloadProgress) {
						mNotificationManager.cancel(10);
						mBuilder = null;
					}
				}
            }
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
				// Request errors report failure without touching the notification, which is only
				// created in onSuccess.
				setTransComplete(false);
            }
        });
	}

	/**
	 * Signed URL for the default bucket, valid for 3600 seconds (one hour); returns an empty
	 * string when the client is missing or signing throws ClientException.
	 */
	private String innerGetOssFileUrl(String objectKey) {
		String url = "";
		try {
			if(_ossClient != null) {
				url = _ossClient.presignConstrainedObjectURL(_defaultBucketName, objectKey, 3600L);
			}
		} catch (ClientException e) {
			e.printStackTrace();
		}
		return url;
	}

	private String innerGetOssFileUrlWithPublicBucket(String objectKey) {
		// Unlike the default-bucket URL, no expiry is passed for the public bucket and no
		// exception is caught here.
		return  _ossClient.presignPublicObjectURL(_publicBucketName, objectKey);
	}

	/**
	 * These natives carry the asynchronous results back out of Java.
	 */
	public static native void updateTransProgress(long currentSize, long totalSize);
	public static native void setTransComplete(boolean isComplete);
	public static native void notifyGetObjectSize(long contentLength, int taskIdx);
}
