/*
 * Binds a TabsViewModel to the editor panel: onCreate wires the data binding, the change watcher
 * and the buttons, then openIntent picks what to open, but only on a fresh start. Loads and saves
 * run through LiveData from EditorDocument, observed with this activity as owner, and come back to
 * onLoaded and onSaved. Closing a modified tab runs handleClose, the confirm dialog's decision and
 * onCloseDecision, then either saveDocument with close set or closeEditor at once. The tab list
 * and the option popup share one popup field.
 */
package mao.filebrowser.plugin.editor;

import android.content.Intent;
import android.jscintilla.Scintilla;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mao.filebrowser.R;
import mao.filebrowser.databinding.AbstractEditorBinding;
import mao.filebrowser.databinding.EditorOptionsBinding;
import mao.filebrowser.databinding.EditorPanelBinding;
import mao.filebrowser.plugin.editor.settings.EditorSettingsFragment;
import mao.filebrowser.plugin.editor.settings.SaveConfirmDialog;
import mao.filebrowser.plugin.editor.tabs.EditorDocument;
import mao.filebrowser.plugin.editor.tabs.TabsViewModel;
import mao.filebrowser.plugin.editor.tree.TreeAdapter;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.viewmodel.WeakListChangedCallback;
import mao.fileutils.ErrorDialogs;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

/**
 * The text editor. Its documents are the tabs of a TabsViewModel, shown one at a time in the
 * panel's editor through EditorPanelBinding; the drawer holds the folder tree. It opens the file
 * of the intent's "file" extra, else of its URI, else an untitled document. A document counts as
 * modified while Scintilla reports a change since its last save.
 */
public class TextEditorActivity extends ThemedActivity {
    public DrawerLayout drawer;
    private EditorPanelBinding binding;
    private TabsViewModel viewModel;
    /**
     * Holds the newest popup only, since each showPopup call replaces it; the dismiss calls act on
     * whichever was shown last.
     */
    private PopupWindow popup;

