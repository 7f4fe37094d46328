// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox.core;

import android.content.Context;
import android.net.Uri;

import com.chivox.cube.output.JsonResult;
import com.chivox.cube.output.RecordFile;
import com.chivox.cube.param.CoreCreateParam;
import com.chivox.cube.param.CoreLaunchParam;
import com.chivox.cube.util.constant.ErrorCode;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreService {
    private static CoreService sInstance;

    public static CoreService getInstance() {
        if (sInstance == null) {
            sInstance = new CoreService();
        }
        return sInstance;
    }

    public void initCore(Context context, CoreCreateParam param, OnCreateProcessListener listener) {
        listener.onCompletion(0, new Engine(param));
    }

    public void recordStart(Context context, Engine engine, CoreLaunchParam param, OnLaunchProcessListener listener) {
        if (engine != null && !param.isOnline() && !engine.createParam.hasNativeResource(param.getCoreType())) {
            listener.onError(2, new ErrorCode.ErrorMsg(2, "no native resource", "the engine was created without " + param.getCoreType(),
                    "load that resource when the engine is created"));
            return;
        }
        if (engine == null || !engine.start(param, listener)) {
            listener.onError(1, new ErrorCode.ErrorMsg(1, "engine not ready", "no engine, or it is running or destroyed",
                    "create the engine and stop the last recording first"));
            return;
        }
        listener.onBeforeLaunch(System.currentTimeMillis());
    }

    /** Stops the engine and reports its result: zero scores, a new token and, online, the audio URL. */
    public void recordStop(Engine engine) {
        if (!engine.stop()) {
            return;
        }
        CoreLaunchParam launch = engine.launchParam;
        String tokenId = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            JSONObject result = new JSONObject().put("overall", 0).put("tone", 0).put("phn", 0).put("pron", 0)
                    .put("rank", launch.getRequest().getRank().getFullScore());
            json.put("tokenId", tokenId).put("coreType", launch.getCoreType().name()).put("result", result);
            if (launch.isOnline() && launch.getRequest().isAttachAudioUrl() && engine.createParam.getServerUrl() != null) {
                json.put("audioUrl", Uri.parse(engine.createParam.getServerUrl()).getAuthority() + "/" + tokenId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        engine.listener.onAfterLaunch(0, new JsonResult(json.toString()), new RecordFile(launch.getAudioPath()));
    }
}
