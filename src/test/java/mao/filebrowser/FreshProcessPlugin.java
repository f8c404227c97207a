package mao.filebrowser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;

import bridetro.FileAccessor;
import org.a.a.mount.MountManager;

import javax.imageio.ImageIO;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, before each test's application is made: the program starts as in a new
 * process (its singletons cleared, since Robolectric keeps classes loaded between tests), and the
 * device's external storage is the folder of the system property "storage" when one is given, else
 * one emptied folder for the whole run (BaseApp keeps the first one it sees).
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {
    private static final String[] SINGLETONS = {
            "mao.filebrowser.db.AppDatabase", "mao.filebrowser.db.FilePagesStore",
            "mao.filebrowser.db.FilePageRepository", "mao.filebrowser.db.RemoteDeviceStore",
            "mao.filebrowser.db.BookmarkStore", "mao.archivecache.ArchiveCache",
            "mao.filebrowser.operations.OperationService", "bridetro.RootDaemonInstaller"};

    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"),
            "filebrowser-storage-" + System.nanoTime());

    static {
        STORAGE.mkdirs();
        STORAGE.deleteOnExit();
        // Robolectric decodes pictures with the JVM's ImageIO, whose native library (libawt) then
        // loads. Loaded after 7-Zip's native library, it now and then crashes the JVM inside
        // dlopen (seen on arm64), so it is loaded first, before any test runs.
        ImageIO.getReaderFormatNames();
    }

    @Override
    public void onSetupApplicationState() {
        try {
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            // Glide too, with its caches of the last test's thumbnails.
            com.bumptech.glide.Glide.tearDown();
            // Local file calls, and a mount table read afresh (root mode's state).
            FileAccessor.setSocketPath(null);
            Field mounts = MountManager.class.getDeclaredField("entriesByPath");
            mounts.setAccessible(true);
            ((Map<?, ?>) mounts.get(MountManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String folder = System.getProperty("storage");
        if (folder != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder).toAbsolutePath());
        } else {
            File[] old = STORAGE.listFiles();
            for (File file : old == null ? new File[0] : old) {
                delete(file);
            }
            ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }
}
