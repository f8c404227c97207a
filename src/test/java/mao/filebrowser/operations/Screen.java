package mao.filebrowser.operations;

import static mao.filebrowser.Host.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;

import mao.common.view.BottomToolbar;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.ui.MainActivity;
import mao.filebrowser.ui.search.FileEntry;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.viewmodel.ViewModels;

/** The main screen as a user drives the file operations from it, on files the test makes. */
public final class Screen {
    public static final File storage = Environment.getExternalStorageDirectory();
    public MainActivity activity;

    /**
     * Makes each path under the storage that is not there yet (a folder when it ends with "/",
     * else a file holding its own path), then starts the program showing the storage's top names.
     */
    public Screen(String... paths) throws Exception {
        make(paths);
        activity = Host.start();
        List<String> top = new ArrayList<>();
        for (String path : paths) {
            top.add(path.split("/")[0]);
        }
        waitFor(() -> names().containsAll(top));
    }

    /** Starts the screen again from its saved state, as the system does after it ended the process. */
    public void restore() {
        activity = restored(activity);
    }

    /** The activity as the system starts it again from its saved state after it ended the process. */
    public static MainActivity restored(MainActivity activity) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, launcher).setup(state).get();
        Host.idle();
        return restored;
    }

    public static void make(String... paths) throws Exception {
        for (String path : paths) {
            File file = file(path);
            file.getParentFile().mkdirs();
            if (file.exists()) {
                continue;
            } else if (path.endsWith("/")) {
                file.mkdirs();
            } else {
                Files.write(file.toPath(), path.getBytes());
            }
        }
    }

    public static File file(String path) {
        return new File(storage, path);
    }

    /** The names the current page lists. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        FileListViewModel current = ViewModels.obtainBrowserViewModel(activity).getCurrentPage();
        for (FileEntry entry : current == null ? new ArrayList<FileEntry>() : current.entries) {
            names.add(entry.path.name);
        }
        return names;
    }

    /** Long-clicks the first name of the current page and taps the others. */
    public void select(String... names) {
        clickable(currentPage(), names[0]).performLongClick();
        for (String name : Arrays.asList(names).subList(1, names.length)) {
            tap(currentPage(), name);
        }
        Host.idle();
    }

    /** Taps a folder of the current page and waits for its names, once the page has loaded it. */
    public void open(String folder, String... names) throws InterruptedException {
        tap(currentPage(), folder);
        FileListViewModel page = ViewModels.obtainBrowserViewModel(activity).getCurrentPage();
        waitFor(() -> page.getCurrentState().file.name.equals(folder) && page.loading.getValue() == Boolean.FALSE
                && names().containsAll(Arrays.asList(names)));
    }

    /** The next activity the program starts, past its permission request. */
    public static Intent started() throws InterruptedException {
        List<Intent> found = new ArrayList<>();
        waitFor(() -> {
            for (Intent next; found.isEmpty() && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    found.add(next);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** An action of the bottom toolbar. */
    public void bottom(int id) throws InterruptedException {
        BottomToolbar toolbar = find(activity.getWindow().getDecorView(), BottomToolbar.class);
        waitFor(() -> toolbar.getMenu().findItem(id) != null);
        toolbar.getMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    /** An action of the top toolbar's menu. */
    public void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        Host.idle();
    }

    /** The dialog fragment of this class once it is shown. */
    public <T extends DialogFragment> T dialog(Class<T> type) throws InterruptedException {
        return dialog(activity, type);
    }

    public static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                        && ((DialogFragment) fragment).getDialog().isShowing()) {
                    found.add(type.cast(fragment));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** Whether a dialog fragment of this class is shown. */
    public boolean showing(Class<? extends DialogFragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = type.isInstance(fragment) ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static View view(DialogFragment fragment) {
        assertNotNull(fragment.getDialog());
        return fragment.getDialog().getWindow().getDecorView();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The views of this class under view, in layout order. */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The text view whose hint is hint. */
    public static TextView hinted(View view, String hint) {
        for (TextView text : all(view, TextView.class)) {
            if (text.getHint() != null && hint.equals(text.getHint().toString())) {
                return text;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    /** Picks the item showing text in the list of the popup shown last. */
    public static void pick(String text) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = find(popup, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The view of the page shown now. */
    public View currentPage() {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Presses a button of an AlertDialog. */
    public static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        Host.idle();
    }

    public static TextView text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable view that shows text. */
    public static View clickable(View root, String text) {
        View view = text(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static void tap(View root, String text) {
        clickable(root, text).performClick();
        Host.idle();
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    public static String read(VfsPath file) throws Exception {
        try (InputStream in = file.openInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            IoUtils.copy(in, bytes);
            return bytes.toString();
        }
    }
}
