package mao.glide;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

/**
 * Request builder for this application that keeps its own type on every chained call.
 */
public final class GlideRequestBuilder<TranscodeType> extends j<TranscodeType>
        implements Cloneable {

    /**
     * Package-private. GlideRequestManager creates these through a(Class).
     */
    GlideRequestBuilder(
            e_2 glide,
            k requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Both option overrides go through applyOptions, so each returns this subclass.
     */
    @Override
    public final j a(com.bumptech.glide.f.a_2 options) {
        return applyOptions(options);
    }

    @Override
    public final j a(j thumbnailRequest) {
        return thumbnail(thumbnailRequest);
    }

    @Override
    public final com.bumptech.glide.f.a_2 b(com.bumptech.glide.f.a_2 options) {
        return applyOptions(options);
    }

    @SuppressWarnings("CheckResult")
    public final GlideRequestBuilder<TranscodeType> applyOptions(
            com.bumptech.glide.f.a_2<?> options) {
        // Each cast in this class assumes the parent returns an instance of this class; any other
        // result throws ClassCastException.
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    public final GlideRequestBuilder<TranscodeType> thumbnail(
            j<TranscodeType> thumbnailRequest) {
        // This must call super.a. Calling a(j) on this object would come straight back here and
        // never end.
        return (GlideRequestBuilder<TranscodeType>) super.a(thumbnailRequest);
    }

    @Override
    public final j a() {
        // The copy comes from the parent's a(). clone() and b() below make the same call.
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public final Object clone() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    /**
     * The remaining overrides pass their arguments through unchanged. They only narrow the result
     * to this class, so chained calls keep the application type.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> a(Integer o) {
        return (GlideRequestBuilder<TranscodeType>) super.a(o);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> a(Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.a(o);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.f.e requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.k transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public final com.bumptech.glide.f.a_2 e() {
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public final com.bumptech.glide.f.a_2 d() {
        return (GlideRequestBuilder<TranscodeType>) super.d();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 c() {
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.c.a.j strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(Class resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.g option, Object value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public final com.bumptech.glide.f.a_2 b() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.f signature) {
        return (GlideRequestBuilder<TranscodeType>) super.a(signature);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 b(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.b(skip);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(com.bumptech.glide.i priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.engine.j diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(boolean lock) {
        return (GlideRequestBuilder<TranscodeType>) super.a(lock);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final com.bumptech.glide.f.a_2 a(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }
}
