package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
    @Test
    public void launcherActivityComesUpWithTheApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.eltevel.bmb");
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.getApplication() instanceof TudoApp);
        assertSame(activity.getApplication(), TudoApp.getInstance());
        assertSame(activity, AppActivity.getInstance());
        assertEquals("Tudo", TudoApp.getAppName());
    }
}
