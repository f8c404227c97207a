package mao.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The request manager for this application. It creates {@link GlideRequestBuilder}s
 * and accepts any request options.
 */
public final class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void setRequestOptions(RequestOptions requestOptions) {
        // Options of this application's type are passed on as they are. Any other kind is first
        // copied onto a fresh GlideRequestOptions.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // Wrap any other request options into this application's options type.
            super.setRequestOptions(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }

    @Override
    public final <ResourceType> GlideRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Every builder made here is a GlideRequestBuilder, and the cast in load depends on that.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public final GlideRequestBuilder<Drawable> load(Object model) {
        // super.load builds through as(Class) above, so the result is a GlideRequestBuilder.
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }
}
