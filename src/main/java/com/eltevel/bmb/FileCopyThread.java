/*
 * Copies one file from the app's assets to a filesystem path on its own thread, then tells native
 * code whether the copy worked. Callers construct it with both paths and call start().
 */
package com.eltevel.bmb;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCopyThread extends Thread {

    private String mAssetFile = "";
    private String mDstFile = "";

    public FileCopyThread(String theAssetFile, String theDstFile){
        mAssetFile = theAssetFile;
        mDstFile = theDstFile;
    }

    @Override
    public void run(){
        // Try-with-resources closes both streams even when an exception interrupts the copy;
        // FileOutputStream creates the destination or truncates it.
        try(InputStream inputStream = TudoApp.getAppContext().getAssets().open(mAssetFile);
            BufferedOutputStream bufferedOutStream = new BufferedOutputStream(new FileOutputStream(new File(mDstFile)))){

            byte[] buffer = new byte[2048]; //定义缓冲区
            int len=0;
            // read returns -1 at end of stream; the last chunk is usually partial, so a 5000-byte
            // asset writes 2048, 2048 and 904 bytes.
            while((len=inputStream.read(buffer))!=-1){
                bufferedOutStream.write(buffer, 0, len);
            }
            bufferedOutStream.flush();
            inputStream.close();
            bufferedOutStream.close();

            // True is reported only after a full copy. An IOException from opening, reading,
            // writing or closing reports false instead.
            onAssetFileCopyFinished(true);
        }catch(IOException ioExp){
            ioExp.printStackTrace();
            onAssetFileCopyFinished(false);
        }
    }

    /**
     * Called on the copy thread; its boolean result is not used here.
     */
    public static native boolean onAssetFileCopyFinished(boolean isSuccess);
}
