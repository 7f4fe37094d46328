// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox.core;

import com.chivox.cube.param.CoreCreateParam;
import com.chivox.cube.param.CoreLaunchParam;

public class Engine {
    final CoreCreateParam createParam;
    CoreLaunchParam launchParam;
    OnLaunchProcessListener listener;
    private boolean running = false;
    private boolean destroyed = false;

    Engine(CoreCreateParam createParam) {
        this.createParam = createParam;
    }

    boolean start(CoreLaunchParam launchParam, OnLaunchProcessListener listener) {
        if (destroyed || running) {
            return false;
        }
        this.launchParam = launchParam;
        this.listener = listener;
        running = true;
        return true;
    }

    boolean stop() {
        boolean wasRunning = running;
        running = false;
        return wasRunning;
    }

    public boolean isRunning() {
        return running;
    }

    public void destory() {
        running = false;
        destroyed = true;
    }
}
