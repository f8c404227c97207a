/*
 * Checks navigation on the main screen: opening folders from the list and breadcrumb, going up and
 * refreshing, opening, switching and closing tabs and restoring them when the activity is made
 * again, the sort popup with per-folder settings, and the order in which the back key acts. Screen
 * helpers locate rows, crumbs, the pager, toolbar and popups, and names reads the names listed on
 * the current page. Because listing is asynchronous, each step waits with waitFor for the expected
 * names before asserting.
 */
package mao.filebrowser.ui;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static mao.filebrowser.ui.Screen.crumb;
import static mao.filebrowser.operations.Screen.find;
import static mao.filebrowser.ui.Screen.frames;
import static mao.filebrowser.ui.Screen.launch;
import static mao.filebrowser.ui.Screen.menu;
import static mao.filebrowser.ui.Screen.names;
import static mao.filebrowser.ui.Screen.pager;
import static mao.filebrowser.ui.Screen.press;
import static mao.filebrowser.ui.Screen.popup;
import static mao.filebrowser.ui.Screen.row;
import static mao.filebrowser.ui.Screen.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import mao.common.view.ScrollTabLayout;
import mao.filebrowser.Host;
import mao.filebrowser.R;

/** Folders, tabs, sorting and the back key of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BrowseTest {
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Reads the text of the custom title view in the toolbar layout.
     */
    private String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void foldersOpenFromTheListAndTheBreadcrumbGoUpAndRefresh() throws Exception {
        new File(storage, "Documents/Letters").mkdirs();
        new File(storage, "readme.txt").createNewFile();
        MainActivity activity = Host.start();
        waitFor(() -> names(activity).contains("readme.txt"));
        // The toolbar's own title stays null because the title is shown by views from the binding.
        assertEquals("the binding's views are the title", null, toolbar(activity).getTitle());

        row(activity, "Documents").performClick();
        waitFor(() -> names(activity).equals(Collections.singletonList("Letters")));
        row(activity, "Letters").performClick();
        waitFor(() -> names(activity).isEmpty());
        // Tapping a crumb goes straight to that folder, here one level up from Letters.
        crumb(activity, "Documents").performClick();
        waitFor(() -> names(activity).equals(Collections.singletonList("Letters")));

        // Back from Documents returns to the storage root, where readme.txt is listed again.
        activity.onBackPressed();
        waitFor(() -> names(activity).contains("readme.txt"));
        // A file created after listing only appears once the refresh item is selected.
        new File(storage, "later.txt").createNewFile();
        menu(activity, R.id.toolbar_refresh);
        waitFor(() -> names(activity).contains("later.txt"));
    }

    @Test
    public void tabsOpenSwitchCloseAndComeBackAfterTheActivityIsMadeAgain() throws Exception {
        new File(storage, "Documents/Letters").mkdirs();
        new File(storage, "readme.txt").createNewFile();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        waitFor(() -> names(activity).contains("readme.txt"));
        // The main screen starts with two pages, so a new tab goes to index 2.
        assertEquals(2, activity.tabController.pages.size());

        menu(activity, R.id.toolbar_create_tab);
        waitFor(() -> pager(activity).getCurrentItem() == 2 && names(activity).contains("readme.txt"));
        assertEquals("External storage", title(activity));
        row(activity, "Documents").performClick();
        waitFor(() -> names(activity).equals(Collections.singletonList("Letters")));

        // The tabs button is the parent view of the ScrollTabLayout found inside the bar.
        View tabsButton = (View) find(activity.findViewById(R.id.bar), ScrollTabLayout.class).getParent();
        tabsButton.performClick();
        // Frames are advanced so the popup of tabs can lay out its list before its rows are
        // counted.
        frames(activity, 50);
        RecyclerView tabs = popup().getContentView().findViewById(R.id.rv_list);
        assertEquals(3, tabs.getChildCount());
        // The row at index 1 selects the second tab and closes the popup.
        tabs.getChildAt(1).performClick();
        Host.idle();
        assertFalse(popup().isShowing());
        assertEquals(1, pager(activity).getCurrentItem());
        waitFor(() -> names(activity).contains("readme.txt"));

        // Closing the first tab keeps the pager on the page that is selected.
        tabsButton.performClick();
        frames(activity, 50);
        // The first close button found in the list belongs to the first tab, so the first page is
        // the one closed.
        popup().getContentView().findViewById(R.id.rv_list).findViewById(R.id.page_close).performClick();
        Host.idle();
        assertEquals(2, activity.tabController.pages.size());
        // After the close, the pager's current item and the tab controller's current page must
        // point to the same page.
        assertEquals(activity.tabController.pages.get(pager(activity).getCurrentItem()), activity.tabController.getCurrentPage());
        waitFor(() -> names(activity).contains("readme.txt"));

        tabsButton.performClick();
        frames(activity, 50);
        ((RecyclerView) popup().getContentView().findViewById(R.id.rv_list)).getChildAt(1).performClick();
        Host.idle();

        // The activity is fully torn down and launched again to check that tabs, the selected tab
        // and each page's folder are restored.
        controller.pause().stop().destroy();
        MainActivity again = launch().get();
        // The restored second tab is the one that was in Documents, so it lists only Letters.
        waitFor(() -> again.tabController.pages.size() == 2 && names(again).equals(Collections.singletonList("Letters")));
        assertEquals(1, pager(again).getCurrentItem());
        assertEquals(storage.getPath(), again.tabController.pages.get(0).getCurrentState().file.getPath());
    }

    /**
     * Keeps only names ending in .txt, so the Sub folder does not affect the order compared.
     */
    private List<String> textFiles(MainActivity activity) {
        List<String> names = new ArrayList<>(names(activity));
        names.removeIf(name -> !name.endsWith(".txt"));
        return names;
    }

    /** Picks the sort button with the description and the boxes with the texts, then closes it. */
    private void sort(MainActivity activity, int button, int... boxes) {
        menu(activity, R.id.toolbar_sort);
        PopupWindow popup = popup();
        ArrayList<View> found = new ArrayList<>();
        popup.getContentView().findViewsWithText(found, activity.getString(button), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (int box : boxes) {
            popup.getContentView().findViewsWithText(found, activity.getString(box), View.FIND_VIEWS_WITH_TEXT);
        }
        for (View view : found) {
            view.performClick();
        }
        popup.dismiss();
        Host.idle();
    }

    @Test
    public void theSortPopupOrdersAllFoldersOrThisFolderOnly() throws Exception {
        // Sizes are 300, 100 and 200 bytes and modification times rise from b to c to a, so name,
        // size and date each give a different order.
        Files.write(new File(storage, "a.txt").toPath(), new byte[300]);
        Files.write(new File(storage, "b.txt").toPath(), new byte[100]);
        Files.write(new File(storage, "c.txt").toPath(), new byte[200]);
        new File(storage, "a.txt").setLastModified(3_000_000_000_000L);
        new File(storage, "b.txt").setLastModified(1_000_000_000_000L);
        new File(storage, "c.txt").setLastModified(2_000_000_000_000L);
        new File(storage, "Sub").mkdir();
        Files.write(new File(storage, "Sub/x.txt").toPath(), new byte[50]);
        Files.write(new File(storage, "Sub/y.txt").toPath(), new byte[10]);
        MainActivity activity = Host.start();
        waitFor(() -> textFiles(activity).equals(Arrays.asList("a.txt", "b.txt", "c.txt")));

        sort(activity, R.string.main_sort_by_size);
        waitFor(() -> textFiles(activity).equals(Arrays.asList("b.txt", "c.txt", "a.txt")));
        // Sorting by size ascending gives b, c, a and stores the choice globally under
        // file_sort_type.
        assertEquals(5, BaseApp.getInstance().getDefaultPreferences().getInt("file_sort_type", 0));

        sort(activity, R.string.main_sort_by_date, R.string.main_sort_descending, R.string.main_sort_this_folder_only);
        waitFor(() -> textFiles(activity).equals(Arrays.asList("a.txt", "c.txt", "b.txt")));
        // Date descending for this folder only gives a, c, b and is stored under the folder's path
        // as key.
        assertEquals(4, BaseApp.getInstance().getDefaultPreferences().getInt(storage.getPath(), 0));
        row(activity, "Sub").performClick();
        // Sub has no setting of its own, so it follows the global size order: y at 10 bytes before
        // x at 50.
        waitFor(() -> textFiles(activity).equals(Arrays.asList("y.txt", "x.txt")));
        activity.onBackPressed();

        waitFor(() -> textFiles(activity).equals(Arrays.asList("a.txt", "c.txt", "b.txt")));
        // The descending and this-folder-only boxes were ticked in the previous call, so clicking
        // them again unticks both: the folder's key is removed and name becomes the global sort.
        sort(activity, R.string.main_sort_by_name, R.string.main_sort_descending, R.string.main_sort_this_folder_only);
        waitFor(() -> textFiles(activity).equals(Arrays.asList("a.txt", "b.txt", "c.txt")));
        assertFalse(BaseApp.getInstance().getDefaultPreferences().contains(storage.getPath()));
        assertEquals(1, BaseApp.getInstance().getDefaultPreferences().getInt("file_sort_type", 0));
    }

    /**
     * Back first closes the drawer, then clears the selection, then goes up a folder, then asks
     * for a second press, and only a second press within the time window finishes the activity.
     */
    @Test
    public void backClosesTheDrawerThenEndsTheSelectionThenGoesUpThenLeavesOnASecondPress() throws Exception {
        new File(storage, "Documents/Letters").mkdirs();
        MainActivity activity = Host.start();
        waitFor(() -> names(activity).contains("Documents"));
        // The test moves to the second page before selecting, so the selection belongs to that
        // page.
        pager(activity).setCurrentItem(1);
        waitFor(() -> names(activity).contains("Documents"));
        row(activity, "Documents").performClick();
        waitFor(() -> names(activity).equals(Collections.singletonList("Letters")));
        // Pressing the Letters row starts a selection, which the second back press must clear
        // without leaving the folder.
        press(activity, "Letters");
        activity.drawerLayout.openDrawer(GravityCompat.START);
        frames(activity, 500);

        activity.onBackPressed();
        frames(activity, 500);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.tabController.getCurrentPage().hasSelection());
        activity.onBackPressed();
        assertFalse(activity.tabController.getCurrentPage().hasSelection());
        assertEquals(Collections.singletonList("Letters"), names(activity));
        activity.onBackPressed();
        waitFor(() -> names(activity).contains("Documents"));

        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the second press is too late, so it only shows the prompt again and the
        // next press finishes the activity.
        frames(activity, 2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

