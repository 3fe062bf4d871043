package util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/** The font weight adjustment the user asked for (bold text); 0 when none is set, and before Android 12. */
public final class GradeUtils {
    public static int getGradeOffset(Context context) {
        if (Build.VERSION.SDK_INT < 31) {
            return 0;
        }
        int adjustment = context.getResources().getConfiguration().fontWeightAdjustment;
        return adjustment == Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED ? 0 : adjustment;
    }
}
