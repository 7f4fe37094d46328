package com.eltevel.bmb;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

/**
 * The application: gives the rest of the code its context, name, manifest meta-data and
 * permission state.
 */
public class TudoApp extends Application {
    private static TudoApp _instance = null;

    /**
     * Implemented by whoever asks AppActivity for a permission under its own request code.
     */
    public interface IOnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
    }

    public static TudoApp getInstance() {
        return _instance;
    }

    public static Context getAppContext() {
        return _instance.getApplicationContext();
    }

    public static String getAppName() {
        return _instance.getApplicationInfo().loadLabel(_instance.getPackageManager()).toString();
    }

    /**
     * The manifest's application meta-data under this name, or null when there is none.
     */
    public String getMetaValue(String metaKey) {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            return metaData != null ? metaData.getString(metaKey) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean checkPermissionGranted(String permission) {
        return checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
