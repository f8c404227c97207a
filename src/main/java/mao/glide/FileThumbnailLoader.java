/*
 * Glide model loader for VfsPath. Each request gets a FileKey for caching and a fresh
 * FileThumbnailFetcher that reads the thumbnail. MyGlideModule registers the factory, and the
 * private constructor leaves the factory as the only way to create a loader.
 */
package mao.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import org.tallafen.node.VfsPath;

/**
 * An image loader for VfsFiles.
 */
public final class FileThumbnailLoader implements ModelLoader<VfsPath, InputStream> {
    private final ModelCache<VfsPath, FileThumbnailFetcher> cache = new ModelCache<>();

    private FileThumbnailLoader() {}

    @Override
    public boolean handles(VfsPath file) {
        // Accepts every path, including folders; the fetcher decides what each one yields.
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(VfsPath file, int width, int height,
            Options options) {
        // Width, height and options are not used, and paths that are equal under FileKey share
        // cached results.
        return new LoadData<>(new FileKey(file), new FileThumbnailFetcher(file));
    }

    public static final class FileThumbnailFactory implements ModelLoaderFactory<VfsPath, InputStream> {
        @Override
        public ModelLoader<VfsPath, InputStream> build(MultiModelLoaderFactory factories) {
            return new FileThumbnailLoader();
        }

        @Override
        public void teardown() {
            // The loaders hold nothing that needs releasing.
        }
    }
}
