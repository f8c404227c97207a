/*
 * Robolectric tests of root mode. Each test switches root on in the settings and waits until
 * FileAccessor hands out a remote accessor. It then drives file operations or the remount question
 * through it, and switches root off by clicking the same setting again. Accessors taken with
 * getInstance are handed back with recycle in a finally block. Work that may block on a daemon
 * reply or on a dialog answer runs on a background thread, so the test thread can bound its wait
 * or answer the dialog meanwhile.
 */
package bridetro;

import static mao.filebrowser.Host.idle;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.a.a.mount.MountManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallafen.node.VfsPath;

import mao.common.dialog.ConfirmDialog;
import mao.filebrowser.Host;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.MainSettingsActivity;
import mao.filebrowser.ui.SettingsScreen;
import mao.filebrowser.ui.ThemedActivity;

@RunWith(RobolectricTestRunner.class)
public class RootModeTest {

    @Test
    public void rootModeServesFilesThroughTheDaemonUntilItIsTurnedOff() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // A known file, so the listing below has a name to find.
        new File(storage, "a.txt").createNewFile();
        MainSettingsActivity settings = rootOn();
        // The socket path is taken now so that its removal can be checked once root is off.
        File socket = new File(settings.getFilesDir(), "bridetro.socket");

        FileAccessor accessor = FileAccessor.getInstance();
        try {
            // With root on, getInstance must give the remote accessor, so every call below goes
            // through the daemon.
            assertTrue(accessor instanceof FileAccessor.RemoteFileAccessor);
            List<String> names = new ArrayList<>();
            for (FileEntry entry : accessor.listFiles(storage.getPath())) {
                names.add(entry.name);
            }
            assertTrue(names.toString(), names.contains("a.txt"));
            // More than two chunks.
            byte[] data = new byte[70000];
            for (int i = 0; i < data.length; i++) {
                // The bytes vary from one position to the next, so a chunk that is dropped,
                // repeated or misplaced changes what is compared below.
                data[i] = (byte) (i * 31);
            }
            String big = storage + "/big.bin";
            // Chunk lengths the daemon misreads would stall the connection: a bounded wait.
            Future<Long> written = inBackground(() -> {
                try (OutputStream out = accessor.openOutputStream(big)) {
                    out.write(data);
                }
                // The size is read back through the daemon inside the same bounded task.
                return accessor.stat(big).stat.st_size;
            });
            assertEquals(70000L, (long) written.get(30, TimeUnit.SECONDS));
            assertArrayEquals(data, readAll(accessor.openInputStream(big)));
            assertTrue(accessor.rename(big, storage + "/moved.bin"));
            // Read straight from disk, which shows that the rename really moved the data.
            assertArrayEquals(data, Files.readAllBytes(new File(storage, "moved.bin").toPath()));
            assertTrue(accessor.delete(storage + "/moved.bin"));
            assertFalse(accessor.exists(storage + "/moved.bin"));
        } finally {
            FileAccessor.recycle(accessor);
        }

