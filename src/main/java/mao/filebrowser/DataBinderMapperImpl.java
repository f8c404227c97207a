/*
 * Resolves an inflated root view plus its layout resource id to the matching ViewDataBinding
 * instance for 38 layouts. A static SparseIntArray turns each supported layout id into a small
 * local index from 1 to 38. The single-view getDataBinder switches on that index, checks the root
 * view's tag against an expected "layout/<name>_0" string and constructs the binding class for
 * that layout. Layout ids absent from the table produce null rather than an error, while a known
 * layout with a missing or mismatched tag throws. The array variant only checks the first view's
 * tag, and collectDependencies hands the framework one further mapper from the androidx base
 * adapters library.
 */
package mao.filebrowser;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowser.databinding.ActionItemBinding;
import mao.filebrowser.databinding.ActivitiesBindingImpl;
import mao.filebrowser.databinding.ActivityListBindingImpl;
import mao.filebrowser.databinding.AppInfoBinding;
import mao.filebrowser.databinding.ArchiveSettingsBindingImpl;
import mao.filebrowser.databinding.BrowserItemBindingImpl;
import mao.filebrowser.databinding.CheckableFileItemBinding;
import mao.filebrowser.databinding.CheckableFileItemDetailBinding;
import mao.filebrowser.databinding.EditDialogBindingImpl;
import mao.filebrowser.databinding.EditorItemBinding;
import mao.filebrowser.databinding.EditorItemBinding2;
import mao.filebrowser.databinding.EditorOptionsBindingImpl;
import mao.filebrowser.databinding.FileChooserFragmentBinding;
import mao.filebrowser.databinding.FileDetailsBindingImpl;
import mao.filebrowser.databinding.PopupFileListItemBinding;
import mao.filebrowser.databinding.BottomSheetListItemBindingImpl;
import mao.filebrowser.databinding.FilePageBinding;
import mao.filebrowser.databinding.FilterOptionsBinding;
import mao.filebrowser.databinding.FindReplaceBinding;
import mao.filebrowser.databinding.ItemBindingImpl;
import mao.filebrowser.databinding.ListItemBinding;
import mao.filebrowser.databinding.MainLayoutBindingImpl;
import mao.filebrowser.databinding.OperationButtonBindingImpl;
import mao.filebrowser.databinding.OperationItemBindingImpl;
import mao.filebrowser.databinding.OperationProgressBindingImpl;
import mao.filebrowser.databinding.OptionsBindingImpl;
import mao.filebrowser.databinding.PathItemBinding;
import mao.filebrowser.databinding.PermissionDialogBindingImpl;
import mao.filebrowser.databinding.ProgressButtonBindingImpl;
import mao.filebrowser.databinding.PropertiesBinding;
import mao.filebrowser.databinding.PopupWindowMenuSortBindingImpl;
import mao.filebrowser.databinding.ServerEditBindingImpl;
import mao.filebrowser.databinding.ShortcutItemBindingImpl;
import mao.filebrowser.databinding.StorageItemBindingImpl;
import mao.filebrowser.databinding.TaskItemBindingImpl;

/**
 * Holds no instance state: the only state is the static lookup table, which is filled once at
 * class initialisation and only read afterwards, so one instance can serve every binding request.
 * Declaring the class final keeps the mapping from being changed by a subclass.
 */
public final class DataBinderMapperImpl extends DataBinderMapper {

    // Maps layout resource ids to the local indices used in the switch below.
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(38);

    static {
        // Indices run from 1 through 38 with no gaps, follow the alphabetical order of the layout
        // names, and exactly fill the initial capacity of 38. No entry uses 0, which matters
        // because SparseIntArray.get returns 0 for a missing key, and getDataBinder treats 0 as a
        // layout it does not handle. Adding a layout means adding a put here with the next index
        // and a matching case in the switch. Without the put, the id maps to 0; without the case,
        // the index has nowhere to go. Either way the call returns null.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_image_viewer, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_text_editor, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_bar_main, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_properties, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_circle_progress, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_list_item, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_open_file_content, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_shared_file_content, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_text_progress, 10);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chooser_list_item, 11);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_archive_options, 12);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_charset_convert_options, 13);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_copy_progress, 14);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_create_archive, 15);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_create_cloud_device, 16);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_delete_confirm, 17);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_permissions, 18);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_search_options, 19);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_unarchive, 20);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expandable_bookmark_child_item, 21);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expandable_child_item, 22);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expandable_clipboard_child_item, 23);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expandable_device_child_item, 24);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expandable_mount_child_item, 25);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.expandable_task_child_item, 26);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.extra_apk_properties, 27);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.file_item_details, 28);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.file_item_search_result, 29);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_batch_rename, 30);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_chooser, 31);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_page, 32);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_properties, 33);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_file_list_item, 34);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_text_list_item, 35);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_window_menu_sort, 36);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_flags_option, 37);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tree_node_item, 38);
    }

