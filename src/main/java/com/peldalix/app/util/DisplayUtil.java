/*
 * Converts density-independent and scaled sizes to pixels with the display metrics of the
 * context's resources, rounding to the nearest pixel.
 */
package com.peldalix.app.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds a positive result half up: for example, 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
        return (int) (dipValue * density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
