/*
 * Sends Glide's set-up to one BraverixGlideModule created in the constructor. Options and
 * registered components come from that module, and manifest parsing follows its choice. No library
 * module is excluded, and each call for a request manager factory gets a new
 * GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.braverix.braverix.v2.util.glide.BraverixGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's @GlideModule BraverixGlideModule.
 * Glide finds it by name through reflection and forwards its set-up calls to the app's module.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final BraverixGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new BraverixGlideModule();
        // The discovery message is logged only when the "Glide" tag is loggable at DEBUG.
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.braverix.braverix.v2.util.glide.BraverixGlideModule");
        }
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty set: no library module is excluded.
        return Collections.emptySet();
    }

    @Override
    @NonNull
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new factory is made on each call; it keeps no state.
        return new GeneratedRequestManagerFactory();
    }
}
