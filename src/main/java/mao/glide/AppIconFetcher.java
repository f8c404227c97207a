package mao.glide;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import mao.fileutils.ImageConverter;

/**
 * Turns an activity's icon into an InputStream for Glide.
 */
public final class AppIconFetcher implements com.bumptech.glide.load.a.d<InputStream> {
    private ActivityInfo info;
    private final PackageManager packageManager;

    public AppIconFetcher(PackageManager packageManager, ActivityInfo info) {
        this.packageManager = packageManager;
        this.info = info;
    }

    @Override
    public void a(com.bumptech.glide.i priority,
            com.bumptech.glide.load.a.d.a_2<? super InputStream> callback) {
        // Loads the icon on the calling thread and delivers it at once. Nothing is held
        // afterwards, so b() and c() below have no work to do.
        final Drawable drawable = info.loadIcon(packageManager);
        final Bitmap bitmap = ImageConverter.toBitmap(drawable);
        final InputStream stream = ImageConverter.toStream(bitmap);
        callback.a(stream);
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public Class<InputStream> a() {
        return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.a_2 d() {
        // The icon comes from an installed package, so the source is reported as LOCAL.
        return com.bumptech.glide.load.a_2.LOCAL;
    }
}
