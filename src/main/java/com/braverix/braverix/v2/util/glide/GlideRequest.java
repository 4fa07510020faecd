/*
 * Extends Glide's request builder so that load, listener and option calls return GlideRequest and
 * chaining keeps this type. Instances come from GlideRequests.as(), which passes in the Glide
 * instance, the manager and the context. The option helpers replace requestOptions with a
 * GlideOptions instance. When the builder's options are already GlideOptions they are reused, and
 * otherwise they are copied into a new GlideOptions, so every later option call on this builder
 * works on that type.
 */
package com.braverix.braverix.v2.util.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so this package creates builders through GlideRequests.as().
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // When the options returned by getMutableOptions() are not GlideOptions,
        // apply(requestOptions) copies them into a new GlideOptions so that no earlier setting is
        // lost. The placeholder is then set on the result and stored back into requestOptions.
        requestOptions = (getMutableOptions() instanceof GlideOptions ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).placeholder(resourceId);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Glide's listener() replaces any listeners set before, while addListener() further down
        // appends one.
        super.listener(requestListener);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        super.apply(requestOptions);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer integer) {
        // The cast holds because the base load returns this builder, whose class is GlideRequest.
        return (GlideRequest<TranscodeType>) super.load(integer);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object o) {
        super.load(o);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String s) {
        super.load(s);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> dontTransition() {
        // Same copy-or-reuse step as placeholder, applied to the option set by dontAnimate().
        requestOptions = (getMutableOptions() instanceof GlideOptions ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).dontAnimate();
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        // The drawable set here is shown when the load fails, and the copy-or-reuse step is the
        // same as in placeholder.
        requestOptions = (getMutableOptions() instanceof GlideOptions ? ((GlideOptions) getMutableOptions()) : new GlideOptions().apply(requestOptions)).error(resourceId);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Delegates to the base addListener; the cast works because that call returns this
        // builder.
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * The cast holds because a clone keeps the runtime class GlideRequest.
     */
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
