/*
 * Robolectric tests that drive MainActivity's navigation drawer: bookmarking a folder from the
 * toolbar and undoing it from the snackbar, then opening, renaming, removing and reordering
 * bookmarks, and the Storage, Mount points and Tasks groups expanding, collapsing and keeping that
 * state across recreation. Each test first makes files under external storage, then starts the
 * activity and waits for the listing before it taps anything. savedBookmarks reads the stored
 * titles, so each check compares what the drawer shows with what was persisted, in stored order.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.Host.offMainThread;
import static mao.filebrowser.Host.waitFor;
import static mao.filebrowser.ui.Screen.drag;
import static mao.filebrowser.ui.Screen.drawer;
import static mao.filebrowser.ui.Screen.drawerRow;
import static mao.filebrowser.ui.Screen.enter;
import static mao.filebrowser.operations.Screen.find;
import static mao.filebrowser.ui.Screen.frames;
import static mao.filebrowser.ui.Screen.launch;
import static mao.filebrowser.ui.Screen.menu;
import static mao.filebrowser.ui.Screen.names;
import static mao.filebrowser.ui.Screen.popupItem;
import static mao.filebrowser.ui.Screen.press;
import static mao.filebrowser.ui.Screen.row;
import static mao.filebrowser.ui.Screen.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.db.AppDatabase;
import mao.filebrowser.db.entity.Bookmark;

/** The navigation drawer: bookmarks and the groups of storage, mount points and tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DrawerTest {
    /**
     * Fixtures are made here before the activity starts, so the first listing of this folder
     * already shows them.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Returns the stored bookmark titles in the order the DAO returns them, which the equality
     * checks below depend on. The query runs through offMainThread rather than on the test thread.
     */
    private List<String> savedBookmarks(MainActivity activity) {
        AppDatabase database = AppDatabase.getInstance(activity, BaseApp.getExecutors());
        List<String> titles = new ArrayList<>();
        for (Bookmark bookmark : offMainThread(() -> database.bookmarkDao().getAll())) {
            titles.add(bookmark.title);
        }
        return titles;
    }

    /**
     * Both conditions are needed: the folders opened here are empty, so a "0 folders" subtitle
     * alone could still belong to an earlier empty page, and the name alone could match before the
     * listing is done.
     */
    private void open(MainActivity activity, String folder) throws Exception {
        row(activity, folder).performClick();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_subtitle)).getText().toString().startsWith("0 folders")
                && activity.tabController.getCurrentPage().getCurrentState().file.name.equals(folder));
    }

    @Test
    public void aFolderIsBookmarkedFromTheToolbarAndTheSnackbarUndoesIt() throws Exception {
        new File(storage, "Documents").mkdirs();
        MainActivity activity = Host.start();
        // The row must be listed before open can click it.
        waitFor(() -> names(activity).contains("Documents"));
        open(activity, "Documents");
        menu(activity, R.id.toolbar_bookmark);
        // The Bookmarks heading appears once a bookmark exists and, as the undo below shows,
        // disappears when none is left.
        waitFor(() -> drawer(activity).contains("Bookmarks"));
        assertEquals(Collections.singletonList("Documents"), savedBookmarks(activity));

        // The Button inside the snackbar is its undo action. Clicking it must remove both the
        // drawer group and the stored row.
        Snackbar.SnackbarLayout snackbar = find(activity.findViewById(R.id.coordinator), Snackbar.SnackbarLayout.class);
        assertTrue(Host.texts(snackbar).contains("Bookmark added"));
        find(snackbar, Button.class).performClick();
        waitFor(() -> !drawer(activity).contains("Bookmarks"));
        assertEquals(Collections.emptyList(), savedBookmarks(activity));
    }

    @Test
    public void bookmarksOpenAreRenamedRemovedAndDraggedInTheDrawer() throws Exception {
        for (String folder : new String[]{"Documents", "Music", "Pictures"}) {
            new File(storage, folder).mkdirs();
        }
        MainActivity activity = Host.start();
        waitFor(() -> names(activity).contains("Documents"));
        // Each folder is opened, bookmarked, then left with back so the next folder's row is on
        // screen again. Bookmarks are therefore added as Documents, Music, Pictures, the order
        // checked next.
        for (String folder : new String[]{"Documents", "Music", "Pictures"}) {
            open(activity, folder);
            menu(activity, R.id.toolbar_bookmark);
            waitFor(() -> drawer(activity).contains(folder));
            activity.onBackPressed();
            waitFor(() -> names(activity).contains(folder));
        }
        assertEquals(Arrays.asList("Documents", "Music", "Pictures"), savedBookmarks(activity));

        // The toolbar's ImageButton is the one that opens the drawer. Frames are advanced so the
        // open animation finishes before the state is checked.
        find(toolbar(activity), ImageButton.class).performClick();
        frames(activity, 1000);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Choosing a bookmark must both close the drawer and navigate to its folder.
        drawerRow(activity, "Music").performClick();
        frames(activity, 1000);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        waitFor(() -> activity.tabController.getCurrentPage().getCurrentState().file.name.equals("Music"));

        drawerRow(activity, "Documents").findViewById(R.id.bookmark_menu).performClick();
        // Item 0 of the row's menu prompts for a new title. The stored and shown title both become
        // "Papers".
        popupItem(0);
        enter("Papers");
        waitFor(() -> savedBookmarks(activity).contains("Papers"));
        assertTrue(drawer(activity).contains("Papers"));

        drawerRow(activity, "Pictures").findViewById(R.id.bookmark_menu).performClick();
        // Item 1 deletes the bookmark. The remaining list, Papers then Music, shows the renamed
        // entry kept its place.
        popupItem(1);
        waitFor(() -> !drawer(activity).contains("Pictures"));
        assertEquals(Arrays.asList("Papers", "Music"), savedBookmarks(activity));

        frames(activity, 500);
        // Dragging Papers onto Music reorders the drawer at once, so that is asserted without
        // waiting; the stored order is saved later and is waited for.
        drag(activity, activity.findViewById(R.id.expand_menu), drawerRow(activity, "Papers"), drawerRow(activity, "Music"));
        assertTrue(drawer(activity).indexOf("Music") < drawer(activity).indexOf("Papers"));
        waitFor(() -> savedBookmarks(activity).equals(Arrays.asList("Music", "Papers")));
    }

    @Test
    public void theStorageMountPointAndTaskGroupsListExpandAndCollapseAndKeepTheirState() throws Exception {
        // One archive with a single entry to mount, and a plain a.txt to use later in a delete
        // task.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("hello.txt"));
            zip.write("hi".getBytes());
        }
        new File(storage, "a.txt").createNewFile();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        waitFor(() -> names(activity).contains("pack.zip"));
        // Clearing earlier started activities ensures the one peeked next comes from the tap on
        // pack.zip.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(activity, "pack.zip").performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is handed back to the activity, which mounts the archive and lists
        // hello.txt. The drawer then shows both the Storage and Mount points groups.
        activity.onNewIntent(view);
        waitFor(() -> names(activity).contains("hello.txt"));
        assertTrue(drawer(activity).containsAll(Arrays.asList("Storage", "Root", "Mount points", "pack.zip")));

        activity.onBackPressed();
        waitFor(() -> names(activity).contains("a.txt"));
        press(activity, "a.txt");
        // Deleting waits on a confirmation dialog, so while that dialog is open the drawer shows a
        // Tasks group with a Delete entry.
        Screen.bottom(activity, R.id.bottom_action_delete);
        waitFor(() -> drawer(activity).contains("Tasks"));
        assertTrue(drawer(activity).contains("Delete"));
        // Tapping a group heading collapses it and hides its rows.
        drawerRow(activity, "Tasks").performClick();
        Host.idle();
        assertFalse(drawer(activity).contains("Delete"));
        // The negative button cancels the delete, which ends the task and removes the whole Tasks
        // group.
        Screen.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !drawer(activity).contains("Tasks"));

        // Collapsing Storage hides Root. After recreate, Storage must still be collapsed while
        // Mount points stays expanded and still shows pack.zip.
        drawerRow(activity, "Storage").performClick();
        Host.idle();
        assertFalse(drawer(activity).contains("Root"));
        controller.recreate();
        MainActivity again = controller.get();
        Host.idle();
        assertFalse(drawer(again).contains("Root"));
        assertTrue(drawer(again).contains("pack.zip"));
        drawerRow(again, "Storage").performClick();
        Host.idle();
        // After re-expanding Storage, Root opens a page whose file has no parent and which does
        // not list the storage folder's a.txt.
        drawerRow(again, "Root").performClick();
        waitFor(() -> again.tabController.getCurrentPage().getCurrentState().file.parent == null
                && !names(again).contains("a.txt"));
    }
}


