/*
 * Drives the file browser's search dialog through the Screen helper and checks which names the
 * result page lists. Each test makes files under the external storage, opens the dialog from the
 * top toolbar's menu, fills its fields, confirms it, then waits for the current page's entries,
 * because the results arrive after the press returns. One test saves and restores the activity
 * while the dialog is open. Another sets sizes, modification times and POSIX permissions directly,
 * so that each filter has exactly one file to leave out.
 */
package mao.filebrowser.operations;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mao.filebrowser.R;
import mao.filebrowser.ui.dialog.SearchDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Opens the search dialog on the storage, fills its fields (name pattern, size min and max in
     * KB, age min and max in days, mode, depth; null leaves a field as it is and its filter off)
     * and searches.
     */
    private static void search(Screen screen, String... fields) throws Exception {
        screen.menu(R.id.toolbar_search);
        SearchDialog dialog = screen.dialog(SearchDialog.class);
        View view = Screen.view(dialog);
        // The fields are filled by position among the dialog's EditTexts in layout order, so the
        // order of the fields passed in must match that layout.
        List<EditText> edits = Screen.all(view, EditText.class);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                edits.get(i).setText(fields[i]);
            }
        }
        // A filter's toggle is clicked only when its first field (index 1, 3 or 5) is non-null.
        // For example, "*", "1", "3", "5", "20", "755", "1" clicks Size, Age and Mode, while
        // "*.txt" with only a depth clicks none.
        for (int i = 0; i < 3; i++) {
            if (fields.length > 1 + 2 * i && fields[1 + 2 * i] != null) {
                Screen.clickable(view, new String[] {"Size", "Age", "Mode"}[i]).performClick();
            }
        }
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Writes the given number of zero bytes, dates the file daysOld days back and sets its
     * permissions from a string such as "rw-r--r--"; the file's folder must already exist.
     */
    private static void file(String name, int bytes, int daysOld, String mode) throws Exception {
        Files.write(Screen.file(name).toPath(), new byte[bytes]);
        Screen.file(name).setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld));
        Files.setPosixFilePermissions(Screen.file(name).toPath(), PosixFilePermissions.fromString(mode));
    }

    @Test
    public void theNameAndDepthFindExactlyTheMatchingFiles() throws Exception {
        Screen screen = new Screen("a.txt", "note.md", "sub/c.txt", "sub/deep/d.txt");
        // Depth "2" reaches sub/c.txt but not sub/deep/d.txt, and note.md fails the pattern.
        search(screen, "*.txt", null, null, null, null, null, "2");
        // The names are compared as sets, so the order the results come in does not matter.
        waitFor(() -> new HashSet<>(screen.names()).equals(new HashSet<>(Arrays.asList("a.txt", "c.txt"))));
        assertTrue(texts(screen.currentPage()).containsAll(Arrays.asList("a.txt", "c.txt")));
    }

    @Test
    public void theDialogTheSystemRestoresSearchesTheSamePlace() throws Exception {
        Screen screen = new Screen("a.txt", "note.md");
        screen.menu(R.id.toolbar_search);
        screen.dialog(SearchDialog.class);
        screen.restore();
        // The restored activity holds a new dialog instance, so the dialog is looked up again
        // before typing into it.
        SearchDialog dialog = screen.dialog(SearchDialog.class);
        Screen.find(Screen.view(dialog), EditText.class).setText("*.md");
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> screen.names().equals(Arrays.asList("note.md")));
    }

    @Test
    public void theSizeAgeAndModeFiltersEachLeaveOutWhatFailsThem() throws Exception {
        // Only match.bin passes every filter: 2048 bytes is 2 KB, within 1 to 3, 10 days is within
        // 5 to 20, and rwxr-xr-x is 755. small and huge fail on size, new and ancient fail on age,
        // and plain fails on mode.
        file("match.bin", 2048, 10, "rwxr-xr-x");
        file("small.bin", 10, 10, "rwxr-xr-x");
        file("huge.bin", 4096, 10, "rwxr-xr-x");
        file("new.bin", 2048, 0, "rwxr-xr-x");
        file("ancient.bin", 2048, 30, "rwxr-xr-x");
        file("plain.bin", 2048, 10, "rw-r--r--");
        // plain.bin already exists, so the constructor makes nothing and only waits until it is
        // listed.
        Screen screen = new Screen("plain.bin");
        search(screen, "*", "1", "3", "5", "20", "755", "1");
        waitFor(() -> screen.names().equals(Arrays.asList("match.bin")));
    }

    @Test
    public void noMatchShowsTheEmptyText() throws Exception {
        Screen screen = new Screen("a.txt");
        search(screen, "*.zzz");
        View empty = Screen.text(screen.currentPage(), screen.activity.getString(R.string.search_result_empty));
        // Waits until the empty-result text is both in the page and shown, not merely present.
        waitFor(() -> Screen.text(screen.currentPage(), screen.activity.getString(R.string.search_result_empty)) != null
                && Screen.text(screen.currentPage(), screen.activity.getString(R.string.search_result_empty)).isShown());
        assertEquals(0, screen.names().size());
    }
}
