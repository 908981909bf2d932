/*
 * Subclasses Glide's RequestOptions so each chained option call returns GlideRequestOptions,
 * matching the builder type. GlideRequests turns any other RequestOptions into this class through
 * apply, so the options it stores are always of this type. Most overrides cast what the superclass
 * returns; P calls the superclass and then returns this.
 */
package com.syvalio.pixel.coloring;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideRequestOptions c0(boolean isCacheable) {
        return (GlideRequestOptions) super.c0(isCacheable);
    }

    /**
     * Applies the given options onto this object. GlideRequests calls it on a fresh instance to
     * convert plain RequestOptions, and the cast needs the superclass to return an instance of
     * this class.
     */
    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    public GlideRequestOptions clone() {
        // The clone keeps this runtime class, as Object.clone does, which lets the cast hold.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions decode(Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @Override
    public GlideRequestOptions j() {
        return (GlideRequestOptions) super.j();
    }

    @Override
    public GlideRequestOptions P() {
        // Drops the superclass result and returns this, so the chain continues on the same object.
        super.P();

        return this;
    }

    @Override
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions X(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.X(skipMemoryCache);
    }

    @Override
    public GlideRequestOptions Y(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.Y(transformation);
    }

}
