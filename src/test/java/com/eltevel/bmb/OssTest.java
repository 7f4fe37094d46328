/*
 * Runs uploads, size queries, downloads and URL building through both OSS helpers, OssUtil and
 * OssService, and checks the progress and completion callbacks each reports to native code. A
 * 20000-byte random file is uploaded and its size read back. It is then downloaded to a second
 * file whose bytes must match the original. Transfers finish on worker threads, so each step waits
 * with NativeCalls.await before asserting on the recorded sequence.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OssTest extends AppTestBase {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    private File makeFile(String name) throws Exception {
        // A fixed seed makes the 20000 bytes identical in every run.
        byte[] bytes = new byte[20000];
        new Random(7).nextBytes(bytes);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void ossUtilUploadsSizesAndDownloads() throws Exception {
        File local = makeFile("story.bin");
        OssUtil.submitUploadTask(local.getPath(), "tudo-app", "stories/1.bin");
        NativeCalls.await("upDone[true]");
        // Uploads go in 8192-byte chunks: 8192, another 8192 (16384 sent), then the remaining
        // 20000 - 16384 = 3616. Each step is recorded as increment, running total and size,
        // followed by the success flag.
        assertEquals(Arrays.asList("up[8192, 8192, 20000]", "up[8192, 16384, 20000]", "up[3616, 20000, 20000]", "upDone[true]"), NativeCalls.calls);

        OssUtil.getObjectSize("tudo-app", "stories/1.bin");
        // The size query must report the 20000 bytes just uploaded, along with the bucket and key
        // it was asked about.
        assertEquals("size[tudo-app, stories/1.bin, 20000]", NativeCalls.await("size"));
        File copy = new File(dir, "copy.bin");
        OssUtil.submitDownloadTask(copy.getPath(), "stories/1.bin", true, "下载故事", "");
        assertEquals("downDone[true]", NativeCalls.await("downDone"));
        // The entry just before downDone must be the last download progress step, a 1568-byte
        // increment that brings the received count to the full 20000.
        assertEquals("down[1568, 20000, 20000]", NativeCalls.calls.get(NativeCalls.calls.size() - 2));
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void ossServiceUploadsSizesAndDownloads() throws Exception {
        File local = makeFile("story.bin");
        OssService.submitUploadTask(local.getPath(), "tudo-app", "stories/2.bin");
        NativeCalls.await("transDone[true]");
        // OssService reports progress as bytes done and total: 8192, 16384, then 20000 after the
        // 3616-byte remainder.
        assertEquals(Arrays.asList("trans[8192, 20000]", "trans[16384, 20000]", "trans[20000, 20000]", "transDone[true]"), NativeCalls.calls);

        OssService.getObjectSize("tudo-app", "stories/2.bin", 3);
        // The size result carries the caller's task index, 3 here, in place of bucket and key.
        assertEquals("size[20000, 3]", NativeCalls.await("size"));
        File copy = new File(dir, "copy.bin");
        // Cleared because await returns the first match, and the upload's transDone[true] would
        // otherwise satisfy the wait before the download finished.
        NativeCalls.calls.clear();
        OssService.submitDownloadTask(copy.getPath(), "stories/2.bin", false, "", "tudo-app");
        assertEquals("transDone[true]", NativeCalls.await("transDone"));
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void missingObjectsAndFilesFail() throws Exception {
        OssUtil.getObjectSize("tudo-app", "none.bin");
        OssService.getObjectSize("tudo-app", "none.bin", 4);
        OssUtil.submitDownloadTask(new File(dir, "none.bin").getPath(), "none.bin", true, "下载故事", "");
        OssService.submitDownloadTask(new File(dir, "none.bin").getPath(), "none.bin", false, "", "");
        OssUtil.submitUploadTask(new File(dir, "none.bin").getPath(), "tudo-app", "none.bin");
        NativeCalls.await("upDone");
        NativeCalls.await("transDone");
        // Each missing object or file must yield exactly one failure callback: size -1 for both
        // lookups and false for each transfer. The calls come from different threads in no fixed
        // order, so they are compared as a set, and the count of 5 rules out duplicates.
        assertEquals(new HashSet<String>(Arrays.asList("size[tudo-app, none.bin, -1]", "size[-1, 4]", "downDone[false]", "transDone[false]",
                "upDone[false]")), new HashSet<String>(NativeCalls.calls));
        assertEquals(5, NativeCalls.calls.size());
        // A failed download must not leave a file at its target path.
        assertFalse(new File(dir, "none.bin").exists());
    }

    @Test
    public void urlsAreSignedOrPublic() throws Exception {
        // Public-bucket URLs are plain https paths on the public bucket's host, with no query
        // string.
        assertEquals("https://tudo-share.oss-cn-shanghai.aliyuncs.com/stories/1.mp3", OssUtil.getOssFileUrlWithPublicBucket("stories/1.mp3"));
        assertEquals("https://tudo-share.oss-cn-shanghai.aliyuncs.com/stories/1.mp3", OssService.getOssFileUrlWithPublicBucket("stories/1.mp3"));
        assertSigned(Uri.parse(OssUtil.getOssFileUrl("stories/1.mp3")), "YOUR_ACCESS_KEY_ID");
        assertSigned(Uri.parse(OssService.getOssFileUrl("stories/1.mp3")), "YOUR_OSS_ACCESS_KEY_ID");
    }

    /**
     * A signed URL must point at the private bucket with the key as path, carry the helper's
     * access key id, and expire 3600 seconds after now. The 5-second delta absorbs time passing
     * during the test; e.g. at 1000 s now, Expires must be within 5 of 4600.
     */
    private static void assertSigned(Uri url, String keyId) throws Exception {
        assertEquals("https", url.getScheme());
        assertEquals("tudo-app.oss-cn-shanghai.aliyuncs.com", url.getHost());
        assertEquals("/stories/1.mp3", url.getPath());
        assertEquals(keyId, url.getQueryParameter("OSSAccessKeyId"));
        long expires = Long.parseLong(url.getQueryParameter("Expires"));
        assertEquals(System.currentTimeMillis() / 1000 + 3600, expires, 5);
    }
}
