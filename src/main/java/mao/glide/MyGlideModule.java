package mao.glide;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.bumptech.glide.Registry;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.engine.a.k;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.VfsPath;

/**
 * Glide configuration: caches, log level and the loaders for files and app icons.
 */
public class MyGlideModule extends com.bumptech.glide.d.a_2 {

    @Override
    public void a(Context context, f_2 builder) {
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
        builder.h = new com.bumptech.glide.load.engine.b.d(path);

        // 1048576 bytes is 1 MiB (1024 * 1024).
        builder.e = new com.bumptech.glide.load.engine.b.g(1048576L);
        builder.k = 6;
        builder.c = new k(1048576L);
    }

    @Override
    public void a(Context context, e_2 glide, Registry registry) {
        // Register the file thumbnail and app icon loaders.
        registry.b(VfsPath.class, InputStream.class, new FileThumbnailLoader.FileThumbnailFactory());
        // VfsPath models become streams through FileThumbnailLoader, and ActivityInfo models
        // through AppIconLoader.
        registry.b(ActivityInfo.class, InputStream.class, new AppIconLoader.AppIconFactory());
    }

    /**
     * Set true if you want to enable manifest parsing.
     */
    @Override
    public boolean c() {
        return false;
    }
}
