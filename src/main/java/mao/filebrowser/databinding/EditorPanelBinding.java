/*
 * Binds the editor panel's views to a TabsViewModel: the status texts, the progress bar, bar
 * visibility, the find and replace inputs and the editor's document. Four registration slots
 * follow the active-document holder, the document, the loading flag and the saving flag. Setters
 * and field changes OR bits into dirtyFlags. executeBindings then takes those flags, re-registers
 * the slots from the current model and updates only the views whose masks match. The two inputs
 * write back into the model through inverse listeners, and the four search buttons go through
 * onPositionClick, which searches and replaces in the view given to setEditorView.
 */
package mao.filebrowser.databinding;

import android.jscintilla.Scintilla;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import mao.common.view.AllowChildInterceptTouchEventDrawerLayout;
import mao.common.view.SymbolGridView;
import mao.common.view.VerticalHorizontalScrollView;
import commons.text.EditText;
import commons.text.SelectionUtils;
import commons.text.TextView;
import mao.fileutils.ResourceUtils;
import mao.filebrowser.R;
import mao.filebrowser.listener.PositionClickListener;
import mao.filebrowser.listener.PositionClickListener.Callback;
import mao.filebrowser.plugin.editor.tabs.EditorDocument;
import mao.filebrowser.plugin.editor.tabs.TabsViewModel;
import mao.filebrowser.ui.BaseApp;

