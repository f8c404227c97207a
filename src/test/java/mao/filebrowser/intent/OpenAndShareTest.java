/*
 * Robolectric tests that start MainActivity through Host with files written to external storage,
 * then tap them in the main pager. Other apps are faked in ShadowPackageManager, and each test
 * checks the intent that was started: the built-in editor, the FileOpenDialog sheet with its once
 * and always buttons, associations stored in AppDatabase, VirtualFileProvider content URIs, and
 * multi-file share. startWith must run before any tap, because it sets activity and page. Database
 * queries go through offMainThread and polling through waitFor, since stored choices and listings
 * arrive from background work.
 */
package mao.filebrowser.intent;

import static mao.filebrowser.Host.offMainThread;
import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static mao.filebrowser.operations.Screen.clickable;
import static mao.filebrowser.operations.Screen.find;
import static mao.filebrowser.operations.Screen.started;
import static mao.filebrowser.operations.Screen.tap;
import static mao.filebrowser.operations.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

import mao.archivecache.ArchiveCache;
import mao.common.view.BottomToolbar;
import mao.common.view.FileOpenDialog;
import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.db.AppDatabase;
import mao.filebrowser.db.entity.FileAssociation;
import mao.filebrowser.providers.VirtualFileProvider;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenAndShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The storage folder is read once per test instance, and every test file is written directly
     * into it.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * activity and page are set by startWith and stay null until it runs.
     */
    private MainActivity activity;
    private View page;

    /** Writes each named file (holding its own name) to the storage and starts the program on it. */
    private void startWith(String... names) throws Exception {
        for (String name : names) {
            // Each file holds its own name, so read() can check the bytes. For example, "a.txt" is
            // 5 bytes long and reads back as "a.txt 5 a.txt".
            Files.write(new File(storage, name).toPath(), name.getBytes());
        }
        activity = Host.start();
        page = activity.findViewById(R.id.main_pager);
        // The listing fills in later, so this polls until every written name is on the page.
        waitFor(() -> texts(page).containsAll(Arrays.asList(names)));
    }

    /** Another app on the device, with one activity answering action for the MIME type. */
    private ComponentName install(String label, String action, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The package name is the label with its spaces removed, so "Reader One" becomes
        // org.example.ReaderOne, and two labels never collide.
        ComponentName component = new ComponentName("org.example." + label.replace(" ", ""), "org.example.Main");
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        // The sheet shows this label, and the tests find the app by this text.
        info.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(action, type);
        // Implicit activity starts resolve only activities whose filter has the default category.
        // Without it, the fake app would never be listed.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    /** The "open with" or share sheet on screen, once it lists the apps. */
    private static FileOpenDialog sheet(String... apps) throws InterruptedException {
        // A one-element array, because the lambda below cannot assign a local variable.
        FileOpenDialog[] sheet = new FileOpenDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The sheet's app list fills in after it is shown, so the check is repeated until
                // it holds. When no app names are given, any showing FileOpenDialog matches.
                if (dialog instanceof FileOpenDialog && dialog.isShowing()
                        && texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList(apps))) {
                    sheet[0] = (FileOpenDialog) dialog;
                }
            }
            return sheet[0] != null;
        });
        return sheet[0];
    }

    private Uri uri(String name) {
        return Uri.parse("content://mao.filebrowser.files" + new File(storage, name).getPath());
    }

    @Test
    public void aTextFileOpensInTheSeededEditor() throws Exception {
        startWith("readme.txt");
        tap(page, "readme.txt");
        // A text file skips the sheet and goes straight to the editor class. The data is the
        // provider URI, and the "file" extra is the VfsPath built from the same path.
        Intent intent = started();
        assertEquals("mao.filebrowser.plugin.editor.TextEditorActivity", intent.getComponent().getClassName());
        assertEquals(uri("readme.txt"), intent.getData());
        assertEquals(Cancellation.fromPath(new File(storage, "readme.txt").getPath()), intent.getParcelableExtra("file"));
    }

    @Test
    public void theSheetOpensOnceOrAlwaysWithTheChosenApp() throws Exception {
        // Two PDF readers are installed, so the tap cannot open one directly and must show the
        // sheet.
        ComponentName first = install("Reader One", Intent.ACTION_VIEW, "application/pdf");
        ComponentName second = install("Reader Two", Intent.ACTION_VIEW, "application/pdf");
        startWith("book.pdf");

        tap(page, "book.pdf");
        FileOpenDialog dialog = sheet("Reader One", "Reader Two");
        // The "once" button stays disabled until an app in the list has been tapped.
        assertFalse(dialog.negativeButton.isEnabled());
        tap(dialog.getWindow().getDecorView(), "Reader One");
        dialog.negativeButton.performClick();
        Intent once = started();
        assertEquals(first, once.getComponent());
        assertEquals(uri("book.pdf"), once.getData());
        // A one-time open carries only the component and the provider URI, with no extras.
        assertNull(once.getExtras());

        tap(page, "book.pdf");
        dialog = sheet("Reader One", "Reader Two");
        tap(dialog.getWindow().getDecorView(), "Reader Two");
        // "Always" opens the app and also stores it as the default for the extension.
        dialog.positiveButton.performClick();
        assertEquals(second, started().getComponent());

        AppDatabase database = AppDatabase.getInstance(app, BaseApp.getExecutors());
        // The default is stored in the background, so this polls until the "pdf" association is
        // marked as default.
        waitFor(() -> offMainThread(() -> database.associationDao().findByExtension("pdf")).isDefault);
        int sheets = ShadowDialog.getShownDialogs().size();
        tap(page, "book.pdf");
        assertEquals(second, started().getComponent());
        // The third tap starts the stored app directly. An unchanged dialog count shows that no
        // new sheet was opened.
        assertEquals(sheets, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void openAsImageListsTheImageAppsAndAlwaysKeepsTheChoiceForTheName() throws Exception {
        ComponentName gallery = install("Gallery", Intent.ACTION_VIEW, "image/*");
        // "scan" has no extension, so at first the sheet lists no image app.
        startWith("scan");
        tap(page, "scan");
        FileOpenDialog dialog = sheet();
        assertFalse(texts(dialog.getWindow().getDecorView()).contains("Gallery"));

        dialog.findViewById(R.id.action_open_as).performClick();
        Host.idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = list.getListView();
        // The position of "Image" is looked up in the string array, so reordering the array does
        // not break the click.
        int image = Arrays.asList(app.getResources().getStringArray(R.array.open_as_items)).indexOf("Image");
        // The click uses the adapter's own row view at that position, as a real tap on the list
        // would.
        items.performItemClick(items.getAdapter().getView(image, null, items), image, image);
        Host.idle();
        dialog = sheet("Gallery");
        tap(dialog.getWindow().getDecorView(), "Gallery");
        dialog.positiveButton.performClick();
        Intent intent = started();
        assertEquals(gallery, intent.getComponent());
        assertEquals("image/*", intent.getType());

        AppDatabase database = AppDatabase.getInstance(app, BaseApp.getExecutors());
        // With no dot in the name, the stored choice is keyed by the whole name "scan".
        waitFor(() -> offMainThread(() -> database.associationDao().findByExtension("scan")) != null);
        tap(page, "scan");
        assertEquals(gallery, started().getComponent());
    }

    @Test
    public void theOnlyAppOpensAtOnceAndAVanishedDefaultAsksWhereASecondTapOpens() throws Exception {
        ComponentName reader = install("Reader", Intent.ACTION_VIEW, "application/pdf");
        startWith("book.pdf");
        tap(page, "book.pdf");
        assertEquals(reader, started().getComponent());
        // With a single matching app, the tap starts it at once and no dialog is ever shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        AppDatabase database = AppDatabase.getInstance(app, BaseApp.getExecutors());
        offMainThread(() -> {
            // Stores a default that points at a package that is not installed.
            database.associationDao().insert(new FileAssociation("pdf", "org.example.Gone", "org.example.Main", true));
            return null;
        });
        tap(page, "book.pdf");
        // Because the stored default's app is gone, the tap shows the sheet instead of starting
        // anything.
        View sheet = sheet("Reader").getWindow().getDecorView();
        tap(sheet, "Reader");
        // Drains every activity started after the first tap in the sheet. None names a component,
        // so that tap only selected Reader; the second tap opens it.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // only the permission request, which may come late
        }
        tap(sheet, "Reader");
        assertEquals(reader, started().getComponent());
    }

    @Test
    public void theProviderServesAFileInsideAMountedArchive() throws Exception {
        File zip = new File(storage, "docs.zip");
        // A zip with the single entry inner/note.txt, holding the 6 bytes "inside".
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("inner/note.txt"));
            out.write("inside".getBytes());
        }
        ArchiveCache cache = ArchiveCache.getInstance();
        VfsPath origin = Cancellation.fromPath(zip.getPath());
        cache.addArchive(ArchiveFormat.ZIP, origin, null);
        // findNode returns the archive's node under the cache root, and the entry's path is
        // resolved beneath it.
        VfsPath entry = cache.findNode(cache.rootNode, origin).path.resolve("inner/note.txt");

        Uri uri = VirtualFileProvider.buildUri("mao.filebrowser.files", entry);
        // The provider reports the entry's own name, its size and its bytes, read from inside the
        // archive.
        assertEquals("note.txt 6 inside", read(uri));
        assertEquals("text/plain", app.getContentResolver().getType(uri));
    }

    @Test
    public void aFileNoAppOpensSaysSo() throws Exception {
        startWith("data.qqq");
        tap(page, "data.qqq");
        // With no installed app matching .qqq, the sheet shows the "no app can open" text, and it
        // must be visible.
        View summary = text(sheet().getWindow().getDecorView(), app.getString(R.string.sheet_no_app_can_open));
        assertNotNull(summary);
        assertEquals(View.VISIBLE, summary.getVisibility());
    }

    @Test
    public void twoSelectedFilesAreSharedAsProviderUris() throws Exception {
        ComponentName sharer = install("Sharer", Intent.ACTION_SEND_MULTIPLE, "text/plain");
        startWith("a.txt", "bb.txt");
        Intent intent = share("a.txt", "bb.txt", "Sharer");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals(sharer, intent.getComponent());
        List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Compared as sets, because the order of the shared URIs is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(uri("a.txt"), uri("bb.txt"))), new HashSet<>(uris));
        List<String> read = new ArrayList<>();
        for (Uri uri : uris) {
            read.add(read(uri));
        }
        // Sorted, so the check does not depend on the URI order.
        Collections.sort(read);
        assertEquals(Arrays.asList("a.txt 5 a.txt", "bb.txt 6 bb.txt"), read);
    }

    @Test
    public void filesOfDifferentTypesAreSharedAsAnyType() throws Exception {
        // The sharer accepts any type, so the test can see which type the share intent carries.
        install("Sharer", Intent.ACTION_SEND_MULTIPLE, "*/*");
        startWith("a.txt", "b.png");
        // A text file and a PNG together share under the wildcard type.
        assertEquals("*/*", share("a.txt", "b.png", "Sharer").getType());
    }

    /** Selects the two files, shares them and taps the app in the sheet; returns what it started. */
    private Intent share(String first, String second, String app) throws Exception {
        // A long click starts selection with the first file, and a tap then adds the second.
        clickable(page, first).performLongClick();
        tap(page, second);
        BottomToolbar toolbar = find(activity.getWindow().getDecorView(), BottomToolbar.class);
        // The share item appears in the bottom toolbar menu only after the selection updates it.
        waitFor(() -> toolbar.getMenu().findItem(R.id.bottom_action_share) != null);
        toolbar.getMenu().performIdentifierAction(R.id.bottom_action_share, 0);
        Host.idle();

        // In the share sheet, a single tap on the app starts it, with no once or always button.
        tap(sheet(app).getWindow().getDecorView(), app);
        return started();
    }

    /** What another app reads through the URI: the display name, the size and the bytes. */
    private String read(Uri uri) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Both the cursor and the stream are closed by the try block.
        try (Cursor cursor = resolver.query(uri, null, null, null, null);
             InputStream in = resolver.openInputStream(uri)) {
            assertTrue(cursor.moveToFirst());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads one byte at a time until -1, which marks the end of the stream.
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
            // The result is the display name, the size column and the content, joined by spaces.
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
                    + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) + " " + bytes;
        }
    }
}
