// Stand-in for the QQ SDK (not served at this version; it speaks to the QQ app, a sign-in service
// that is not here): requests go to the QQ package as Intents for a result; the result that comes
// back through the activity is read back and given to the listener.
package com.tencent.tauth;

public class UiError {
    public UiError() {
    }
}