        SettingsScreen.click(settings, "enable_root");
        // Clicking the setting again switches root off, and getInstance falls back to local
        // access.
        assertTrue(FileAccessor.getInstance() instanceof FileAccessor.LocalFileAccessor);
        // The daemon removes its socket as it ends.
        waitFor(() -> !socket.exists());
    }

    @Test
    public void aReadOnlyMountIsRemountedOnlyWhenTheUserSaysYes() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "a.txt").createNewFile();
        MainSettingsActivity settings = rootOn();
        // The log of mount commands run; it is deleted first, so its absence later shows that no
        // remount ran.
        File log = new File("target/mount.log");
        log.delete();
        // The device's mount table has the storage folder read-only.
        Map<Object, Object> mounts = field(MountManager.getInstance(), "entriesByPath");
        // MountEntry's constructor isn't public, so reflection builds an entry for the storage
        // path with read-only options.
        Constructor<MountManager.MountEntry> entry = MountManager.MountEntry.class
                .getDeclaredConstructor(String.class, String.class, String.class, String.class);
        entry.setAccessible(true);
        mounts.put(BaseApp.storageRoot, entry.newInstance("tmpfs", storage.getPath(), "tmpfs", "ro,nosuid"));

        // The delete waits for the remount question, so it runs in the background while this
        // thread answers.
        Future<Boolean> delete = inBackground(BaseApp.storageRoot.resolve("a.txt")::delete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining still lets the delete go through, with no remount run and the read-only entry
        // kept.
        assertTrue(delete.get());
        assertFalse(log.exists());
        assertTrue(mounts.containsKey(BaseApp.storageRoot));

        VfsPath folder = BaseApp.storageRoot.resolve("b");
        Future<Boolean> mkdirs = inBackground(folder::mkdirs);
        // Saying yes runs one read-write remount of the storage path, and the entry leaves the
        // mount table.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mkdirs.get());
        assertEquals("-o rw,remount " + storage.getPath() + "\n", new String(Files.readAllBytes(log.toPath())));
        assertFalse(mounts.containsKey(BaseApp.storageRoot));

        // Root is switched off again, as each test here does at its end.
        SettingsScreen.click(settings, "enable_root");
    }

    @Test
    public void failuresAreRepliedInStepWithTheRequests() throws Exception {
        // A path that doesn't exist, so each request below but the last one fails.
        String missing = Environment.getExternalStorageDirectory() + "/missing";
        MainSettingsActivity settings = rootOn();
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            // Each failure must come back as the reply to its own request; a reply that lagged
            // behind would give the requests after it wrong answers, and these checks would fail.
            assertEquals(null, accessor.stat(missing));
            assertTrue(accessor.listFiles(missing).isEmpty());
            try {
                accessor.openInputStream(missing);
                fail();
            } catch (IOException e) {
                // The whole message, with its error number, is matched exactly.
                assertEquals("Can't read, errno = 2", e.getMessage());
            }
            try {
                // Writing fails here because the parent folder is missing.
                accessor.openOutputStream(missing + "/a.txt");
                fail();
            } catch (IOException e) {
                assertEquals("Can't write, errno = 2", e.getMessage());
            }
            assertFalse(accessor.rename(missing, missing + "2"));
            assertFalse(accessor.delete(missing));
            // After the failures, a request that succeeds must still get its own answer: the
            // missing folder is made and then found.
            assertTrue(accessor.makeDirectories(missing));
            assertTrue(accessor.exists(missing));
        } finally {
            FileAccessor.recycle(accessor);
        }
        SettingsScreen.click(settings, "enable_root");
    }

    /** Root access switched on in the settings, once the daemon serves. */
    private static MainSettingsActivity rootOn() throws InterruptedException {
        MainSettingsActivity settings = SettingsScreen.open(Host.start());
        SettingsScreen.click(settings, "enable_root");
        // The first start also builds the daemon's stand-in sockets: up to 30 s.
        for (int i = 0; i < 300 && !remote(); i++) {
            Thread.sleep(100);
        }
        assertTrue(remote());
        return settings;
    }

    private static boolean remote() {
        // An accessor is taken only to see its type, and it is handed back at once.
        FileAccessor accessor = FileAccessor.getInstance();
        FileAccessor.recycle(accessor);
        return accessor instanceof FileAccessor.RemoteFileAccessor;
    }

    /** Clicks a button of the remount question once it shows. */
    private static void answer(int button) throws InterruptedException {
        waitFor(() -> confirmDialog() != null);
        AlertDialog dialog = (AlertDialog) confirmDialog().getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idles before returning, so the effects of the click are handled before the test checks
        // results.
        idle();
    }

    private static ConfirmDialog confirmDialog() {
        for (Fragment fragment : ThemedActivity.current.getSupportFragmentManager().getFragments()) {
            // Only a dialog with no result yet counts, so one that was answered earlier is not
            // picked again.
            if (fragment instanceof ConfirmDialog && ((ConfirmDialog) fragment).result.getValue() == null) {
                return (ConfirmDialog) fragment;
            }
        }
        return null;
    }

    private static <T> Future<T> inBackground(Callable<T> work) {
        // A fresh single-thread executor for each task, so one task never waits behind another.
        return Executors.newSingleThreadExecutor().submit(work);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[10000];
            // Stops at the end of the stream; the try closes the stream even when a read throws.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's own runtime class, not its superclasses, and
        // setAccessible opens a private field.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
