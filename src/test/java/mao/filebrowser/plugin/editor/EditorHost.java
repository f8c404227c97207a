/*
 * Helpers for the editor's tests that act as the user and as the app that launches the editor.
 * Files are written to and read from the external storage root in ISO-8859-1. The editor activity
 * is started with a view intent, and each start waits for the first document to load. Most UI
 * helpers reach the editor through the data binding of the content view's root. Clicks and menu
 * picks call Host.idle afterwards, so posted work finishes before the test checks state.
 */
package mao.filebrowser.plugin.editor;

import static mao.filebrowser.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import commons.text.SelectionUtils;
import mao.filebrowser.Host;
import mao.filebrowser.databinding.EditorPanelBinding;
import mao.filebrowser.plugin.editor.tabs.TabsViewModel;
import mao.filebrowser.providers.VirtualFileProvider;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

/** What the editor's tests do as the user and as the launching app. */
final class EditorHost {
    /**
     * ISO-8859-1 maps each char from 0 to 255 to a single byte, so a string written with write
     * reads back unchanged with read.
     */
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private EditorHost() {
    }

    static File write(String name, String text) throws IOException {
        // Files.write does not make folders, so a name such as "project/a.txt" needs its folder
        // made first.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), text.getBytes(LATIN1));
        return file;
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), LATIN1);
        } catch (IOException e) {
            // Turning the checked exception into an AssertionError lets callers, lambdas included,
            // use read without a throws clause.
            throw new AssertionError(e);
        }
    }

    static VfsPath path(File file) {
        return Cancellation.fromPath(file.getPath());
    }

    /** Opens the file in the editor as FileOpener starts it, and waits for its text. */
    static TextEditorActivity open(File file) throws InterruptedException {
        // The file is passed twice: as a content URI built for the "mao.filebrowser.files"
        // authority and as the "file" extra. The cast picks the Parcelable overload of putExtra.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                VirtualFileProvider.buildUri("mao.filebrowser.files", path(file)))
                .putExtra("file", (Parcelable) path(file));
        return start(intent);
    }

    static TextEditorActivity start(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume before the wait begins.
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
        TabsViewModel model = tabs(activity);
        // The wait ends only once a document is active, has finished loading and shows some text,
        // so the file given must not be empty.
        waitFor(() -> model.activeDocument.get() != null && !model.activeDocument.get().loading
                && binding(activity).editor.getText().length() > 0);
        return activity;
    }

    static TabsViewModel tabs(TextEditorActivity activity) {
        // Returns the activity-scoped model, the same instance that the activity's own provider
        // gets.
        return ViewModelProviders.of(activity).get(TabsViewModel.class);
    }

    static EditorPanelBinding binding(TextEditorActivity activity) {
        // Gets the binding of the content frame's first child, which is the root of the editor's
        // inflated layout.
        return DataBindingUtil.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    static String text(TextEditorActivity activity) {
        return binding(activity).editor.getText().toString();
    }

    /** The texts the editor draws on the screen. */
    static List<String> drawn(TextEditorActivity activity) {
        View editor = binding(activity).editor;
        // Draws onto a bitmap canvas sized to the editor. Bitmap.createBitmap fails if the editor
        // has not yet been laid out to a non-zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888));
        editor.draw(canvas);
        List<String> texts = new ArrayList<>();
        // Robolectric's shadow canvas records each text draw call, so the list holds the drawn
        // texts in drawing order.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** Selects from start to end (positions count UTF-8 bytes), as the selection handles do. */
    static void select(TextEditorActivity activity, int start, int end) {
        SelectionUtils.setSelection(binding(activity).editor.getEditableText(), start, end);
    }

    /** Puts the caret at a position, as a tap in the text does. */
    static void caret(TextEditorActivity activity, int position) {
        // A zero-length selection.
        select(activity, position, position);
    }

    static int[] selection(TextEditorActivity activity) {
        CharSequence text = binding(activity).editor.getText();
        // Returns {start, end}; the two are equal when only the caret is set.
        return new int[]{SelectionUtils.getSelectionStart(text), SelectionUtils.getSelectionEnd(text)};
    }

    static void menu(TextEditorActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        Host.idle();
    }

    static void click(View view) {
        view.performClick();
        Host.idle();
    }

    /** Clicks a button of the dialog shown last. */
    static void answer(int button) {
        // The latest dialog must be an androidx AlertDialog, or the cast fails.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The view showing text, or its clickable row. */
    static View shown(View root, String text, boolean row) {
        // all lists the root first and then goes depth first, so the first match in that order
        // wins.
        for (View view : all(root)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                // With row set, climbs the parents until it reaches a clickable one, the view a
                // tap would land on.
                while (row && !view.isClickable()) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    static List<View> all(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        // The loop runs only for a ViewGroup, so a plain view yields a list holding just itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }
}
