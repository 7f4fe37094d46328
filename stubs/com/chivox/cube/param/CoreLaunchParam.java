// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox.cube.param;

import com.chivox.core.CoreType;
import com.chivox.cube.pattern.Rank;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreLaunchParam {
    public static class Request {
        private Rank rank = Rank.rank100;
        private boolean attachAudioUrl = false;

        public void setRank(Rank rank) {
            this.rank = rank;
        }

        public Rank getRank() {
            return rank;
        }

        public void setAttachAudioUrl(boolean attachAudioUrl) {
            this.attachAudioUrl = attachAudioUrl;
        }

        public boolean isAttachAudioUrl() {
            return attachAudioUrl;
        }
    }

    private final boolean online;
    private final CoreType coreType;
    private final boolean preRecord;
    private final String audioPath;
    private final boolean vadEnable;
    private final Request request = new Request();
    private boolean soundIntensityEnable = true;

    public CoreLaunchParam(boolean online, CoreType coreType, boolean preRecord, String audioPath, boolean vadEnable) {
        this.online = online;
        this.coreType = coreType;
        this.preRecord = preRecord;
        this.audioPath = audioPath;
        this.vadEnable = vadEnable;
    }

    public Request getRequest() {
        return request;
    }

    public boolean isOnline() {
        return online;
    }

    public CoreType getCoreType() {
        return coreType;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setSoundIntensityEnable(boolean enable) {
        soundIntensityEnable = enable;
    }

    public String getCoreLaunchParams() throws JSONException {
        return new JSONObject().put("online", online).put("coreType", coreType.name()).put("preRecord", preRecord)
                .put("audioPath", audioPath).put("vadEnable", vadEnable).put("rank", request.rank.getFullScore())
                .put("attachAudioUrl", request.attachAudioUrl).put("soundIntensityEnable", soundIntensityEnable).toString();
    }
}
