package mao.glide;

/**
 * Request options for this application that keep their own type when options are applied.
 */
public final class GlideRequestOptions extends com.bumptech.glide.f.f implements Cloneable {

    @Override
    public final com.bumptech.glide.f.a_2 b(com.bumptech.glide.f.a_2 options) {
        return applyOptions(options);
    }

    /**
     * The cast assumes the parent returns an instance of this class; if it does not, a
     * ClassCastException is thrown.
     */
    public final GlideRequestOptions applyOptions(com.bumptech.glide.f.a_2<?> options) {
        return (GlideRequestOptions) super.b(options);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final Object clone() {
        return (GlideRequestOptions) super.b();
    }
}
