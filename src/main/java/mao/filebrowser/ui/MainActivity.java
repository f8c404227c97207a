/*
 * Runs the main file-browser screen: a toolbar with a navigation drawer, a tab strip, a ViewPager
 * of folder pages, a bottom toolbar of actions on the selection, and popups for tabs, sorting and
 * the overflow menu. Nearly every action goes through the shared BrowserViewModel held in
 * tabController, which onCreate obtains. Its pages list feeds TabPagerAdapter, and
 * PageChangeListener reports the selected page back to it. File actions check that the current
 * folder is writable, then open a dialog, enqueue an operation or start an async loader whose
 * LiveData result updates the page and shows a toast. The tabs are written to the database on
 * pause, the drawer's expand state goes into the saved instance state, and preference changes
 * refresh pages or start and stop the root daemon.
 */
package mao.filebrowser.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.expandable.recycler.ExpandableAdapter;
import com.expandable.recycler.model.ExpandableGroup;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mao.common.dialog.ListDialog;
import mao.common.dialog.TextInputDialog;
import mao.common.view.BottomToolbar;
import mao.common.view.ScrollTabLayout;
import mao.fileutils.ApkUtils;
import mao.fileutils.ErrorDialogs;
import mao.fileutils.FileUtils;
import mao.filebrowser.R;
import mao.filebrowser.databinding.MainLayoutBinding;
import mao.filebrowser.db.entity.FilePages;
import mao.filebrowser.intent.FileOpener;
import mao.filebrowser.intent.SharedFileDialog;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationService;
import mao.filebrowser.operations.item.DeleteOperation;
import mao.filebrowser.plugin.term.FloatingTermActivity;
import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.providers.VirtualFileProvider;
import mao.filebrowser.viewmodel.FileLoaders;
import mao.filebrowser.viewmodel.ViewModels;
import mao.filebrowser.ui.adapter.ExpandableItemAdapter;
import mao.filebrowser.ui.location.item.BookmarkItem;
import mao.filebrowser.ui.dialog.BatchRenameDialog;
import mao.filebrowser.ui.dialog.CharsetConvertDialog;
import mao.filebrowser.ui.dialog.CloudDeviceDialog;
import mao.filebrowser.ui.dialog.CreateArchiveDialog;
import mao.filebrowser.ui.dialog.FilePageFragment;
import mao.filebrowser.ui.dialog.PermissionsDialog;
import mao.filebrowser.ui.dialog.PropertiesSheet;
import mao.filebrowser.ui.dialog.SearchDialog;
import mao.filebrowser.ui.dialog.UnarchiveDialog;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.ConnectionViewModel;
import mao.filebrowser.ui.search.DeleteCallback;
import mao.filebrowser.ui.search.FileEntry;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.ui.search.FileSorter;

import bridetro.RootDaemonInstaller;

import org.tallafen.node.VfsPath;

