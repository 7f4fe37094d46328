// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox;

public class AIConfig {
    private static AIConfig sInstance;

    public static AIConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AIConfig();
        }
        return sInstance;
    }

    public void setAppKey(String appKey) {
    }

    public void setSecretKey(String secretKey) {
    }

    public void setUserId(String userId) {
    }

    public void setProvisionFile(String provisionFile) {
    }

    public void setVadRes(String vadRes) {
    }

    public void setRecordFilePath(String recordFilePath) {
    }

    public void setResdirectory(String resdirectory) {
    }
}
