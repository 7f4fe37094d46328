// Stand-in for the QQ SDK (not served at this version; it speaks to the QQ app, a sign-in service
// that is not here): requests go to the QQ package as Intents for a result; the result that comes
// back through the activity is read back and given to the listener.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
