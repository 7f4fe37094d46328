// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox.cube.param;

import com.chivox.core.CoreType;
import com.chivox.cube.NativeResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreCreateParam {
    private String serverUrl;
    private int cloudConnectTimeout;
    private int cloudServerTimeout;
    private List<NativeResource> resources = new ArrayList<NativeResource>();
    private final boolean vadEnable;
    private int vadSpeechLowSeek;

    /** Online: scores on the server. */
    public CoreCreateParam(String serverUrl, int connectTimeout, int serverTimeout, boolean vadEnable) {
        this.serverUrl = serverUrl;
        this.cloudConnectTimeout = connectTimeout;
        this.cloudServerTimeout = serverTimeout;
        this.vadEnable = vadEnable;
    }

    /** Offline: scores with the native resources. */
    public CoreCreateParam(List<NativeResource> resources, boolean vadEnable) {
        this.resources = resources;
        this.vadEnable = vadEnable;
    }

    /** Offline scoring needs the native resource of its core type. */
    public boolean hasNativeResource(CoreType coreType) {
        for (NativeResource resource : resources) {
            if (resource.getCoreType() == coreType) {
                return true;
            }
        }
        return false;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setCloudConnectTimeout(int seconds) {
        cloudConnectTimeout = seconds;
    }

    public void setCloudServerTimeout(int seconds) {
        cloudServerTimeout = seconds;
    }

    public void setVadSpeechLowSeek(int millis) {
        vadSpeechLowSeek = millis;
    }

    public String getCoreCreateParams() throws JSONException {
        JSONArray resourceTypes = new JSONArray();
        for (NativeResource resource : resources) {
            resourceTypes.put(resource.getCoreType().name());
        }
        return new JSONObject().put("serverUrl", serverUrl).put("connectTimeout", cloudConnectTimeout)
                .put("serverTimeout", cloudServerTimeout).put("native", resourceTypes).put("vadEnable", vadEnable)
                .put("vadSpeechLowSeek", vadSpeechLowSeek).toString();
    }
}
