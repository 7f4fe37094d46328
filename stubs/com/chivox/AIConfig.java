// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox;

public class AIConfig {
    private static AIConfig sInstance;

    private String appKey;
    private String secretKey;
    private String userId;
    private String provisionFile;
    private String vadRes;
    private String recordFilePath;
    private String resdirectory;

    public static AIConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AIConfig();
        }
        return sInstance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProvisionFile(String provisionFile) {
        this.provisionFile = provisionFile;
    }

    public void setVadRes(String vadRes) {
        this.vadRes = vadRes;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public void setResdirectory(String resdirectory) {
        this.resdirectory = resdirectory;
    }
}
