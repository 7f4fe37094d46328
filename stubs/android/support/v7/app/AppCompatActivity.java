// Small working replacement for the support library's AppCompatActivity (served only as an AAR):
// the platform's Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
