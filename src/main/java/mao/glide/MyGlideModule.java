package mao.glide;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.VfsPath;

/**
 * Glide configuration: caches, log level and the loaders for files and app icons. Glide finds it
 * through com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
public class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        String path;
        // The cache lives in the app's temp file system. If resolving it throws, a glide_cache
        // folder under the app files directory is used instead.
        try {
            path = BaseApp.getInstance().getTempFileSystem()
                    .resolve("glide-cache").toFile().getAbsolutePath();
        } catch (IOException e) {
            path = new File(context.getFilesDir(), "glide_cache")
                    .getAbsolutePath();
        }
        builder.setDiskCache(new DiskLruCacheFactory(path,
                DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));

        // 1048576 bytes is 1 MiB (1024 * 1024).
        builder.setMemoryCache(new LruResourceCache(1048576L));
        builder.setLogLevel(Log.ERROR);
        builder.setBitmapPool(new LruBitmapPool(1048576L));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Register the file thumbnail and app icon loaders.
        registry.prepend(VfsPath.class, InputStream.class, new FileThumbnailLoader.FileThumbnailFactory());
        // VfsPath models become streams through FileThumbnailLoader, and ActivityInfo models
        // through AppIconLoader.
        registry.prepend(ActivityInfo.class, InputStream.class, new AppIconLoader.AppIconFactory());
    }

    /**
     * Set true if you want to enable manifest parsing.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
