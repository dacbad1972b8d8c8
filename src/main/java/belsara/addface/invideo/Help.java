package belsara.addface.invideo;

import android.content.Context;
import android.util.DisplayMetrics;

public class Help {

    /** For example, 50 dp on a 480 dpi screen is 50 * 480 / 160 = 150 px. */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
