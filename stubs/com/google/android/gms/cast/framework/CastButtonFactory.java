// Stand-in for the Google Cast SDK (not served): points a route button at Cast routes.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        // Generic Cast category only; the SDK's selector also names the app.
        if (button != null)
            button.setRouteSelector(new MediaRouteSelector.Builder()
                    .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST").build());
    }
}
