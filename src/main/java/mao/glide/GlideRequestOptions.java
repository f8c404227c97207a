package mao.glide;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options for this application that keep their own type when options are applied.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public final GlideRequestOptions apply(BaseRequestOptions<?> options) {
        return applyOptions(options);
    }

    /**
     * The cast assumes the parent returns an instance of this class; if it does not, a
     * ClassCastException is thrown.
     */
    public final GlideRequestOptions applyOptions(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }
}
