/*
 * Glide model loader for ActivityInfo that gives each activity a cache key and an AppIconFetcher
 * that loads its icon. MyGlideModule registers the nested factory. Because the constructor is
 * private, the factory is the only way to build a loader, and every loader gets the application's
 * package manager.
 */
package mao.glide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import mao.filebrowser.ui.BaseApp;

public final class AppIconLoader implements ModelLoader<ActivityInfo, InputStream> {
    private final PackageManager packageManager;

    private AppIconLoader(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public LoadData<InputStream> buildLoadData(ActivityInfo info, int width, int height,
            Options options) {
        // The cache key is the package name with the activity name, so each activity maps to its
        // own key.
        return new LoadData<>(new ObjectKey(info.packageName + "/" + info.name),
                new AppIconFetcher(packageManager, info));
    }

    @Override
    public boolean handles(ActivityInfo info) {
        // Accepts every ActivityInfo, so none falls through to another loader.
        return true;
    }

    public static final class AppIconFactory implements ModelLoaderFactory<ActivityInfo, InputStream> {
        @Override
        public ModelLoader<ActivityInfo, InputStream> build(MultiModelLoaderFactory factories) {
            // Each build call makes a new loader, holding the package manager of the application
            // instance.
            return new AppIconLoader(BaseApp.getInstance().getPackageManager());
        }

        @Override
        public void teardown() {
            // The loaders hold nothing that needs releasing.
        }
    }
}
