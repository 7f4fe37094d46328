// Small working replacement for the support library's ActivityCompat (served only as an AAR):
// asks for permissions through the platform's own Activity call.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
