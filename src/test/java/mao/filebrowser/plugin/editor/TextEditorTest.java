/*
 * Drives the text editor end to end under Robolectric: a file is written to storage, opened in
 * TextEditorActivity either from the main screen, a content URI or directly, then edited through
 * an InputConnection as a soft keyboard would. Helpers from EditorHost such as write, open, start,
 * binding, text, select, caret and menu are shared by every test, and the local keyboard, option
 * and replace helpers build on them. Tests then check the shown charset and name, the asterisk
 * that marks unsaved changes, find and replace over selections, and undo steps back to the save
 * point.
 */
package mao.filebrowser.plugin.editor;

import static mao.filebrowser.Host.offMainThread;
import static mao.filebrowser.Host.texts;
import static mao.filebrowser.Host.waitFor;
import static mao.filebrowser.plugin.editor.EditorHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mao.filebrowser.Host;
import mao.filebrowser.R;
import mao.filebrowser.databinding.EditorPanelBinding;
import mao.filebrowser.db.AppDatabase;
import mao.filebrowser.providers.VirtualFileProvider;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.MainActivity;

/**
 * Each test gets a fresh Robolectric sandbox, so files written to storage and the app database
 * start empty per test.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {
    /** Long enough for the charset to be detected. */
    static final String FRENCH = "Le café était très animé ce soir-là, et les élèves déjà partis "
            + "à l'école réfléchissaient à leur première leçon.\n";

    /**
     * A new connection is made on each call from the editor view itself, so commitText and
     * setComposingText pass through the same path a real keyboard uses and are recorded by the
     * editor's undo history.
     */
    static InputConnection keyboard(TextEditorActivity activity) {
        return binding(activity).editor.onCreateInputConnection(new EditorInfo());
    }

    @Test
    public void aTextFileTappedOnTheMainScreenIsEditedAndSavedInItsCharset() throws Exception {
        File file = write("notes.txt", FRENCH);
        MainActivity main = Host.start();
        View page = main.findViewById(R.id.main_pager);
        waitFor(() -> texts(page).contains("notes.txt"));
        AppDatabase database = AppDatabase.getInstance(main, BaseApp.getExecutors());
        // The query runs off the main thread and is polled until the database holds an association
        // for the txt extension, so the tap below only happens once that lookup can succeed.
        waitFor(() -> offMainThread(() -> database.associationDao().findByExtension("txt")) != null);
        shown(page, "notes.txt", true).performClick();
        Intent[] started = new Intent[1];
        // Started intents are drained one at a time and only one with an explicit component is
        // kept; the loop ends once such an intent has been seen.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started[0] = next;
            }
            return started[0] != null;
        });
        TextEditorActivity activity = start(started[0]);
        EditorPanelBinding binding = binding(activity);
        assertEquals(FRENCH, text(activity));
        assertTrue(drawn(activity).contains(FRENCH.trim()));
        // The secondary line shows the charset the editor detected for the French text, which must
        // be ISO-8859-1 here.
        assertEquals("ISO-8859-1", binding.secondaryText.getText().toString());
        assertEquals("notes.txt", binding.tertiaryText.getText().toString());

        caret(activity, binding.editor.getText().length());
        keyboard(activity).commitText("Fin.", 1);
        // The start is 3, the length of "Le "; the end adds the UTF-8 byte count of café, which is
        // 5 because é takes two bytes, giving 8.
        int cafe = "Le ".length();
        select(activity, cafe, cafe + "café".getBytes("UTF-8").length);
        keyboard(activity).commitText("thé", 1);
        Host.idle();
        // Host.idle lets the edits settle so the title line carries the asterisk that marks
        // unsaved changes.
        assertEquals("notes.txt*", binding.tertiaryText.getText().toString());
        menu(activity, R.id.editor_action_save);
        // Saving runs asynchronously, so the test polls until the file on disk holds the edited
        // text with café replaced and the appended word at the end.
        waitFor(() -> read(file).equals(FRENCH.replace("café", "thé") + "Fin."));
        // The asterisk disappears only after the save has finished.
        waitFor(() -> binding.tertiaryText.getText().toString().equals("notes.txt"));
    }

    @Test
    public void aContentUriWithoutTheFileIsReadThroughItsProvider() throws Exception {
        File file = write("shared.txt", FRENCH);
        // The URI is built from the provider authority and the file's path, so the editor has to
        // read the text through VirtualFileProvider rather than from a File.
        TextEditorActivity activity = start(new Intent(Intent.ACTION_VIEW,
                VirtualFileProvider.buildUri("mao.filebrowser.files", path(file))));
        assertEquals(FRENCH, text(activity));
        assertEquals("ISO-8859-1", binding(activity).secondaryText.getText().toString());
    }

    @Test
    public void aFailedSaveIsShownAndKeepsTheModifiedMark() throws Exception {
        File file = write("notes.txt", FRENCH);
        TextEditorActivity activity = open(file);
        keyboard(activity).commitText("x", 1);
        // Replacing the file with a directory of the same name makes the later write fail.
        file.delete();
        file.mkdir();
        menu(activity, R.id.editor_action_save);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The failure must surface as a dialog whose text contains "Error", and the modified mark
        // must stay because nothing was saved.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Error"));
        assertEquals("notes.txt*", binding(activity).tertiaryText.getText().toString());
    }

    /** Ticks a box of the search options. */
    static void option(TextEditorActivity activity, String box) {
        // The settings button opens a popup of check boxes; each call toggles the box whose label
        // matches, so calling it twice for one label unticks it again.
        click(binding(activity).settingsButton);
        click(shown(popup(), box, false));
    }

    @Test
    public void findsNextAndPreviousWithMatchCaseWholeWordAndRegex() throws Exception {
        TextEditorActivity activity = open(write("find.txt", "Word word words\nsword WORD\n"));
        EditorPanelBinding binding = binding(activity);
        menu(activity, R.id.editor_action_find);
        assertEquals(View.VISIBLE, binding.searchBar.getVisibility());
        // The search bar's children are used by position: the query field first, next at index 1
        // and previous at index 3.
        EditText find = (EditText) binding.searchBar.getChildAt(0);
        View next = binding.searchBar.getChildAt(1);
        View previous = binding.searchBar.getChildAt(3);
        caret(activity, 0);

        find.setText("word");
        click(next);
        // With no options the match is case-insensitive, so from the caret at 0 the first hit is
        // "Word" at 0 to 4.
        assertArrayEquals(new int[]{0, 4}, selection(activity));
        option(activity, "Whole word");
        click(next);
        // Whole word skips "words" and "sword": from 4 the next hit is "word" at 5 to 9, then
        // "WORD" at 22 to 26.
        assertArrayEquals(new int[]{5, 9}, selection(activity));
        click(next);
        assertArrayEquals(new int[]{22, 26}, selection(activity));
        option(activity, "Match case");
        click(previous);
        // With match case on, searching back from 22 finds only the lowercase "word" at 5 to 9.
        assertArrayEquals(new int[]{5, 9}, selection(activity));
        click(previous);
        // No other lowercase whole word exists, so searching back again wraps around and lands on
        // the same 5 to 9.
        assertArrayEquals("it wraps around", new int[]{5, 9}, selection(activity));

        option(activity, "Regular expression");
        find.setText("^s\\w+");
        click(next);
        // The regex uses ^ as a line start, so it matches "sword" after the newline, at 16 to 21.
        assertArrayEquals(new int[]{16, 21}, selection(activity));
        find.setText("missing");
        click(next);
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        // A query with no match shows a toast and leaves the previous selection untouched.
        assertArrayEquals(new int[]{16, 21}, selection(activity));
    }

    /**
     * The find bar is opened first and then the replace bar, and each bar's first child is its
     * text field.
     */
    static void replace(TextEditorActivity activity, String what, String with) {
        menu(activity, R.id.editor_action_find);
        menu(activity, R.id.editor_action_replace);
        ((EditText) binding(activity).searchBar.getChildAt(0)).setText(what);
        ((EditText) binding(activity).replaceBar.getChildAt(0)).setText(with);
    }

    @Test
    public void replacesOneMatchAndAllMatchesWithTheirCount() throws Exception {
        TextEditorActivity activity = open(write("replace.txt", "one two one three one\n"));
        EditorPanelBinding binding = binding(activity);
        replace(activity, "one", "1");
        caret(activity, 0);

        // The replace bar's child at index 1 replaces one match and the child at index 2 replaces
        // all of them.
        click(binding.replaceBar.getChildAt(1));
        assertEquals("1 two one three one\n", text(activity));
        assertEquals("1 replaced", ShadowToast.getTextOfLatestToast());
        // After the first "one" becomes "1", the text reads "1 two one …", so the next "one"
        // starts at 6 and ends at 9.
        assertArrayEquals("the next match is selected", new int[]{6, 9}, selection(activity));
        click(binding.replaceBar.getChildAt(2));
        assertEquals("1 two 1 three 1\n", text(activity));
        assertEquals("2 replaced", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each commitText is a separate undo step, while composing text ending in a commit and a
     * replace all each count as one step.
     */
    @Test
    public void undoesAndRedoesWithABatchInOneStep() throws Exception {
        TextEditorActivity activity = open(write("undo.txt", "a b a\n"));
        InputConnection keyboard = keyboard(activity);
        caret(activity, 0);
        keyboard.commitText("x", 1);
        keyboard.commitText("y", 1);
        menu(activity, R.id.editor_action_undo);
        // Undo removes only the last committed "y", not both letters.
        assertEquals("xa b a\n", text(activity));
        menu(activity, R.id.editor_action_redo);
        assertEquals("xya b a\n", text(activity));

        keyboard.setComposingText("h", 1);
        keyboard.setComposingText("hi", 1);
        keyboard.commitText("hi!", 1);
        replace(activity, "a", "A");
        click(binding(activity).replaceBar.getChildAt(2));
        assertEquals("xyhi!A b A\n", text(activity));
        menu(activity, R.id.editor_action_undo);
        assertEquals("replace all goes in one step", "xyhi!a b a\n", text(activity));
        menu(activity, R.id.editor_action_undo);
        assertEquals("so does the composed word", "xya b a\n", text(activity));
        assertEquals("undo.txt*", binding(activity).tertiaryText.getText().toString());
        menu(activity, R.id.editor_action_undo);
        menu(activity, R.id.editor_action_undo);
        // Two more undos take "xya b a" back through "xa b a" to the saved "a b a", and the name
        // loses its asterisk at that point.
        assertEquals("back at the save point", "undo.txt", binding(activity).tertiaryText.getText().toString());
    }
}