    /**
     * Fires on every text change of the editor and copies Scintilla's modify flag into the active
     * document. The flag therefore follows the save point set in onSaved, not merely whether a key
     * was pressed.
     */
    private final TextWatcher modifiedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With no active document there is no flag to update, so the change is ignored.
            EditorDocument document = viewModel.activeDocument.get();
            if (document != null) {
                document.setModified(Scintilla.getModify(binding.editor.getScintilla()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_text_editor);
        // ViewModelProviders returns the same TabsViewModel when the activity is recreated, so
        // open tabs survive recreation.
        viewModel = ViewModelProviders.of(this).get(TabsViewModel.class);
        drawer = binding.drawerLayout;
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        binding.setViewModel(viewModel);
        binding.setEditorView(binding.editor);
        // A new list holding only modifiedWatcher replaces whatever list the editor held before.
        binding.editor.textWatchers = new ArrayList<>();
        binding.editor.textWatchers.add(modifiedWatcher);
        binding.tree.setAdapter(new TreeAdapter(viewModel.treeNodes));
        binding.arrowDownButton.setOnClickListener(this::showTabs);
        binding.settingsButton.setOnClickListener(this::showSearchOptions);
        // Settings open as a back stack entry, and this listener hides or shows the panel as
        // entries come and go.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        // On recreation the view model already holds the documents, so the intent is not opened a
        // second time.
        if (savedInstanceState == null) {
            openIntent(getIntent());
        }
    }

    private void openIntent(Intent intent) {
        // Sources are tried in order: a VfsPath in the "file" extra, then a file-scheme URI turned
        // into a path, then any other URI read as untitled content, and with neither an empty
        // untitled document.
        VfsPath file = intent.getParcelableExtra("file");
        Uri uri = intent.getData();
        if (file == null && uri != null && "file".equals(uri.getScheme())) {
            file = Cancellation.fromPath(uri.getPath());
        }
        if (file != null) {
            openFile(file);
        } else if (uri != null) {
            // A URI without path segments gives null here, and the tab then takes the
            // editor_untitled string as its name.
            String name = uri.getLastPathSegment();
            EditorDocument document = viewModel.createUntitledDocument(
                    name != null ? name : getString(R.string.editor_untitled));
            document.loadUriAsync(binding.editor, uri).observe(this, this::onLoaded);
        } else {
            EditorDocument document = viewModel.createUntitledDocument(getString(R.string.editor_untitled));
            // Nothing is loaded, so the empty document is attached at once, and notifyChange does
            // what onLoaded does for the two loading paths.
            document.attachDocument(binding.editor);
            document.notifyChange();
        }
    }

    /**
     * Shows the file's tab, loading the file first if it has no document yet.
     */
    public void openFile(VfsPath path) {
        EditorDocument document = viewModel.getOrCreateDocument(path);
        // An already loaded document is only shown; one whose document field is null is loaded
        // with charset detection.
        if (document.document == null) {
            document.loadDetectingCharset(binding.editor).observe(this, this::onLoaded);
        }
    }

    /**
     * The binding attaches a document when the document notifies a change, so it shows the loaded
     * text.
     */
    private void onLoaded(EditorDocument document) {
        if (document.error != null) {
            ErrorDialogs.showError(this, document.error.getMessage());
        }
        // Runs after an error too, so the tab is refreshed even when the load failed.
        document.notifyChange();
    }

    /**
     * A tab was chosen or closed in the tab list, which then closes.
     */
    public void onTabsChanged() {
        // popup is null before the first popup opens, and may already be dismissed.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * A modified document asks whether to save it first and is closed here; returns false to let
     * the caller close an unmodified one.
     */
    public boolean handleClose(EditorDocument document) {
        if (!document.modified) {
            return false;
        }
        // The decision arrives later through LiveData, and returning true tells the caller the
        // close is handled here, so the caller must not close the tab itself.
        SaveConfirmDialog dialog = SaveConfirmDialog.newInstance(document.path);
        dialog.decision.observe(this, save -> onCloseDecision(document, save));
        dialog.show(getSupportFragmentManager(), null);
        return true;
    }

    private void onCloseDecision(EditorDocument document, Boolean save) {
        // true saves first and closes from onSaved; false closes at once and drops the changes.
        if (save) {
            saveDocument(document, true);
        } else {
            viewModel.closeEditor(document);
        }
    }

    /**
     * The editor holds only the active document's text, so the document is made active first.
     */
    private void saveDocument(EditorDocument document, boolean close) {
        // The document is made active and the bindings run at once, so its text is in the editor
        // before saveAsync reads binding.editor. Without executePendingBindings the save could
        // read the text of the tab that was active before.
        viewModel.setActiveDocument(document);
        binding.executePendingBindings();
        document.saveAsync(binding.editor).observe(this, saved -> onSaved(saved, close));
    }

    private void onSaved(EditorDocument document, boolean close) {
        // A failed save stops here, so the modified flag stays set and a save-and-close leaves the
        // tab open.
        if (document.error != null) {
            ErrorDialogs.showError(this, document.error.getMessage());
            return;
        }
        // A save point is set only if the saved document is still the one in the editor; the
        // document's own flag is cleared either way.
        if (document == viewModel.activeDocument.get()) {
            Scintilla.setSavePoint(binding.editor.getScintilla());
        }
        document.setModified(false);
        if (close) {
            viewModel.closeEditor(document);
        }
    }

    private void showTabs(View anchor) {
        View content = LayoutInflater.from(this).inflate(R.layout.popup_recycler_view, null);
        RecyclerView list = content.findViewById(R.id.rv_list);
        // The adapter listens to model.documents, so the list follows tabs opened or closed while
        // it is shown.
        list.setAdapter(new DocumentAdapter(viewModel));
        showPopup(content, anchor);
    }

    /**
     * The flags go to the view model's counter; "replace" shows the replace bar.
     */
    private void showSearchOptions(View anchor) {
        EditorOptionsBinding options = DataBindingUtil.inflate(LayoutInflater.from(this),
                R.layout.search_flags_option, null, false);
        options.setEditor(viewModel);
        // These clicks can only happen once showPopup below has stored this window in popup, so
        // popup.dismiss closes this very popup.
        options.summaryView.setOnClickListener(v -> {
            viewModel.saving.set(true);
            popup.dismiss();
        });
        options.titleView.setOnClickListener(v -> popup.dismiss());
        showPopup(options.getRoot(), anchor);
    }

    private void showPopup(View content, View anchor) {
        // Each call builds a new window in the list popup style; INPUT_METHOD_NOT_NEEDED keeps the
        // keyboard from opening for the focusable window.
        popup = new PopupWindow(this, null, R.attr.listPopupWindowStyle);
        popup.setContentView(content);
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(anchor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_editor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save branch uses the document, and it does nothing when no tab is active.
        EditorDocument document = viewModel.activeDocument.get();
        int id = item.getItemId();
        if (id == R.id.editor_action_save) {
            if (document != null) {
                saveDocument(document, false);
            }
        } else if (id == R.id.editor_action_find) {
            // Each press inverts the flag, so a second tap of the same item turns it back off.
            viewModel.loading.set(!viewModel.loading.get());
        } else if (id == R.id.editor_action_replace) {
            viewModel.saving.set(!viewModel.saving.get());
        } else if (id == R.id.editor_action_undo) {
            binding.editor.undo();
        } else if (id == R.id.editor_action_redo) {
            binding.editor.redo();
        } else if (id == R.id.editor_action_settings) {
            // The fragment is added over android.R.id.content with a back stack entry, so back
            // removes it and onBackStackChanged shows the panel again.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new EditorSettingsFragment())
                    .addToBackStack(null)
                    .commit();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The settings replace the panel while shown; on return the active document gets them.
     */
    private void onBackStackChanged() {
        // Example: opening settings gives a count of 1 and the panel becomes GONE; back gives 0,
        // the panel becomes VISIBLE and the active document reapplies the possibly changed
        // settings.
        boolean editing = getSupportFragmentManager().getBackStackEntryCount() == 0;
        binding.getRoot().setVisibility(editing ? View.VISIBLE : View.GONE);
        EditorDocument document = viewModel.activeDocument.get();
        if (editing && document != null) {
            document.applyEditorSettings(binding.editor);
        }
    }

    /**
     * The open documents, one popup_text_list_item row each.
     */
    static final class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.Holder> {
        private final TabsViewModel model;

        DocumentAdapter(TabsViewModel model) {
            this.model = model;
            // The callback is given this adapter, and nothing here removes it.
            model.documents.addOnListChangedCallback(new WeakListChangedCallback(this));
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.popup_text_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.binding.setEditorViewModel(model);
            // The holder's current adapter position is used instead of the position argument.
            holder.binding.setEditorItem(model.documents.get(holder.getAdapterPosition()));
            holder.binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return model.documents.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final AbstractEditorBinding binding;

            Holder(AbstractEditorBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
