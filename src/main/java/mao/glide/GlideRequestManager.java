package mao.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

/**
 * The request manager for this application. It creates {@link GlideRequestBuilder}s
 * and accepts any request options.
 */
public final class GlideRequestManager extends k {

    public GlideRequestManager(e_2 glide, com.bumptech.glide.c.h requestTracker, m treeNode,
            Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @Override
    public final void a(com.bumptech.glide.f.f requestOptions) {
        // Options of this application's type are passed on as they are. Any other kind is first
        // copied onto a fresh GlideRequestOptions.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            // Wrap any other request options into this application's options type.
            super.a(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }

    @Override
    public final j a(Class resourceClass) {
        // Every builder made here is a GlideRequestBuilder, and the cast in load depends on that.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public final j a(Object model) {
        return load(model);
    }

    public final GlideRequestBuilder<Drawable> load(Object model) {
        // This calls super.a and not a(Object). a(Object) forwards back to load, so calling it
        // here would loop forever.
        return (GlideRequestBuilder<Drawable>) super.a(model);
    }
}
