// Small working replacement for the Aliyun OSS SDK (served only as an AAR; its service cannot be
// reached from here): objects are files under one local folder, bucket and key as the path. The
// system property "oss.root" names the folder (default: the app's files/oss). Callbacks arrive on
// a worker thread. URLs are signed with the secret key as the service signs them; no network.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSClient implements OSS {
    private final Uri mEndpoint;
    private final OSSCredentialProvider mCredentials;
    private final File mRoot;
    /**
     * One thread runs every request in call order and delivers every callback; the SDK instead
     * runs requests concurrently on a pool of threads.
     */
    private final Executor mWorker = Executors.newSingleThreadExecutor();

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        mEndpoint = Uri.parse(endpoint);
        mCredentials = credentialProvider;
        String root = System.getProperty("oss.root");
        mRoot = root != null ? new File(root) : new File(context.getFilesDir(), "oss");
    }

    private File objectFile(OSSRequest request) {
        return new File(new File(mRoot, request.getBucketName()), request.getObjectKey());
    }

    private static ServiceException noSuchKey(OSSRequest request) {
        return new ServiceException(404, "NoSuchKey", "The specified key does not exist: " + request.getObjectKey());
    }

    /**
     * Returns nothing, where the SDK's asyncPutObject returns an OSSAsyncTask to cancel or wait
     * on; here a queued copy cannot be stopped.
     */
    @Override
    public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                File source = new File(request.getUploadFilePath());
                File target = objectFile(request);
                target.getParentFile().mkdirs();
                OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] chunk = new byte[8192];
                    long sent = 0;
                    for (int len; (len = in.read(chunk)) != -1; ) {
                        out.write(chunk, 0, len);
                        sent += len;
                        if (progress != null) {
                            progress.onProgress(request, sent, source.length());
                        }
                    }
                } catch (IOException e) {
                    callback.onFailure(request, new ClientException("cannot upload " + source, e), null);
                    return;
                }
                callback.onSuccess(request, new PutObjectResult());
            }
        });
    }

    @Override
    public void asyncGetObject(final GetObjectRequest request, final OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                File object = objectFile(request);
                if (!object.isFile()) {
                    callback.onFailure(request, null, noSuchKey(request));
                    return;
                }
                try (InputStream in = new FileInputStream(object)) {
                    callback.onSuccess(request, new GetObjectResult(in, object.length()));
                } catch (IOException e) {
                    callback.onFailure(request, new ClientException("cannot read " + object, e), null);
                }
            }
        });
    }

    @Override
    public void asyncHeadObject(final HeadObjectRequest request, final OSSCompletedCallback<HeadObjectRequest, HeadObjectResult> callback) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                File object = objectFile(request);
                if (object.isFile()) {
                    callback.onSuccess(request, new HeadObjectResult(new ObjectMetadata(object.length())));
                } else {
                    callback.onFailure(request, null, noSuchKey(request));
                }
            }
        });
    }

    private Uri.Builder objectUrl(String bucketName, String objectKey) {
        return mEndpoint.buildUpon().encodedAuthority(bucketName + "." + mEndpoint.getEncodedAuthority()).encodedPath("/" + objectKey);
    }

    /** Signs "GET\n\n\n{expires}\n/{bucket}/{key}" with HMAC-SHA1 and the secret key. */
    @Override
    public String presignConstrainedObjectURL(String bucketName, String objectKey, long expiredTimeInSeconds) throws ClientException {
        String expires = String.valueOf(System.currentTimeMillis() / 1000 + expiredTimeInSeconds);
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mCredentials.getAccessKeySecret().getBytes("UTF-8"), "HmacSHA1"));
            byte[] digest = mac.doFinal(("GET\n\n\n" + expires + "\n/" + bucketName + "/" + objectKey).getBytes("UTF-8"));
            signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new ClientException("cannot sign " + objectKey, e);
        }
        return objectUrl(bucketName, objectKey).appendQueryParameter("OSSAccessKeyId", mCredentials.getAccessKeyId())
                .appendQueryParameter("Expires", expires).appendQueryParameter("Signature", signature).build().toString();
    }

    @Override
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        return objectUrl(bucketName, objectKey).build().toString();
    }
}
