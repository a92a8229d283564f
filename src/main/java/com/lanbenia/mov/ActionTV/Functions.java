/*
 * Converts a dp value to pixels using the display density, rounding to the nearest pixel.
 */
package com.lanbenia.mov.ActionTV;

import android.content.Context;

public class Functions {

    public static int getDP(int value, Context context) {
        float density = context.getResources()
                .getDisplayMetrics()
                .density;
        return (int) ((float) value * density + 0.5f);
    }
}
