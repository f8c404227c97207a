package mao.glide;

import com.bumptech.glide.load.b.m;
import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;

import java.io.InputStream;

import org.tallafen.node.VfsPath;

/**
 * An image loader for VfsFiles.
 */
public final class FileThumbnailLoader implements n<VfsPath, InputStream> {
    private final m<VfsPath, FileThumbnailFetcher> cache = new m<>();

    private FileThumbnailLoader() {}

    @Override
    public boolean a(VfsPath file) {
        // Returns true for every file, directories included.
        return true;
    }

    @Override
    public n.a_2<InputStream> a(VfsPath file, int width, int height,
            com.bumptech.glide.load.h options) {
        // Width, height and options are ignored. The key depends only on the file path, and each
        // request gets a new fetcher.
        return new n.a_2<>(new FileKey(file), new FileThumbnailFetcher(file));
    }

    public static final class FileThumbnailFactory implements o<VfsPath, InputStream> {
        @Override
        public n<VfsPath, InputStream> a(r factories) {
            return new FileThumbnailLoader();
        }
    }
}
