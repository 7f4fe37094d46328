// Small working replacement for the support library's ConstraintLayout (served only as an AAR):
// the platform's RelativeLayout, so children are placed with RelativeLayout's rules.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
