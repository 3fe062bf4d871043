package util;

import android.content.Context;
import android.os.Build;

/** The font weight adjustment the user asked for (bold text); 0 before Android 12. */
public final class GradeUtils {
    public static int getGradeOffset(Context context) {
        return Build.VERSION.SDK_INT >= 31 ? context.getResources().getConfiguration().fontWeightAdjustment : 0;
    }
}