public class MainActivity extends StoragePermissionActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "mao.filebrowser.ui.MainActivity";
    /**
     * Bundle key for the drawer's group expand states, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String KEY_NAVIGATION_EXPAND_STATE = "key_navigation_expandable_state";
    public DrawerLayout drawerLayout;
    /**
     * The tab list popup while it is showing; onPopupDismissed sets it back to null so
     * dismissPopup only acts on a live window.
     */
    private PopupWindow popupWindow;
    /**
     * Built once in onCreate and reused by each tab popup, so every popup shows the same adapter
     * over tabController.
     */
    private FileListAdapter popupAdapter;
    private ExpandableItemAdapter navigationAdapter;
    private MainLayoutBinding binding;
    /**
     * Kept after the sort action opens it so that onDestroy can dismiss its window.
     */
    private SortPopup sortPopup;
    /**
     * Set by the first unhandled back press and cleared by resetBackPressed two seconds later; a
     * second press while it is set leaves the activity.
     */
    private volatile boolean backPressedOnce;
    /**
     * Package-private because PageChangeListener calls selectPage on it.
     */
    BrowserViewModel tabController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole layout is set as content, but only the app_bar_main subtree is bound, so the
        // binding's fields refer to views inside that part.
        DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding = DataBindingUtil.bind(findViewById(R.id.app_bar_main));

        tabController = ViewModels.obtainBrowserViewModel(this);
        binding.setViewModel(tabController);

        //overflow
        findViewById(R.id.action_overflow).setOnClickListener(this::showOverflowMenu);

        //toolbar
        Toolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        // The binding's title views are the title, so the action bar adds no label of its own.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        popupAdapter = new FileListAdapter(tabController);
        binding.bottomContainer.setOnClickListener(this::showTabsPopup);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle keeps the drawer's open and close state in step with the toolbar; the icon
        // and click handler set just below replace the ones it installs, because the toolbar holds
        // only one navigation listener.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        toolbar.setNavigationIcon(new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        ScrollTabLayout layout = binding.tabLayout;
        // Each tab carries a VfsPath in its tag; selecting one opens that path in the current
        // page, and nothing happens when there is no page.
        layout.setListener(new ScrollTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ScrollTabLayout.TabItem tab) {
                FileListViewModel p = tabController.getCurrentPage();
                if (p != null) {
                    p.openRoot((VfsPath) tab.tag);
                }
            }
        });

        // Registered here and unregistered in onDestroy, so preference changes reach
        // onSharedPreferenceChanged only while the activity exists.
        BaseApp.getInstance().getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);

        BottomToolbar bottomToolbar = binding.bottomToolbar;
        bottomToolbar.setOnMenuItemClickListener(menuItemListener);
        // The placeholder keeps room for the bottom toolbar once it has slid in, and is hidden
        // again once the bar has slid out (HideOnAnimationEnd).
        bottomToolbar.setStateChangedListener(new BottomToolbar.StateChangedListener() {
            @Override
            public void onShowStart() {
                binding.placeholder.setVisibility(View.GONE);
            }

            @Override
            public void onShowEnd() {
                binding.placeholder.setVisibility(View.VISIBLE);
            }
        });

        // ViewPager
        final ViewPager viewPager = binding.viewPager;
        // The adapter watches tabController.pages, so adding or removing a tab updates the pager
        // without further calls here.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabController.pages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        RecyclerView expandableList = findViewById(R.id.expand_menu);
        navigationAdapter = new ExpandableItemAdapter(tabController);
        // Lets drawer items be dragged to reorder them through the adapter's DragCallback.
        new ItemTouchHelper(navigationAdapter.new DragCallback((byte) 0))
                .attachToRecyclerView(expandableList);
        // Restore the expand state before the adapter is attached, so the drawer first draws with
        // groups already open or closed as saved.
        if (savedInstanceState != null) {
            navigationAdapter.onRestoreInstanceState(
                    savedInstanceState.getParcelable(KEY_NAVIGATION_EXPAND_STATE),
                    getClassLoader());
        }
        expandableList.setAdapter(navigationAdapter);
    }

    /**
     * When the current page has a selection, the navigation icon clears it instead of opening the
     * drawer.
     */
    private void onNavigationClick(View v) {
        FileListViewModel viewModel = tabController.getCurrentPage();
        if (viewModel != null && viewModel.hasSelection()) {
            viewModel.clearSelection();
            return;
        }
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void showOverflowMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.drawer_action_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onDrawerMenuItemSelected);
        popup.show();
    }

    /**
     * Handles the overflow popup; it always returns true, even for items it does not recognise.
     */
    private boolean onDrawerMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                Intent intent = new Intent(this, MainSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.app_exit:
                finish();
                break;
            case R.id.add_cloud_storage:
                // The chosen label ("SFTP" or "WebDav") arrives through dialog.result and is
                // matched ignoring case in addRemoteStorage.
                ListDialog dialog = ListDialog.newInstance(R.string.add_storage, new String[]{"SFTP", "WebDav"});
                dialog.result.observe(this, this::addRemoteStorage);
                dialog.show(getSupportFragmentManager(), null);
                break;
        }
        return true;
    }

    private void addRemoteStorage(String type) {
        if ("sftp".equalsIgnoreCase(type)) {
            ConnectionViewModel vm = new ConnectionViewModel(true);
            vm.setUri("sftp://");
            CloudDeviceDialog.newInstance(R.string.new_sftp, vm).show(getSupportFragmentManager(), null);
        } else if ("webdav".equalsIgnoreCase(type)) {
            ConnectionViewModel vm = new ConnectionViewModel(false);
            CloudDeviceDialog.newInstance(R.string.new_webdav, vm).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Only ACTION_VIEW intents with data are acted on, and only when the file is recognised as an
     * archive, which is then mounted in a tab.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        Uri uri = intent.getData();
        if (action == null || uri == null) {
            return;
        }
        VfsPath file = null;
        // A VfsPath passed in the "file" extra takes priority; otherwise the file is derived from
        // the intent's data URI.
        if (intent.hasExtra("file")) {
            file = intent.getParcelableExtra("file");
        }

        String mimeType;
        switch (action) {
            case Intent.ACTION_VIEW:
                if (file == null) {
                    file = FileUtils.fileFromUri(intent.getData());
                }
                mimeType = intent.getType();
                String filename = file.name;
                // The explicit MIME type or the extension decides the archive type, with
                // extensions matched ignoring case: "Backup.ZIP" gives application/zip and "a.tgz"
                // gives application/x-gzip. Checks run in order, so a zip MIME type wins over any
                // extension.
                if ("application/zip".equalsIgnoreCase(mimeType) ||
                        filename.matches("^.*\\.(?i)(zip)$")) {
                    mimeType = "application/zip";
                } else if ("application/rar".equalsIgnoreCase(mimeType) ||
                        filename.matches("^.*\\.(?i)(rar)$")) {
                    mimeType = "application/rar";
                } else if ("application/x-7z-compressed".equalsIgnoreCase(mimeType) ||
                        filename.matches("^.*\\.(?i)(7z.001)$")) {
                    mimeType = "application/x-7z-compressed";
                } else if (filename.matches("^.*\\.(?i)(bz2)$")) {
                    mimeType = "application/x-bzip2";
                } else if (filename.matches("^.*\\.(?i)(gz|tgz)$")) {
                    mimeType = "application/x-gzip";
                } else if (filename.matches("^.*\\.(?i)(tar)$")) {
                    mimeType = "application/x-tar";
                } else if (filename.matches("^.*\\.(?i)(xz)$")) {
                    mimeType = "application/x-xz";
                } else {
                    mimeType = null;
                }

                // Any file not recognised above is not handled here.
                if (mimeType == null) {
                    return;
                }
                // The whole file path becomes one path segment of an "archive" URI with an empty
                // authority, and the chosen MIME type goes in the "mime" query parameter;
                // startMount gets both this URI and the file.
                Uri archiveUri = new Uri.Builder().scheme("archive").authority("")
                        .appendPath(file.getPath()).appendQueryParameter("mime", mimeType)
                        .build();
                tabController.startMount(file, archiveUri);
                break;
        }
    }

    private void showTabsPopup(View anchor) {
        // With no tabs there is nothing to list, so no popup is shown.
        if (tabController.pages.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.popup_recycler_view, null);
        RecyclerView recyclerView = v.findViewById(R.id.rv_list);
        recyclerView.setAdapter(popupAdapter);

        PopupWindow popup = new PopupWindow(this, null, R.attr.listPopupWindowStyle);
        popup.setContentView(v);
        // A focusable popup takes touches outside it and the back key, which dismiss it; the
        // keyboard is kept away because the list needs no text input.
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(anchor);
        // The listener is set after showing, and the field is assigned last, so dismissPopup can
        // reach this window until it closes.
        popup.setOnDismissListener(this::onPopupDismissed);
        this.popupWindow = popup;
    }

    private void onPopupDismissed() {
        popupWindow = null;
    }

    public final void dismissPopup() {
        // Read into a local because dismiss() calls onPopupDismissed, which sets the field to
        // null.
        PopupWindow popup = popupWindow;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * When "last_path" is on (the default is true), every tab is written on each pause. Only the
     * tab at selectedIndex is flagged as displayed, so the restore can reselect it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (SortPreferences.readBoolean("last_path", true)) {
            // persist every tab, marking the selected one
            BrowserViewModel vm = tabController;
            ArrayList<FilePages> states = new ArrayList<>();
            for (int i = 0; i < vm.pages.size(); i++) {
                // Each page gives its own FilePages record. With three tabs and selectedIndex 1,
                // display comes out false, true, false; all three are written in one insertAll.
                FilePages state = vm.pages.get(i).saveState();
                state.display = vm.selectedIndex.get() == i;
                states.add(state);
            }
            vm.fileDatabase.dao.insertAll(states);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sort popup and the tab popup are closed here so no window outlives the activity; the
        // preference listener is removed to match its registration in onCreate.
        if (sortPopup != null) {
            sortPopup.popupWindow.dismiss();
            sortPopup = null;
        }
        dismissPopup();
        BaseApp.getInstance().getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);

        getApplication();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each drawer group's expanded flag is stored in a SparseArray keyed by the group's
        // viewType, wrapped in a Bundle under "states", and the Bundle goes in outState under
        // KEY_NAVIGATION_EXPAND_STATE for onCreate to restore.
        ExpandableAdapter adapter = navigationAdapter;
        Bundle expandState = new Bundle();
        List<ExpandableGroup> groups = adapter.expandableList.groups;
        int size = groups.size();
        SparseArray<ExpandableAdapter.ExpandState> states = new SparseArray<>(size);
        for (int i = 0; i < size; i++) {
            ExpandableGroup group = groups.get(i);
            int id = group.viewType;
            boolean expanded = group.expanded;
            states.append(id, new ExpandableAdapter.ExpandState(id, expanded));
        }
        expandState.putSparseParcelableArray("states", states);
        outState.putParcelable(KEY_NAVIGATION_EXPAND_STATE, expandState);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 77 leads to a refresh of the pages; other results are left to the
        // superclass.
        if (requestCode == 77) {
            BrowserViewModel vm = tabController;
            if (vm != null) {
                vm.refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        boolean consumed;
        FileListViewModel viewModel = tabController.currentPage.get();
        if (viewModel != null) {
            if (viewModel.hasSelection()) {
                viewModel.clearSelection();
                consumed = true;
            } else {
                FileSorter state = viewModel.getCurrentState();
                VfsPath parent;
                // At the state's root folder there is no upward step, even if the path object has
                // a parent.
                if (state.file.pathEquals(state.rootFolder)) {
                    parent = null;
                } else {
                    parent = state.file.parent;
                }
                if (parent != null) {
                    // The flag is set before openRoot so that whatever observes navigatingUp sees
                    // the change as an upward step.
                    viewModel.navigatingUp.setValue(Boolean.TRUE);
                    viewModel.openRoot(parent);
                    consumed = true;
                } else {
                    // popState returning null means there was no earlier state, so the press is
                    // left unconsumed.
                    consumed = viewModel.popState() != null;
                }
            }
        } else {
            consumed = false;
        }

        if (!consumed) {
            // a second back press within two seconds leaves the app
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, R.string.click_back_exit, Toast.LENGTH_SHORT).show();
                // Posted on the app's main handler, so the flag is cleared on the main thread 2000
                // ms after the first press.
                BaseApp.getInstance().mainHandler.postDelayed(this::resetBackPressed, 2000L);
            }
        }
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch: the selection menu when the current page has a
        // selection, the normal toolbar menu otherwise.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        FileListViewModel vm = tabController.currentPage.get();
        int res = R.menu.toolbar_action_menu;
        if (vm != null && vm.hasSelection()) {
            res = R.menu.toolbar_action_menu_selection;
        }
        inflater.inflate(res, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // With no current page the bookmark item keeps its state from the menu resource.
        FileListViewModel vm = tabController.getCurrentPage();
        if (vm != null) {
            VfsPath file = vm.getCurrentState().file;
            // bookmarks are only available for local files
            MenuItem item = menu.findItem(R.id.toolbar_bookmark);
            if (item != null) {
                item.setEnabled(file.isLocal());
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_create_tab:
                // Tabs
                BrowserViewModel manager = tabController;
                // A new tab starts at BaseApp.storageRoot as both its folder and its root, is
                // stored in the database, appended and selected; with two tabs open it becomes
                // index 2.
                VfsPath root = BaseApp.storageRoot;
                FilePages state = new FilePages(root, root);

                manager.fileDatabase.dao.insert(state);

                FileListViewModel p = manager.createPage(state);
                manager.pages.add(p);
                manager.selectPage(manager.pages.size() - 1);
                break;
            case R.id.toolbar_select_all:
            case R.id.selection_select_all:
                p = tabController.currentPage.get();
                if (p != null) {
                    // Each entry is marked and then reported to the page one at a time, so the
                    // page's selection is updated for every entry.
                    for (FileEntry e : p.entries) {
                        e.setSelected(true);
                        p.updateSelection(e);
                    }
                }
                break;
            case R.id.toolbar_sort:
                p = tabController.getCurrentPage();
                if (p != null) {
                    // The popup is built for the current folder and dropped below the toolbar,
                    // aligned to its end edge.
                    sortPopup = new SortPopup(this, p.getCurrentState().file);
                    PopupWindowCompat.showAsDropDown(sortPopup.popupWindow, binding.toolbar, 0, 0,
                            Gravity.BOTTOM | Gravity.END);
                }
                break;
            case R.id.toolbar_refresh:
                tabController.refresh();
                break;
            case R.id.toolbar_search:
                p = tabController.getCurrentPage();
                if (p != null) {
                    SearchDialog.newInstance(p.getCurrentState().file).show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.toolbar_create_file:
                p = tabController.getCurrentPage();
                if (p == null) {
                    return false;
                }
                // Creation happens only when the current folder is not read-only; otherwise
                // checkWritable shows an error dialog.
                if (checkWritable(p.getCurrentState().file)) {
                    createItem(p, true);
                }
                break;
            case R.id.toolbar_create_folder:
                p = tabController.getCurrentPage();
                if (p == null) {
                    return false;
                }
                if (checkWritable(p.getCurrentState().file)) {
                    createItem(p, false);
                }
                break;
            case R.id.selection_flip:
                p = tabController.currentPage.get();
                if (p != null) {
                    // Each entry's selection is toggled, so selected entries become unselected and
                    // the others selected.
                    for (FileEntry e : p.entries) {
                        p.toggleEntry(e);
                    }
                }
                break;
            case R.id.toolbar_bookmark:
                // A null result shows nothing. Otherwise the item joins the drawer's bookmarks and
                // the snackbar offers to remove it again.
                tabController.getPageBookmarks().observe(this, this::showUndoSnackbar);
                break;
            case R.id.toolbar_open_terminal:
                p = tabController.currentPage.get();
                if (p != null) {
                    FileSorter pageState = p.getCurrentState();
                    // The terminal opens with the current folder's path in the "pwd" extra.
                    Intent intent = new Intent(this, FloatingTermActivity.class);
                    intent.putExtra("pwd", pageState.file.getPath());
                    startActivity(intent);
                }
                break;
        }
        return true;
    }

    /**
     * Adds the bookmark to the drawer list and offers an undo that removes the same item.
     */
    private void showUndoSnackbar(BookmarkItem item) {
        if (item == null) {
            return;
        }

        tabController.bookmarks.add(item);

        Snackbar.make(binding.coordinatorLayout, R.string.bookmark_added, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, v -> onUndoClick(item, v))
                .show();
    }

    private void onUndoClick(BookmarkItem item, View v) {
        tabController.onRemove(item);
    }

    /**
     * Handles the bottom toolbar on the current page's selection. Cut, paste, new folder, rename,
     * delete, permissions and archive first require the current folder to be writable; the other
     * actions do not. Every path through it returns false.
     */
    private final Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            FileListViewModel p = tabController.getCurrentPage();
            if (p == null){
                return false;
            }
            BrowserViewModel ctr = tabController;
            VfsPath file = p.getCurrentState().file;
            switch (item.getItemId()) {
                case R.id.bottom_action_copy:
                    // Copy begins operation 1 and cut begins operation 2 on the controller; paste
                    // runs whichever operation is pending.
                    ctr.beginOperation(1);
                    break;
                case R.id.bottom_action_cut:
                    if (checkWritable(file)) {
                        ctr.beginOperation(2);
                    }
                    break;
                case R.id.bottom_action_paste:
                    if (checkWritable(file)) {
                        ctr.runPendingOperation();
                    }
                    break;
                case R.id.bottom_action_new_folder:
                    if (checkWritable(file)) {
                        createItem(p, false);
                    }
                    break;
                case R.id.bottom_action_rename:
                    if (!checkWritable(file)) {
                        return false;
                    }
                    List<VfsPath> files = ctr.getSelectedPaths();
                    // One selected item gets a text dialog prefilled with its name; any other
                    // count opens the batch rename dialog.
                    if (files.size() == 1) {
                        final VfsPath target = files.get(0);
                        TextInputDialog dialog = TextInputDialog.newInstance(getString(R.string.rename_title),
                                getString(R.string.rename_hint), target.name);
                        dialog.result.observe(MainActivity.this,
                                input -> renameFile(p, target, input));
                        dialog.show(getSupportFragmentManager(), null);
                    } else {
                        BatchRenameDialog dialog = BatchRenameDialog.create();
                        dialog.show(getSupportFragmentManager(), null);
                    }
                    break;
                case R.id.bottom_action_properties:
                    PropertiesSheet sheet = PropertiesSheet.newInstance();
                    sheet.show(getSupportFragmentManager(), null);
                    break;
                case R.id.bottom_action_delete:
                    if (checkWritable(file)) {
                        ArrayList<VfsPath> paths = ctr.getSelectedPaths();
                        // The delete is queued with a callback bound to the controller, and the
                        // page selection is cleared at once without waiting for the delete to
                        // finish.
                        Operation operation = new DeleteOperation(paths);
                        operation.callback = new DeleteCallback(ctr);
                        OperationService.enqueue(operation);
                        ctr.clearPageSelection();
                    }
                    break;
                case R.id.bottom_action_cancel:
                    ctr.clearSelection();
                    break;
                case R.id.bottom_action_share: {
                    getApplicationContext();
                    List<VfsPath> paths = ctr.getSelectedPaths();
                    Intent intent;
                    // A single file is sent with ACTION_SEND and its own MIME type; any other
                    // count uses ACTION_SEND_MULTIPLE with one content URI per file built with the
                    // "mao.filebrowser.files" authority.
                    if (paths.size() == 1) {
                        intent = new Intent(Intent.ACTION_SEND);
                        VfsPath path = paths.get(0);
                        Uri uri = VirtualFileProvider.buildUri("mao.filebrowser.files", path);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType(ApkUtils.getMimeType(path.name));
                    } else {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        ArrayList<Uri> uris = new ArrayList<>();
                        String type = null;
                        boolean first = true;
                        for (VfsPath path : paths) {
                            Uri uri = VirtualFileProvider.buildUri("mao.filebrowser.files", path);
                            uris.add(uri);
                            String t = ApkUtils.getMimeType(path.name);
                            if (first) {
                                type = t;
                                first = false;
                            } else if (!TextUtils.equals(type, t)) {
                                type = "*/*";
                            }
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        intent.setType(type != null ? type : "*/*");
                    }

                    SharedFileDialog shareDialog = SharedFileDialog.newInstance(intent);
                    // Shown through ThemedActivity.current under the tag
                    // "file_shared_bottom_sheet".
                    shareDialog.show(ThemedActivity.current.getSupportFragmentManager(), "file_shared_bottom_sheet");
                    break;
                }
                case R.id.bottom_action_charset_conversion:
                    CharsetConvertDialog convert = CharsetConvertDialog.create();
                    convert.show(getSupportFragmentManager(), null);
                    break;
                case R.id.bottom_action_permissions:
                    if (checkWritable(file)) {
                        PermissionsDialog dialog = PermissionsDialog.create(ctr.getFileMode());
                        dialog.show(getSupportFragmentManager(), null);
                    }
                    break;
                case R.id.bottom_action_open_with:
                    // Open-with acts only on exactly one selected item; with any other count
                    // nothing happens.
                    List<VfsPath> selected = ctr.getSelectedPaths();
                    if (selected.size() == 1) {
                        FileOpener.openFile(selected.get(0), true);
                    }
                    break;
                case R.id.bottom_action_archive:
                    if (checkWritable(file)) {
                        CreateArchiveDialog dlg = CreateArchiveDialog.newInstance();
                        dlg.show(getSupportFragmentManager(), null);
                    }
                    break;
                case R.id.bottom_action_unarchive:
                    // Only a single selected item can be unarchived; the dialog receives that
                    // path.
                    ArrayList<VfsPath> list = ctr.getSelectedPaths();
                    if (list.size() == 1) {
                        UnarchiveDialog unarchiveDialog = UnarchiveDialog.newInstance(list.get(0));
                        unarchiveDialog.show(getSupportFragmentManager(), null);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * A null name ends here without change. Otherwise the selection is cleared first, and the
     * rename runs on the page's io executor with the result handled in onRenameResult.
     */
    private void renameFile(FileListViewModel viewModel, final VfsPath oldF, CharSequence name) {
        if (name == null) {
            return;
        }
        String newName = name.toString();
        viewModel.clearSelection();
        FileLoaders.lookupAsync(viewModel.executors.io, oldF, newName)
                .observe(this, result -> onRenameResult(viewModel, oldF, result));
    }

    private static void onRenameResult(
            FileListViewModel viewModel, VfsPath old, FileLoaders.LoadResult result) {
        // Results are mapped in order: isNotFound shows the file_exists toast, isError shows the
        // exception message when there is one, and anything else swaps the old path for
        // result.value in the page.
        if (result == null) {
            return;
        }

        if (result.isNotFound()) {
            BaseApp.showToast(R.string.file_exists);
        } else if (result.isError()) {
            if (result.error != null) {
                BaseApp.showToast(result.error.getMessage());
            }
        } else {
            // A one-entry map lets replaceEntries change just the renamed entry in place.
            Map<VfsPath, VfsPath> map = Collections.singletonMap(old, (VfsPath) result.value);
            viewModel.replaceEntries(map);
            BaseApp.showToast(R.string.rename_success);
        }
    }

    /**
     * One observer handles the result for both files and folders; the branch only chooses the
     * dialog texts and the input handler.
     */
    private void createItem(final FileListViewModel fm, final boolean isFile) {
        final Observer<FileLoaders.LoadResult> observer = result -> onCreateResult(fm, result);
        if (isFile) {
            TextInputDialog dialog = TextInputDialog.newInstance(getString(R.string.create_file),
                    getString(R.string.create_file_input_hint), "");
            dialog.result.observe(this, name -> onCreateFileInput(fm, observer, name));
            dialog.show(getSupportFragmentManager(), null);
        } else {
            TextInputDialog dialog = TextInputDialog.newInstance(getString(R.string.create_folder),
                    getString(R.string.create_folder_input_hint), "");
            dialog.result.observe(this, name -> onCreateFolderInput(fm, observer, name));
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    private static void onCreateResult(FileListViewModel vm, FileLoaders.LoadResult result) {
        // Same mapping as onRenameResult, except that success adds result.value to the page as a
        // single new entry.
        if (result == null) {
            return;
        }
        if (result.isNotFound()) {
            BaseApp.showToast(R.string.file_exists_err);
        } else if (result.isError()) {
            if (result.error != null) {
                BaseApp.showToast(result.error.getMessage());
            }
        } else {
            Set<VfsPath> files = Collections.singleton((VfsPath) result.value);
            vm.addEntries(files);
            BaseApp.showToast(R.string.created);
        }
    }

    private void onCreateFileInput(FileListViewModel vm, Observer<FileLoaders.LoadResult> observer,
                                   CharSequence newName) {
        // TextUtils.isEmpty covers both null and "", so a cancelled or empty input creates
        // nothing.
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        String name = newName.toString();
        // The folder is read when the name arrives, so the item is made in whatever folder the
        // page shows at that moment.
        VfsPath f = vm.getCurrentState().file;
        // false here creates a file; onCreateFolderInput passes true to create a folder.
        FileLoaders.createEntryAsync(false, vm.executors.io, f, name).observe(this, observer);
    }

    private void onCreateFolderInput(FileListViewModel vm, Observer<FileLoaders.LoadResult> observer,
                                     CharSequence newName) {
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        String name = newName.toString();
        VfsPath f = vm.getCurrentState().file;
        FileLoaders.createEntryAsync(true, vm.executors.io, f, name).observe(this, observer);
    }

    /**
     * Returns true when the path is writable; for a read-only path it shows an error dialog and
     * returns false, and callers then skip the action.
     */
    private boolean checkWritable(VfsPath file) {
        if (file.isReadOnly()) {
            ErrorDialogs.showError(this, getString(R.string.readonly_filesystem));
            return false;
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change of sort type refreshes the pages; "enable_root" stops or starts the root
        // daemon; any other key beginning with "/" also refreshes.
        if (key.equals("file_sort_type")) {
            tabController.refresh();
        } else if (key.equals("enable_root")) {
            // Re-read through SortPreferences with false as the default rather than taken from the
            // sharedPreferences argument.
            final boolean enableRoot = SortPreferences.readBoolean("enable_root", false);
            if (!enableRoot) {
                RootDaemonInstaller.getInstance(BaseApp.getInstance());
                RootDaemonInstaller.sendExitSignal();
            } else {
                RootDaemonInstaller.getInstance(BaseApp.getInstance()).start2();
            }
        } else {
            if (key.startsWith("/")) {
                tabController.refresh();
            }
        }
    }

    /**
     * Pager adapter over the live tab list. getCount() is the tab count, or 0 without a list, and
     * getItemPosition() always returns POSITION_NONE.
     */
    static final class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<FileListViewModel> tabStates;
        ObservableList.OnListChangedCallback<ObservableList<FileListViewModel>> tabListCallback;

        /**
         * The field starts null, so the removal branch finds nothing to detach. A null list leaves
         * the adapter with zero pages, and a list that is an ObservableList gets a callback that
         * forwards its changes to this adapter.
         */
        TabPagerAdapter(FragmentManager fragmentManager, List<FileListViewModel> list) {
            super(fragmentManager);
            if (tabStates != list) {
                if (tabStates instanceof ObservableList) {
                    ((ObservableList) tabStates).removeOnListChangedCallback(tabListCallback);
                }
                tabStates = list;
                if (tabStates instanceof ObservableList) {
                    if (tabListCallback == null) {
                        tabListCallback = new AdapterDataObserver(this);
                    }
                    ((ObservableList) tabStates).addOnListChangedCallback(tabListCallback);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment receives only the tab's entryId, taken from a fresh saveState of the
            // tab at that position.
            return FilePageFragment.newInstance(tabStates.get(position).saveState().entryId);
        }

        @Override
        public int getCount() {
            return tabStates == null ? 0 : tabStates.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        static final class AdapterDataObserver
                extends ObservableList.OnListChangedCallback<ObservableList<FileListViewModel>> {
            /**
             * Held weakly so that the tab list, which keeps this callback, does not keep the
             * adapter alive.
             */
            private final WeakReference<PagerAdapter> adapterRef;

            AdapterDataObserver(PagerAdapter adapter) {
                adapterRef = new WeakReference<>(adapter);
            }

            @Override
            public void onItemRangeChanged(ObservableList<FileListViewModel> observable, int start,
                          int count) {
                // Every kind of list change is reduced to onChanged, which tells the whole adapter
                // that its data changed; none of the ranges are used.
                onChanged(observable);
            }

            @Override
            public void onChanged(ObservableList<FileListViewModel> observable) {
                PagerAdapter adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeInserted(ObservableList<FileListViewModel> observable, int start,
                          int count) {
                onChanged(observable);
            }

            @Override
            public void onItemRangeMoved(ObservableList<FileListViewModel> observable, int start, int to,
                                         int count) {
                onChanged(observable);
            }

            @Override
            public void onItemRangeRemoved(ObservableList<FileListViewModel> observable, int start,
                          int count) {
                onChanged(observable);
            }
        }
    }

}
