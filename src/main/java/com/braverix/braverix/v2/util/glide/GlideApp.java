/*
 * Routes Glide requests for a view through GlideRequests; the cast holds only when Glide builds
 * GlideRequests.
 */
package com.braverix.braverix.v2.util.glide;

import android.support.annotation.NonNull;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideApp {

    private GlideApp() {

    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

}
