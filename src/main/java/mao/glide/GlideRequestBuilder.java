/*
 * RequestBuilder subclass whose overridden chain methods all return GlideRequestBuilder, so calls
 * can be chained without losing this type. Each override calls the parent method and casts its
 * result. The cast relies on the parent returning either this builder or a copy made through
 * clone, which is overridden here to keep the subclass. GlideRequestManager.as creates the
 * instances, and options given to apply pass through applyOptions.
 */
package mao.glide;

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
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder for this application that keeps its own type on every chained call.
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Package-private. GlideRequestManager creates these through as(Class).
     */
    GlideRequestBuilder(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        // The transcode class fixes the type of resource the finished request delivers, such as
        // Drawable for GlideRequestManager.load.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The option override goes through applyOptions, so it returns this subclass.
     */
    @Override
    public final GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        // Both entry points share one implementation, so the result is cast in one place.
        return applyOptions(options);
    }

    @SuppressWarnings("CheckResult")
    public final GlideRequestBuilder<TranscodeType> applyOptions(
            BaseRequestOptions<?> options) {
        // The parent merges the given options into this builder's own options.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType> thumbnailRequest) {
        // This must call super.thumbnail. Calling thumbnail on this object would come straight
        // back here and never end.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> clone() {
        // The copy comes from the parent's clone().
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> load(Integer o) {
        // Integer models are resource ids.
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> load(Object o) {
        // Any model, such as a VfsPath or an ActivityInfo, is matched to the loaders registered in
        // MyGlideModule by its class.
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        // The listener is attached to the request this builder creates.
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> transform(
            Transformation<Bitmap> transformation) {
        // Takes a bitmap transformation such as FolderIconTransformation.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        // The three optional scale methods take no arguments and differ only in the scale type
        // they set.
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        // The strategy decides how the source is scaled down to the target size when it is
        // decoded.
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        // The resource class selects which decoder path is used.
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // The type parameter ties the value to its option, so a mismatched value does not compile.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> signature(Key signature) {
        // The signature becomes part of the cache key, so a different signature makes a different
        // cache entry.
        return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Sizes are in pixels; for example, override(96, 96) loads for a 96 by 96 target whatever
        // view is used.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // true keeps results out of the memory cache.
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // Resource id shown while the load runs.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> diskCacheStrategy(
            DiskCacheStrategy diskCacheStrategy) {
        // The strategy chooses which forms are written to and read from the disk cache.
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // true limits the load to data that is already cached.
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // The multiplier scales the target size, so 0.5 with a 200 by 200 target requests 100 by
        // 100.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }
}
