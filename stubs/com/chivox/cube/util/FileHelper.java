// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
// FileHelper copies a named asset into the app's files folder once, when the asset exists.
package com.chivox.cube.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File extractProvisionOnce(Context context, String assetName) {
        return extractResourceOnce(context, assetName);
    }

    public static File extractResourceOnce(Context context, String assetName) {
        File target = new File(getFilesDir(context), assetName);
        if (!target.exists()) {
            try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int len; (len = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                target.delete();
            }
        }
        return target;
    }
}
