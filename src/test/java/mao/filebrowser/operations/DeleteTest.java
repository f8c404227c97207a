/*
 * Checks deletion through the confirm dialog, and checks directly on DeleteOperation that a cancel
 * during the run stops it. The delete helper selects a folder of two files plus a loose file and
 * answers the dialog. kept.txt is never selected and must survive either answer. The last test
 * swaps the file backend for a proxy, so the cancel happens at a known point.
 */
package mao.filebrowser.operations;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;
import org.tallafen.node.backend.FileBackend;
import org.tallafen.node.backend.PlainFileBackend;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.operations.item.DeleteOperation;
import mao.filebrowser.ui.dialog.DeleteConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Selects a folder of two files and a file, asks to delete them and answers the prompt. */
    private Screen delete(int button) throws Exception {
        Screen screen = new Screen("dir/x.txt", "dir/y.txt", "z.txt", "kept.txt");
        screen.select("dir", "z.txt");
        screen.bottom(R.id.bottom_action_delete);
        DeleteConfirmDialog dialog = screen.dialog(DeleteConfirmDialog.class);
        // The summary counts only the selection: dir/x.txt and dir/y.txt hold 9 bytes each and
        // z.txt holds 5, giving 23 B.
        waitFor(() -> texts(Screen.view(dialog)).contains("1 folders, 3 files, 23 B"));
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        Host.idle();
        waitFor(() -> !screen.showing(DeleteConfirmDialog.class));
        return screen;
    }

    @Test
    public void noKeepsTheFiles() throws Exception {
        Screen screen = delete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.file("dir/x.txt").exists());
        assertTrue(screen.file("z.txt").exists());
        assertTrue(screen.names().containsAll(Arrays.asList("dir", "z.txt")));
    }

    @Test
    public void yesDeletesTheSelection() throws Exception {
        Screen screen = delete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.file("dir").exists());
        assertFalse(screen.file("z.txt").exists());
        assertTrue(screen.file("kept.txt").exists());
        waitFor(() -> !screen.names().contains("dir") && !screen.names().contains("z.txt"));
        assertTrue(screen.names().contains("kept.txt"));
    }

    @Test
    public void aCancelWhileDeletingKeepsWhatIsLeft() throws Exception {
        File dir = tmp.newFolder("dir");
        for (String name : new String[]{"a", "b", "c"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        // A one-element array lets the proxy's lambda reach the operation, which is built only
        // after the proxy.
        DeleteOperation[] operation = new DeleteOperation[1];
        // the user cancels as the first delete starts
        FileBackend cancelling = (FileBackend) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileBackend.class}, (proxy, method, args) -> {
                    if (method.getName().equals("delete")) {
                        operation[0].cancel();
                    }
                    // Every call, the cancelling delete included, is passed on to the plain
                    // backend, so the proxy adds nothing but the cancel.
                    return method.invoke(PlainFileBackend.instance, args);
                });
        VfsPath root = Cancellation.fromPath(tmp.getRoot().getPath());
        // The mount is closed when the block ends, so the proxy serves paths under the temporary
        // root only for this run.
        try (Closeable mount = Cancellation.mount(root, cancelling)) {
            operation[0] = new DeleteOperation(Collections.singletonList(root.resolve("dir")));
            // The prompt is answered yes before execute, so the cancel is the only thing that can
            // stop the delete.
            operation[0].answerPrompt(true);
            operation[0].execute();
        }
        // A cancelled run reports no extra files and leaves all three children in place.
        assertTrue(operation[0].getExtraFiles().isEmpty());
        assertTrue(new File(dir, "a").exists() && new File(dir, "b").exists() && new File(dir, "c").exists());
    }
}
