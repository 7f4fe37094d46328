package com.eltevel.bmb.chivox;

/**
 * The scoring service's account: fill in the values the service issues.
 */
public class Config {
    public static final String provisionFilename = "chivox.provision";
    public static final String serverUrl = "ws://YOUR_CHIVOX_SERVER";
    public static final String appKey = "YOUR_CHIVOX_APP_KEY";
    public static final String secertKey = "YOUR_CHIVOX_SECRET_KEY";
    public static final String userId = "YOUR_CHIVOX_USER_ID";
}
