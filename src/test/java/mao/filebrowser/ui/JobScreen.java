package mao.filebrowser.ui;

import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import mao.common.view.BottomToolbar;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.search.FileEntry;

/**
 * What a user does on the main screen in the archive and server tests: picking rows, menus and
 * dialog buttons.
 */
final class JobScreen {
    private JobScreen() {
    }

    /** The views of the given class under view, in layout order. */
    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The row of the page the pager shows that shows name, once the page lists it. */
    static View row(MainActivity activity, String name) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    List<View> rows = rowsIn(pager.getChildAt(i), name);
                    row[0] = rows.isEmpty() ? null : rows.get(0);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Selects the named rows by tapping their icons. */
    static void select(MainActivity activity, String... names) throws InterruptedException {
        for (String name : names) {
            row(activity, name).findViewById(R.id.file_item_icon).performClick();
            Host.idle();
        }
    }

    /** Taps an action of the bottom toolbar. */
    static void bottomAction(MainActivity activity, int id) {
        BottomToolbar bar = views(activity.getWindow().getDecorView(), BottomToolbar.class).get(0);
        bar.getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    /** The shown dialog fragment of the given class. */
    static <T extends DialogFragment> T dialog(MainActivity activity, Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static View content(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Presses a button (AlertDialog.BUTTON_...) of the fragment's dialog. */
    static void press(DialogFragment fragment, int which) {
        Button button = ((AlertDialog) fragment.getDialog()).getButton(which);
        button.performClick();
        Host.idle();
    }

    /** Whether the current page lists name. */
    static boolean listed(MainActivity activity, String name) {
        for (FileEntry entry : activity.tabController.getCurrentPage().entries) {
            if (entry.path.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The rows of the lists in view that show name. */
    static List<View> rowsIn(View view, String name) {
        List<View> rows = new ArrayList<>();
        for (RecyclerView list : views(view, RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) {
                    rows.add(list.getChildAt(i));
                }
            }
        }
        return rows;
    }

    /** The first row of a list in view that shows name. */
    static View rowIn(View view, String name) {
        List<View> rows = rowsIn(view, name);
        if (rows.isEmpty()) {
            throw new AssertionError(name + " not listed");
        }
        return rows.get(0);
    }

    /** Chooses an item of the menu of the drawer row that shows name. */
    static void drawerMenu(MainActivity activity, String name, int item) {
        for (View row : rowsIn(activity.findViewById(R.id.expand_menu), name)) {
            views(row, ImageButton.class).get(0).performClick();
            Host.idle();
            if (popupChoice(item)) {
                return;
            }
        }
        throw new AssertionError(name + " has no such menu item");
    }

    /** The next ACTION_VIEW intent the program starts an activity with. */
    static Intent viewIntent() throws InterruptedException {
        Intent[] viewed = new Intent[1];
        waitFor(() -> {
            for (Intent i; viewed[0] == null
                    && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                viewed[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
            }
            return viewed[0] != null;
        });
        return viewed[0];
    }

    /** Hands an intent to the running MainActivity, as the system does for its singleTask launch mode. */
    static void deliver(MainActivity activity, Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.resolveActivity(activity.getPackageManager()).getClassName());
        activity.onNewIntent(intent);
        Host.idle();
    }

    /**
     * Taps the item of the popup list shown last that is the given text or menu item id; without
     * one it dismisses the popup and returns false.
     */
    static boolean popupChoice(Object choice) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = views(popup.getContentView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem ? choice.equals(((MenuItem) item).getItemId()) : choice.equals(item)) {
                list.performItemClick(null, i, i);
                Host.idle();
                return true;
            }
        }
        popup.dismiss();
        return false;
    }
}
