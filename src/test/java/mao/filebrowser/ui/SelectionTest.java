/*
 * Tests selection and the toolbars on a Robolectric-run MainActivity, using files created in the
 * emulated external storage root. Each test calls start to create the files and a Documents
 * folder, launch the activity and wait until the page is listed. It then drives the screen through
 * the Screen helpers (press, menu, bottom, enter) and checks toolbar titles, row check states,
 * drawer texts, toasts and the files on disk. Work that touches the disk finishes later than the
 * click that starts it, so the tests read its results through waitFor rather than straight after
 * the action.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.Host.waitFor;
import static mao.filebrowser.ui.Screen.bottom;
import static mao.filebrowser.ui.Screen.bottomBar;
import static mao.filebrowser.ui.Screen.dialog;
import static mao.filebrowser.ui.Screen.drawer;
import static mao.filebrowser.ui.Screen.enter;
import static mao.filebrowser.operations.Screen.find;
import static mao.filebrowser.ui.Screen.frames;
import static mao.filebrowser.ui.Screen.menu;
import static mao.filebrowser.ui.Screen.names;
import static mao.filebrowser.ui.Screen.press;
import static mao.filebrowser.ui.Screen.row;
import static mao.filebrowser.ui.Screen.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import mao.filebrowser.Host;
import mao.filebrowser.R;

/** Selecting entries on the main screen and what the toolbars then do with them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SelectionTest {
    /**
     * The external storage root, which is the folder the main screen lists when it is launched
     * here.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Needs at least one name, because files[files.length - 1] throws on an empty array. Only the
     * last given name is waited for.
     */
    private MainActivity start(String... files) throws Exception {
        // Every test gets a Documents folder so the paste checks have a folder to open. mkdirs
        // returns false when the folder is already there, and that result is ignored.
        new File(storage, "Documents").mkdirs();
        for (String name : files) {
            // createNewFile leaves an existing file untouched and only returns false.
            new File(storage, name).createNewFile();
        }
        MainActivity activity = Host.start();
        // names gives an empty list while the pager has no pages yet, so this wait also covers the
        // pages still being read.
        waitFor(() -> names(activity).contains(files[files.length - 1]));
        return activity;
    }

    @Test
    public void longPressSelectsAndTheToolbarsActOnTheSelectionUntilTheNavigationButtonEndsIt() throws Exception {
        MainActivity activity = start("a.txt", "b.txt");
        // Counts every listed row, the Documents folder included. For example, with three rows,
        // flipping a selection of one leaves two selected and select-all gives three.
        int rows = names(activity).size();
        press(activity, "a.txt");
        assertEquals("1 selected", toolbar(activity).getTitle());
        assertTrue(((Checkable) row(activity, "a.txt")).isChecked());
        assertEquals(View.VISIBLE, bottomBar(activity).getVisibility());
        assertNotNull(bottomBar(activity).getMenu().findItem(R.id.bottom_action_rename));

        menu(activity, R.id.selection_flip);
        assertEquals((rows - 1) + " selected", toolbar(activity).getTitle());
        assertFalse(((Checkable) row(activity, "a.txt")).isChecked());
        menu(activity, R.id.selection_select_all);
        assertEquals(rows + " selected", toolbar(activity).getTitle());
        menu(activity, R.id.selection_flip);
        // Flipping a full selection leaves nothing selected, and with no selection the title is
        // null.
        assertNull("the count goes with the selection", toolbar(activity).getTitle());

        // A new long-press starts selecting again. The 500 ms of frames let the bar animate, after
        // which the placeholder that keeps room for the bottom bar is visible.
        press(activity, "b.txt");
        frames(activity, 500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.placeholder).getVisibility());
        // The toolbar's navigation button is taken as the first ImageButton that find reaches in
        // it, and tapping it ends the selection.
        find(toolbar(activity), ImageButton.class).performClick();
        frames(activity, 500);
        assertFalse(activity.tabController.getCurrentPage().hasSelection());
        assertNull(toolbar(activity).getTitle());
        // The normal toolbar menu is back, detected by its sort item.
        assertNotNull(toolbar(activity).getMenu().findItem(R.id.toolbar_sort));
        assertEquals(View.GONE, bottomBar(activity).getVisibility());
        assertEquals("the room kept for the bar is given back", View.GONE, activity.findViewById(R.id.placeholder).getVisibility());
    }

    @Test
    public void theToolbarCreatesAFileAndAFolderAndRefusesAnEmptyOrTakenName() throws Exception {
        MainActivity activity = start("a.txt");
        menu(activity, R.id.toolbar_create_file);
        enter("notes.txt");
        waitFor(() -> names(activity).contains("notes.txt"));
        assertTrue(new File(storage, "notes.txt").isFile());
        assertEquals("Created", ShadowToast.getTextOfLatestToast());

        menu(activity, R.id.toolbar_create_folder);
        enter("Projects");
        waitFor(() -> names(activity).contains("Projects"));
        assertTrue(new File(storage, "Projects").isDirectory());

        menu(activity, R.id.toolbar_create_file);
        // A blank name is refused without closing the dialog. The toast is already set once enter
        // returns, and the same dialog stays the latest one, so the next enter types into it
        // again.
        enter(" ");
        assertEquals("The text must not be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        enter("notes.txt");
        // The taken-name check completes only after enter returns, so the toast is waited for
        // instead of asserted at once.
        waitFor(() -> "A file with this name already exists".equals(ShadowToast.getTextOfLatestToast()));
        menu(activity, R.id.toolbar_create_folder);
        enter("a.txt");
        waitFor(() -> "A file with this name already exists".equals(ShadowToast.getTextOfLatestToast()));
        // A folder named like an existing file is refused, and the file is left in place.
        assertTrue(new File(storage, "a.txt").isFile());
    }

    @Test
    public void theBottomToolbarRenamesOneEntry() throws Exception {
        MainActivity activity = start("b.txt");
        press(activity, "b.txt");
        bottom(activity, R.id.bottom_action_rename);
        enter("c.txt");
        waitFor(() -> names(activity).contains("c.txt"));
        assertFalse(names(activity).contains("b.txt"));
        assertTrue(new File(storage, "c.txt").isFile());
        assertFalse(new File(storage, "b.txt").exists());
    }

    @Test
    public void copyAndCutGoToTheClipboardAndPasteInAnotherFolderUntilItIsCleared() throws Exception {
        MainActivity activity = start("a.txt", "b.txt", "c.txt");
        press(activity, "a.txt");
        // Copying puts the selection on the clipboard, which the drawer shows as a Clipboard group
        // listing the entry names.
        bottom(activity, R.id.bottom_action_copy);
        assertTrue(drawer(activity).contains("Clipboard"));
        assertTrue(drawer(activity).contains("a.txt"));
        row(activity, "Documents").performClick();
        // The Documents folder of this test starts empty, so an empty page means it has been
        // opened.
        waitFor(() -> names(activity).isEmpty());
        bottom(activity, R.id.bottom_action_paste);
        waitFor(() -> names(activity).contains("a.txt"));
        assertTrue(new File(storage, "a.txt").exists());
        assertTrue(new File(storage, "Documents/a.txt").exists());
        // A completed paste clears the clipboard, and its drawer group goes away.
        assertFalse(drawer(activity).contains("Clipboard"));

        activity.onBackPressed();
        waitFor(() -> names(activity).contains("b.txt"));
        press(activity, "b.txt");
        bottom(activity, R.id.bottom_action_cut);
        row(activity, "Documents").performClick();
        // Before the cut is pasted, Documents holds exactly the a.txt copied in above.
        waitFor(() -> names(activity).equals(Collections.singletonList("a.txt")));
        bottom(activity, R.id.bottom_action_paste);
        waitFor(() -> names(activity).contains("b.txt"));
        // Unlike the copy, pasting a cut removes the source file.
        assertFalse(new File(storage, "b.txt").exists());
        assertEquals("Moved", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        waitFor(() -> names(activity).contains("c.txt"));
        press(activity, "c.txt");
        bottom(activity, R.id.bottom_action_copy);
        // Cancel clears the clipboard without pasting and ends the selection, so the bottom bar is
        // hidden.
        bottom(activity, R.id.bottom_action_cancel);
        frames(activity, 500);
        assertFalse(drawer(activity).contains("Clipboard"));
        assertEquals(View.GONE, bottomBar(activity).getVisibility());
    }

    @Test
    public void deleteWaitsForTheConfirmDialogsAnswer() throws Exception {
        MainActivity activity = start("a.txt");
        // The negative answer is given first and the positive one second. The existence check at
        // the top of each pass therefore shows that the negative answer kept the file.
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(new File(storage, "a.txt").exists());
            // Holds the previous latest dialog so the wait below can tell the new confirm dialog
            // apart from an older one.
            Dialog before = dialog();
            press(activity, "a.txt");
            bottom(activity, R.id.bottom_action_delete);
            waitFor(() -> dialog() != before && dialog().isShowing());
            // While the answer is pending, the drawer shows a Delete row for the waiting
            // operation.
            assertTrue(drawer(activity).contains("Delete"));
            dialog().getButton(answer).performClick();
            // The Delete row goes away once the dialog is answered, whichever button was pressed.
            waitFor(() -> !drawer(activity).contains("Delete"));
        }
        // Only the positive pass deletes, so the file leaves both the list and the disk after the
        // loop.
        waitFor(() -> !names(activity).contains("a.txt"));
        assertFalse(new File(storage, "a.txt").exists());
    }
}
