/*
 * Loads the bundled rounded font from the app's assets once, when the object is built, and returns
 * that same Typeface on every getRegular call.
 */
package com.lanbenia.mov;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFactor {

    final String Arial_Rounded = "fonts/ARLRDBD.TTF"; // Regular
    Typeface regular;
    
    public TypeFactor(Context context) {
        regular = Typeface.createFromAsset(context.getAssets(), Arial_Rounded);
    }

    public Typeface getRegular() { return regular; }
}