public final class EditorPanelBinding extends EditorPanelBindingBase implements Callback {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Views found only by id are placed at indexes 15 to 23 of the bindings array by the static
     * block, and indexes 0 to 14 are found by tag.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private final RelativeLayout rootLayout;
    private final View.OnClickListener replaceAllListener;
    private final View.OnClickListener replaceListener;
    private final View.OnClickListener nextListener;
    private final View.OnClickListener prevListener;
    /**
     * Each edit of the find input is copied into the model's subtitle, which executeBindings puts
     * back into the same input.
     */
    private InverseBindingListener findTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(EditorPanelBinding.this.findInput);
            TabsViewModel viewModelGet = EditorPanelBinding.this.viewModel;
            // Without a model, the typed text stays only in the view.
            if (viewModelGet != null ? true : false) {
                viewModelGet.subtitle = textString;
            }

        }
    };
    /**
     * Each edit of the replace input is copied into the model's title, which executeBindings puts
     * back into this input and onPositionClick reads as the search text.
     */
    private InverseBindingListener replaceTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(EditorPanelBinding.this.replaceInput);
            TabsViewModel viewModelGet = EditorPanelBinding.this.viewModel;
            if (viewModelGet != null ? true : false) {
                viewModelGet.title = textString;
            }

        }
    };
    /**
     * Bits 1, 2, 4 and 8 are changes in slots 0 to 3. Bit 16 comes from setEditorView and bit 32
     * from setViewModel. Bits 64, 128, 256 and 512 are document fields 46, 56, 11 and 90, and bit
     * 1024 is invalidateAll.
     */
    private long dirtyFlags = -1L;

    private EditorPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index is the slot mapBindings filled for that view, so the order must match the
        // base constructor's parameter list.
        super(bindingComponent, root, (ImageButton)bindings[18], (ImageButton)bindings[6], (ImageButton)bindings[7], (Button)bindings[10], (Button)bindings[11], (ImageButton)bindings[20], (AllowChildInterceptTouchEventDrawerLayout)bindings[0], (EditText)bindings[12], (android.widget.EditText)bindings[9], (android.widget.EditText)bindings[5], (View)bindings[15], (VerticalHorizontalScrollView)bindings[22], (LinearLayout)bindings[8], (LinearLayout)bindings[4], (ProgressBar)bindings[13], (RelativeLayout)bindings[19], (SymbolGridView)bindings[21], (Toolbar)bindings[16], (RelativeLayout)bindings[17], (RecyclerView)bindings[23], (android.widget.TextView)bindings[2], (android.widget.TextView)bindings[3], (android.widget.TextView)bindings[1]);
        prevButton.setTag(null);
        nextButton.setTag(null);
        replaceButton.setTag(null);
        replaceAllButton.setTag(null);
        drawerLayout.setTag(null);
        editor.setTag(null);
        findInput.setTag(null);
        replaceInput.setTag(null);
        replaceBar.setTag(null);
        searchBar.setTag(null);
        this.rootLayout = (RelativeLayout)bindings[14];
        this.rootLayout.setTag(null);
        this.progress.setTag(null);
        secondaryText.setTag(null);
        primaryText.setTag(null);
        tertiaryText.setTag(null);
        setRootTag(root);
        // Each button's number matches a case of onPositionClick: 1 prev, 2 next, 3 replace and 4
        // replace all.
        replaceAllListener = new PositionClickListener(this, 4);
        replaceListener = new PositionClickListener(this, 3);
        nextListener = new PositionClickListener(this, 2);
        prevListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    public EditorPanelBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, includes, viewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only bit 1024 is set, and every mask in executeBindings includes it, so one pass
            // refreshes everything and also wires the button listeners and text watchers.
            dirtyFlags = 1024L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void setEditorView(TextView editorView) {
        // Bit 16 is in none of executeBindings' masks, and the stored view is read only by
        // onPositionClick.
        this.editorView = editorView;
        synchronized(this) {
            dirtyFlags |= 16L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    public void setViewModel(TabsViewModel Model) {
        // Bit 32 refreshes every model-derived view, and the slots are re-registered in
        // executeBindings rather than here.
        viewModel = Model;
        synchronized(this) {
            dirtyFlags |= 32L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers follow the registrations in executeBindings: 0 is the active-document
        // holder, 1 the document, 2 loading and 3 saving.
        switch (localFieldId) {
            case 0:
                return onEditorChanged(fieldId);
            case 1:
                return onViewModelChanged(fieldId);
            case 2:
                return onFindChanged(fieldId);
            case 3:
                return onReplaceChanged(fieldId);
            default:
                return false;
        }
    }

    private boolean onEditorChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 1L;
                return true;
            }
        } else {
            return false;
        }
    }

    private boolean onViewModelChanged(int fieldId) {
        // Field 0 means the whole document changed, so it sets bit 2, which every document mask
        // contains. Each other field sets a bit that refreshes only its own text or the progress
        // bar.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 2L;
                return true;
            }
        } else if (fieldId == 46) {
            synchronized(this) {
                dirtyFlags |= 64L;
                return true;
            }
        } else if (fieldId == 56) {
            synchronized(this) {
                dirtyFlags |= 128L;
                return true;
            }
        } else if (fieldId == 11) {
            synchronized(this) {
                dirtyFlags |= 256L;
                return true;
            }
        } else if (fieldId == 90) {
            synchronized(this) {
                dirtyFlags |= 512L;
                return true;
            }
        } else {
            return false;
        }
    }

    private boolean onFindChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 4L;
                return true;
            }
        } else {
            return false;
        }
    }

    private boolean onReplaceChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 8L;
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Flags are taken and cleared under the lock, so changes made during this pass request
        // another one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        TabsViewModel Model = viewModel;
        EditorDocument document = null;
        String currentDocument = null;
        String encodingCodeMirror = null;
        String titleStr = null;
        CharSequence subtitleText = null;
        CharSequence activeDocumentAndroidobject = null;
        boolean replaceTextWatcherLoading = false;

        int loadingInt = 0;
        int savingInt = 0;
        // 2031 is every bit except 16, so a pass caused only by setEditorView reads nothing.
        if ((dirtyFlags & 2031L) != 0L) {
            androidx.databinding.ObservableField<EditorDocument> activeDocument = null;

            // 2019 leaves out the loading and saving bits (4 and 8), so a change of those alone
            // does not re-read the document.
            if ((dirtyFlags & 2019L) != 0L) {
                if (Model != null) {
                    activeDocument = Model.activeDocument;
                }

                // Registering on every pass follows a replaced model or active document: the old
                // object is dropped from the slot and the new one is observed, and null simply
                // empties the slot.
                updateRegistration(0, activeDocument);
                if (activeDocument != null) {
                    document = (EditorDocument)activeDocument.get();
                }

                updateRegistration(1, document);
                // Each document value is read only when its own bit or a broader bit is set.
                // Example: field 11 sets 256, and 256 & 1315 is non-zero while 256 & 1187, 1123
                // and 1571 are zero, so only the mode is read and only primaryText changes.
                if ((dirtyFlags & 1315L) != 0L && document != null) {
                    currentDocument = document.mode;
                }

                if ((dirtyFlags & 1187L) != 0L && document != null) {
                    encodingCodeMirror = document.encoding;
                }

                if ((dirtyFlags & 1123L) != 0L && document != null) {
                    titleStr = document.getTitle();
                }

                if ((dirtyFlags & 1571L) != 0L && document != null) {
                    replaceTextWatcherLoading = document.loading;
                }
            }

            // Mask 1056 is only setViewModel or invalidateAll, and subtitle and title are not
            // observed, so the inputs are refreshed only when the model itself is replaced.
            if ((dirtyFlags & 1056L) != 0L && Model != null) {
                subtitleText = Model.subtitle;
                activeDocumentAndroidobject = Model.title;
            }

            // Loading is observed in slot 2, and its bit 4 together with 32 and 1024 makes mask
            // 1060.
            long flagMask = dirtyFlags & 1060L;
            if (flagMask != 0L) {
                androidx.databinding.ObservableBoolean loading = null;

                if (Model != null) {
                    loading = Model.loading;
                }

                updateRegistration(2, loading);
                boolean loadingValue = false;
                if (loading != null) {
                    loadingValue = loading.get();
                }

                if (flagMask != 0L) {
                    dirtyFlags |= loadingValue ? 4096L : 2048L;
                }

                // 0 is View.VISIBLE and 8 is View.GONE, so the search bar shows only while loading
                // is true.
                loadingInt = loadingValue ? 0 : 8;
            }

            flagMask = dirtyFlags & 1064L;
            if (flagMask != 0L) {
                androidx.databinding.ObservableBoolean saving = null;

                if (Model != null) {
                    saving = Model.saving;
                }

                updateRegistration(3, saving);
                boolean savingValue = false;
                if (saving != null) {
                    savingValue = saving.get();
                }

                if (flagMask != 0L) {
                    dirtyFlags |= savingValue ? 16384L : 8192L;
                }

                // The same mapping applies to saving, which drives the replace bar.
                savingInt = savingValue ? 0 : 8;
            }
        }

        // Listeners and watchers do not depend on the model, so they are set only on a full
        // rebind.
        if ((dirtyFlags & 1024L) != 0L) {
            prevButton.setOnClickListener(prevListener);
            nextButton.setOnClickListener(nextListener);
            replaceButton.setOnClickListener(replaceListener);
            replaceAllButton.setOnClickListener(replaceAllListener);
            TextViewBindingAdapter.setTextWatcher(findInput, null, null, null, this.findTextWatcher);
            TextViewBindingAdapter.setTextWatcher(replaceInput, null, null, null, this.replaceTextWatcher);
        }

        // Mask 1059 holds only the model, holder and whole-document bits, so a single document
        // field change does not reattach the editor's document.
        if ((dirtyFlags & 1059L) != 0L) {
            TextView EditorView = editor;

            // Without a document or its native document the editor keeps its current document.
            if (document != null && document.document != null) {
                EditorView.setDocument(document.document);
                document.applyEditorSettings(EditorView);
                EditorView.setUndoCollection(true);
            }

        }
        if ((dirtyFlags & 1056L) != 0L) {
            TextViewBindingAdapter.setText(findInput, subtitleText);
            TextViewBindingAdapter.setText(replaceInput, activeDocumentAndroidobject);
        }

        if ((dirtyFlags & 1064L) != 0L) {
            replaceBar.setVisibility(savingInt);
        }

        if ((dirtyFlags & 1060L) != 0L) {
            searchBar.setVisibility(loadingInt);
        }

        // While loading, the bar shows an indeterminate spinner. Otherwise it is hidden (8 is
        // View.GONE) and indeterminate mode is turned off.
        if ((dirtyFlags & 1571L) != 0L) {
            if (replaceTextWatcherLoading) {
                progress.setVisibility(0);
                progress.setIndeterminate(true);
            } else {
                progress.setVisibility(8);
                progress.setIndeterminate(false);
            }
        }

        if ((dirtyFlags & 1187L) != 0L) {
            TextViewBindingAdapter.setText(secondaryText, encodingCodeMirror);
        }

        if ((dirtyFlags & 1315L) != 0L) {
            TextViewBindingAdapter.setText(primaryText, currentDocument);
        }

        if ((dirtyFlags & 1123L) != 0L) {
            TextViewBindingAdapter.setText(tertiaryText, titleStr);
        }

    }

    /**
     * Each case needs a model, an editor view and a non-empty model title, or the click does
     * nothing. The title is the search text, and counter.counter holds the search flags.
     */
    @Override
    public void onPositionClick(int rows) {
        switch (rows) {
            case 1: {
                TabsViewModel Model = this.viewModel;
                TextView view = this.editorView;
                if (Model != null && view != null && !TextUtils.isEmpty(Model.title)) {
                    view.requestFocus();
                    // Prev passes false as the last argument and next passes true, and a result of
                    // -1 shows the not-found message.
                    int result = view.find(Model.title.toString(), Model.counter.counter, false);
                    if (result == -1) {
                        BaseApp.showToast(BaseApp.getAppResources().getString(R.string.not_found));
                    }
                }
                break;
            }
            case 2: {
                TabsViewModel Model = this.viewModel;
                TextView view = this.editorView;
                if (Model != null && view != null && !TextUtils.isEmpty(Model.title)) {
                    view.requestFocus();
                    int result = view.find(Model.title.toString(), Model.counter.counter, true);
                    if (result == -1) {
                        BaseApp.showToast(BaseApp.getAppResources().getString(R.string.not_found));
                    }
                }
                break;
            }
            case 3: {
                TabsViewModel Model = this.viewModel;
                TextView view = this.editorView;
                // Replacing also needs a non-null subtitle, which is used as the replacement text.
                if (Model != null && view != null && !TextUtils.isEmpty(Model.title) && Model.subtitle != null) {
                    view.requestFocus();
                    String SearchString = Model.title.toString();
                    String ReplaceString = Model.subtitle.toString();
                    int regex = Model.counter.counter;
                    int startPosition = SelectionUtils.getSelectionStart(view.text);
                    // If the last search failed or was for other text, the selection is collapsed
                    // to its start and searched again, so the replacement acts on a match of the
                    // current text.
                    if (!view.lastSearchFound || !SearchString.equals(view.lastSearchText)) {
                        SelectionUtils.setSelection((Spannable) view.text, startPosition);
                        view.find(SearchString, regex, false);
                    }

                    int replaceCounter;
                    if (view.lastSearchFound) {
                        // Bit 2097152 (1 << 21) of the flags chooses replaceTargetRe over
                        // replaceTarget. The result sizes the new selection.
                        boolean regexboolean = (regex & 2097152) == 2097152;
                        startPosition = Scintilla.getTargetStart(view.scintillaPtr);
                        int len = regexboolean
                                ? Scintilla.replaceTargetRe(view.scintillaPtr, ReplaceString)
                                : Scintilla.replaceTarget(view.scintillaPtr, ReplaceString);
                        // The inserted text is selected, then lastSearchFound is cleared and the
                        // search moves on to the next match.
                        SelectionUtils.setSelection((Spannable) view.text, startPosition, startPosition + len);
                        view.lastSearchFound = false;
                        view.find(SearchString, regex, false);
                        replaceCounter = 1;
                    } else {
                        replaceCounter = 0;
                    }

                    if (replaceCounter != 0) {
                        // A single replace reports a count of 1, or the not-found message when
                        // nothing matched.
                        BaseApp.showToast(ResourceUtils.getString(R.string.replacement_count, 1));
                    } else {
                        BaseApp.showToast(BaseApp.getAppResources().getString(R.string.not_found));
                    }
                }
                break;
            }
            case 4: {
                TabsViewModel Model = this.viewModel;
                TextView view = this.editorView;
                if (Model != null && view != null && !TextUtils.isEmpty(Model.title) && Model.subtitle != null) {
                    view.requestFocus();
                    String searchStringa = Model.title.toString();
                    String replaceStringa = Model.subtitle.toString();
                    // The whole text is searched, from 0 to the current length, and originalLength
                    // follows the length as replacements change it.
                    int flags = Model.counter.counter;
                    int originalLength = view.text.length();
                    boolean regexa = (flags & 2097152) == 2097152;
                    Scintilla.setSearchFlags(view.scintillaPtr, flags);
                    int startPosition = view.searchText(searchStringa, 0, originalLength);
                    int replaceCounter;
                    if (startPosition != -1 && startPosition <= originalLength) {
                        // All replacements form one undo step between beginUndoAction and
                        // endUndoAction.
                        Scintilla.beginUndoAction(view.scintillaPtr);
                        replaceCounter = 0;
                        int applyPosition = startPosition;
                        // Replace each match in turn, continuing the search after the inserted text.
                        while (startPosition != -1) {
                            int olen = Scintilla.getTargetEnd(view.scintillaPtr) - Scintilla.getTargetStart(view.scintillaPtr);
                            int nlen = regexa ? Scintilla.replaceTargetRe(view.scintillaPtr, replaceStringa) : Scintilla.replaceTarget(view.scintillaPtr, replaceStringa);
                            // Example: in "ab ab" (length 5), replacing "ab" with "xyz", the match
                            // at 0 gives olen 2 and nlen 3, so the length becomes 6 and the resume
                            // point 3. The match at 4 gives length 7 and resume 7, which reaches
                            // the end, so the loop stops with replaceCounter 2.
                            originalLength += nlen - olen;
                            applyPosition = startPosition + nlen;
                            // An empty match (olen <= 0) sends the resume position through
                            // Scintilla.positionAfter. With an empty replacement too, the plain
                            // sum would equal startPosition.
                            if (olen <= 0) {
                                applyPosition = Scintilla.positionAfter(view.scintillaPtr, applyPosition);
                            }

                            if (applyPosition >= originalLength) {
                                startPosition = -1;
                            } else {
                                startPosition = view.searchText(searchStringa, applyPosition, originalLength);
                            }

                            ++replaceCounter;
                        }
                        // The caret ends just after the last replacement.
                        SelectionUtils.setSelection((Spannable) view.text, applyPosition, applyPosition);
                        Scintilla.endUndoAction(view.scintillaPtr);
                    } else {
                        replaceCounter = 0;
                    }

                    if (replaceCounter != 0) {
                        // The message reports how many replacements were made.
                        BaseApp.showToast(ResourceUtils.getString(R.string.replacement_count, replaceCounter));
                    } else {
                        BaseApp.showToast(BaseApp.getAppResources().getString(R.string.not_found));
                    }
                }
                break;
            }
        }
    }

    static {
        // Each id is paired with the bindings-array index that the constructor reads its view
        // from.
        viewsWithIds.put(R.id.header, 15);
        viewsWithIds.put(R.id.toolbar, 16);
        viewsWithIds.put(R.id.toolbar_content, 17);
        viewsWithIds.put(R.id.arrow_down, 18);
        viewsWithIds.put(R.id.rl_search_replace, 19);
        viewsWithIds.put(R.id.btn_settings, 20);
        viewsWithIds.put(R.id.symbol, 21);
        viewsWithIds.put(R.id.hs_view, 22);
        viewsWithIds.put(R.id.tree, 23);
    }
}
