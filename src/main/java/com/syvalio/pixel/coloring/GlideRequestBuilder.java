/*
 * Subclasses Glide's RequestBuilder so each chained call returns GlideRequestBuilder rather than
 * the base type, and a caller keeps this type through a whole chain. GlideRequests.as creates
 * these builders and passes itself as the request manager. Each override leaves the real work to
 * the superclass. Most of them cast what the superclass returns, while e0 and both load overloads
 * call it and then return this.
 */
package com.syvalio.pixel.coloring;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so code outside this package gets builders from GlideRequests rather than
     * by constructing them directly.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e0(RequestListener<TranscodeType> requestListener) {
        super.e0(requestListener);

        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        // The cast succeeds only while the superclass returns an instance of this class, for
        // example the receiver itself; every casting override below depends on the same rule.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Relies on super.clone() keeping the runtime class, as Object.clone does, so the copy is
        // still a GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> decodeClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(decodeClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j() {
        return (GlideRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(File resourceFile) {
        // Returns this instead of casting, since the receiver already has the right type whatever
        // the superclass returns.
        super.load(resourceFile);

        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);

        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (GlideRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // The compiler checks Y, the value type, against the Option it is paired with.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key key) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> X(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.X(skipMemoryCache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> Y(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.Y(transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> c0(boolean isCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(isCacheable);
    }

}