    /**
     * Builds the binding for a single inflated root view. The caller supplies the layout resource
     * id it inflated, and the view's tag must name that same layout in the form "layout/<name>_0"
     * or the call fails. Each successful call constructs a new binding object, and the method
     * returns null when the layout id is not in this mapper's table.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Translates the resource id to the local index. For example, R.layout.activity_main
        // yields 2, while any id not put in the static block yields SparseIntArray's default of 0.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only positive indices belong to this mapper. An index of 0 skips the tag check entirely
        // and falls through to return null, so an unknown layout is never reported as an error
        // here.
        if(localizedLayoutId > 0) {
            // The tag is read once and reused for the comparison in whichever case matches.
            final Object tag = view.getTag();
            // A known layout whose root view carries no tag cannot be verified, so this throws an
            // unchecked RuntimeException before any case runs, and a null tag never reaches the
            // comparisons below.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case compares the tag with one fixed string. Trace: layoutId
            // R.layout.activity_main gives index 2, the tag "layout/activity_main_0" matches in
            // case 2, and a NavigationDrawerBinding is built. The same id with the tag
            // "layout/app_bar_main_0" fails case 2's check and throws an IllegalArgumentException
            // naming activity_main and the received tag.
            switch(localizedLayoutId) {
                case  1: {
                    // Each case accepts exactly one tag ending in _0. A view whose tag names
                    // another layout or another suffix is rejected for this id rather than being
                    // routed to a different case.
                    if("layout/activity_image_viewer_0".equals(tag)) {
                        // The class constructed is fixed per case and always receives the same
                        // component and view that were passed in, so identify which layout a
                        // binding serves by its case index in the table.
                        return new mao.filebrowser.databinding.ImageViewerBinding2(component, view);
                    }
                    // A known layout with a wrong tag raises IllegalArgumentException, which is
                    // distinct from the RuntimeException thrown for a missing tag. The message
                    // appends the received tag through string concatenation, which uses its
                    // toString.
                    throw new IllegalArgumentException("The tag for activity_image_viewer is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/activity_main_0".equals(tag)) {
                        return new mao.filebrowser.databinding.NavigationDrawerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/activity_text_editor_0".equals(tag)) {
                        return new mao.filebrowser.databinding.EditorPanelBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_text_editor is invalid. Received: " + tag);
                }
                // Case 4 is one of the cases whose binding type is imported by simple name at the
                // top of the file. Cases 1 to 3 use fully qualified names instead, but all of them
                // come from the same mao.filebrowser.databinding package.
                case  4: {
                    if("layout/app_bar_main_0".equals(tag)) {
                        return new MainLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for app_bar_main is invalid. Received: " + tag);
                }
                case  5: {
                    if("layout/base_properties_0".equals(tag)) {
                        return new FileDetailsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for base_properties is invalid. Received: " + tag);
                }
                case  6: {
                    if("layout/bottom_circle_progress_0".equals(tag)) {
                        return new ProgressButtonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bottom_circle_progress is invalid. Received: " + tag);
                }
                case  7: {
                    if("layout/bottom_sheet_list_item_0".equals(tag)) {
                        return new BottomSheetListItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bottom_sheet_list_item is invalid. Received: " + tag);
                }
                case  8: {
                    if("layout/bottom_sheet_open_file_content_0".equals(tag)) {
                        return new ActivitiesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bottom_sheet_open_file_content is invalid. Received: " + tag);
                }
                case  9: {
                    if("layout/bottom_sheet_shared_file_content_0".equals(tag)) {
                        return new ActivityListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bottom_sheet_shared_file_content is invalid. Received: " + tag);
                }
                case  10: {
                    if("layout/bottom_text_progress_0".equals(tag)) {
                        return new OperationButtonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for bottom_text_progress is invalid. Received: " + tag);
                }
                case  11: {
                    if("layout/chooser_list_item_0".equals(tag)) {
                        return new ItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for chooser_list_item is invalid. Received: " + tag);
                }
                case  12: {
                    if("layout/dialog_archive_options_0".equals(tag)) {
                        return new EditDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_archive_options is invalid. Received: " + tag);
                }
                case  13: {
                    if("layout/dialog_charset_convert_options_0".equals(tag)) {
                        return new OptionsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_charset_convert_options is invalid. Received: " + tag);
                }
                case  14: {
                    if("layout/dialog_copy_progress_0".equals(tag)) {
                        return new OperationProgressBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_copy_progress is invalid. Received: " + tag);
                }
                case  15: {
                    if("layout/dialog_create_archive_0".equals(tag)) {
                        return new ArchiveSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_create_archive is invalid. Received: " + tag);
                }
                case  16: {
                    if("layout/dialog_create_cloud_device_0".equals(tag)) {
                        return new ServerEditBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_create_cloud_device is invalid. Received: " + tag);
                }
                case  17: {
                    if("layout/dialog_delete_confirm_0".equals(tag)) {
                        return new OperationItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_delete_confirm is invalid. Received: " + tag);
                }
                case  18: {
                    if("layout/dialog_permissions_0".equals(tag)) {
                        return new PermissionDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_permissions is invalid. Received: " + tag);
                }
                // Here FilterOptionsBinding is constructed directly, while many other cases
                // construct a class ending in Impl. Whichever class is named, its constructor
                // takes the component first and the root view second.
                case  19: {
                    if("layout/dialog_search_options_0".equals(tag)) {
                        return new FilterOptionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_search_options is invalid. Received: " + tag);
                }
                case  20: {
                    if("layout/dialog_unarchive_0".equals(tag)) {
                        return new PathItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_unarchive is invalid. Received: " + tag);
                }
                case  21: {
                    if("layout/expandable_bookmark_child_item_0".equals(tag)) {
                        return new ActionItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for expandable_bookmark_child_item is invalid. Received: " + tag);
                }
                case  22: {
                    if("layout/expandable_child_item_0".equals(tag)) {
                        return new ListItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for expandable_child_item is invalid. Received: " + tag);
                }
                case  23: {
                    if("layout/expandable_clipboard_child_item_0".equals(tag)) {
                        return new BrowserItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for expandable_clipboard_child_item is invalid. Received: " + tag);
                }
                case  24: {
                    if("layout/expandable_device_child_item_0".equals(tag)) {
                        return new StorageItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for expandable_device_child_item is invalid. Received: " + tag);
                }
                case  25: {
                    if("layout/expandable_mount_child_item_0".equals(tag)) {
                        return new ShortcutItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for expandable_mount_child_item is invalid. Received: " + tag);
                }
                case  26: {
                    if("layout/expandable_task_child_item_0".equals(tag)) {
                        return new TaskItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for expandable_task_child_item is invalid. Received: " + tag);
                }
                case  27: {
                    if("layout/extra_apk_properties_0".equals(tag)) {
                        return new AppInfoBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for extra_apk_properties is invalid. Received: " + tag);
                }
                case  28: {
                    if("layout/file_item_details_0".equals(tag)) {
                        return new CheckableFileItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for file_item_details is invalid. Received: " + tag);
                }
                case  29: {
                    if("layout/file_item_search_result_0".equals(tag)) {
                        return new CheckableFileItemDetailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for file_item_search_result is invalid. Received: " + tag);
                }
                case  30: {
                    if("layout/fragment_batch_rename_0".equals(tag)) {
                        return new FindReplaceBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_batch_rename is invalid. Received: " + tag);
                }
                case  31: {
                    if("layout/fragment_file_chooser_0".equals(tag)) {
                        return new FileChooserFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_file_chooser is invalid. Received: " + tag);
                }
                case  32: {
                    if("layout/fragment_file_page_0".equals(tag)) {
                        return new FilePageBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_file_page is invalid. Received: " + tag);
                }
                case  33: {
                    if("layout/fragment_properties_0".equals(tag)) {
                        return new PropertiesBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_properties is invalid. Received: " + tag);
                }
                case  34: {
                    if("layout/popup_file_list_item_0".equals(tag)) {
                        return new PopupFileListItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_file_list_item is invalid. Received: " + tag);
                }
                case  35: {
                    if("layout/popup_text_list_item_0".equals(tag)) {
                        return new EditorItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_text_list_item is invalid. Received: " + tag);
                }
                case  36: {
                    if("layout/popup_window_menu_sort_0".equals(tag)) {
                        return new PopupWindowMenuSortBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for popup_window_menu_sort is invalid. Received: " + tag);
                }
                case  37: {
                    if("layout/search_flags_option_0".equals(tag)) {
                        return new EditorOptionsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for search_flags_option is invalid. Received: " + tag);
                }
                // This is the last index in the table. A layout added to the static block as 39
                // needs its own case after this one, because the switch has no default and an
                // index without a case falls out to return null.
                case  38: {
                    if("layout/tree_node_item_0".equals(tag)) {
                        return new EditorItemBinding2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for tree_node_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached when the layout id is not in the table, or when a positive index has no matching
        // case. Every matching case either returns or throws before this point.
        return null;
    }

    /**
     * Variant for a layout identified by one id but inflated into several root views. It returns
     * null for a null or empty array, then requires the first view to carry a tag when the id is
     * known, and otherwise returns null.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This check comes before the lookup so that views[0] is never read from a null or empty
        // array.
        if(views == null || views.length == 0) {
            return null;
        }
        // Same lookup as in the single-view method: 0 means the id is not in the table.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is inspected; the other elements of the array are not read
            // by this method.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // No branch in this method constructs a binding, so a caller gets null for any input that
        // passes the checks above.
        return null;
    }

    /**
     * Lists further mappers that the data binding framework can consult for layouts outside this
     * table. Each call returns a fresh list.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // The capacity of 1 matches the single mapper added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Adds the mapper from the androidx data binding base adapters library. A new instance is
        // created on every call rather than shared between calls.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
