/*
 * Holds the shop session values in one lazily created instance: user id, guest and login access
 * tokens, and a cookie key and value. The fields are plain getters and setters with no checks.
 * They stay null or 0 until YouzanController.launchShop sets them, are read back when it builds
 * tokens, and keep their values across launches until they are overwritten.
 */
package com.eltevel.bmb.youzan;

public class YouzanConfigInfo {
    private static YouzanConfigInfo _instance;

    public static YouzanConfigInfo getInstance() {
        if (_instance == null) {
            _instance = new YouzanConfigInfo();
        }
        return _instance;
    }

    private int _userid;
    private String _init_token;
    private String _login_token;
    private String _cookie_key;
    private String _cookie_value;

    public int getUserID() {
        return _userid;
    }

    public void setUserID(int _userid) {
        this._userid = _userid;
    }

    public String getInitToken() {
        return _init_token;
    }

    public void setInitToken(String _init_token) {
        this._init_token = _init_token;
    }

    public String getLoginToken() {
        return _login_token;
    }

    public void setLoginToken(String _login_token) {
        this._login_token = _login_token;
    }

    public String getCookieKey() {
        return _cookie_key;
    }

    public void setCookieKey(String _cookie_key) {
        this._cookie_key = _cookie_key;
    }

    public String getCookieValue() {
        return _cookie_value;
    }

    public void setCookieValue(String _cookie_value) {
        this._cookie_value = _cookie_value;
    }
}
