package mao.glide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;

import java.io.InputStream;

import mao.filebrowser.ui.BaseApp;

public final class AppIconLoader implements n<ActivityInfo, InputStream> {
    private final PackageManager packageManager;

    private AppIconLoader(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public n.a_2<InputStream> a(ActivityInfo info, int width, int height,
            com.bumptech.glide.load.h options) {
        // The cache key is the package name alone, so every activity of one package maps to the
        // same key.
        return new n.a_2<>(new com.bumptech.glide.g.c_2(info.packageName),
                new AppIconFetcher(packageManager, info));
    }

    @Override
    public boolean a(ActivityInfo info) {
        // Returns true for every info, whatever it holds.
        return true;
    }

    public static final class AppIconFactory implements o<ActivityInfo, InputStream> {
        @Override
        public n<ActivityInfo, InputStream> a(r factories) {
            // The constructor is private, so loaders are built only here and always get the
            // application's package manager.
            return new AppIconLoader(BaseApp.getInstance().getPackageManager());
        }
    }
}
