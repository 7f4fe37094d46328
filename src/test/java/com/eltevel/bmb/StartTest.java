/*
 * Checks that the app's launch intent opens AppActivity and that start-up leaves its singletons in
 * place: the Application is a TudoApp returned by TudoApp.getInstance, the running activity is
 * what AppActivity.getInstance returns, the app name reads Tudo, and a ProgressDialog was shown.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {
    /** Chivox's init shows its resource dialog while it extracts. */
    @Test
    public void launcherActivityComesUpWithTheApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.eltevel.bmb");
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.getApplication() instanceof TudoApp);
        assertSame(activity.getApplication(), TudoApp.getInstance());
        assertSame(activity, AppActivity.getInstance());
        assertEquals("Tudo", TudoApp.getAppName());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
