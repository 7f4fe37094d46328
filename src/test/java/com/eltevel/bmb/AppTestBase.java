/*
 * Each test starts with an empty NativeCalls log and an AppActivity brought up by Robolectric's
 * setup(). After each test, reflection walks every compiled class under target/classes and resets
 * its mutable static fields.
 */
package com.eltevel.bmb;

import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app as Android would before each test. The app keeps its singletons in static
 * fields, so they are cleared after each test, as the next process would find them. Enum
 * constants stay: instrumentation drops their final modifier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.ShadowBattery.class, NativeCalls.ShadowTudoDevice.class, NativeCalls.ShadowTelephonyUtil.class,
        NativeCalls.ShadowBarScanUtil.class, NativeCalls.ShadowFileCopyThread.class, NativeCalls.ShadowTudoPlayer.class,
        NativeCalls.ShadowTudoAudioStreamPlayer.class, NativeCalls.ShadowWeChatUtil.class, NativeCalls.ShadowAppActivity.class,
        NativeCalls.ShadowWeiboUtil.class, NativeCalls.ShadowAliPayUtil.class,
        NativeCalls.ShadowOssUtil.class, NativeCalls.ShadowOssService.class, NativeCalls.ShadowChivox.class,
        NativeCalls.ShadowYouzanController.class})
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        // Cleared first, so a test sees only the native calls its own steps make.
        NativeCalls.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void clearStatics() throws Exception {
        // The path is relative, so tests must run with the module directory as the working
        // directory.
        Path classes = Paths.get("target/classes");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
            if (name.contains(".R.") || name.contains(".R$")) {
                continue;
            }
            // Dropping the six characters of .class gives the binary name:
            // com/eltevel/bmb/TudoApp.class becomes com.eltevel.bmb.TudoApp, and nested classes
            // keep their $.
            for (Field field : Class.forName(name.substring(0, name.length() - 6)).getDeclaredFields()) {
                int mods = field.getModifiers();
                if (Modifier.isStatic(mods) && !Modifier.isFinal(mods) && !field.isSynthetic() && !field.isEnumConstant()) {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // A SparseArray field gets a fresh empty one, so AppActivity's callback table
                    // is usable in the next test. A boolean becomes false, other primitives get a
                    // boxed 0 that Field.set widens, and object fields become null.
                    field.set(null, type == SparseArray.class ? new SparseArray<Object>() : type == boolean.class ? false : type.isPrimitive() ? (Object) 0 : null);
                }
            }
        }
    }
}
