/*
 * Shows one app package's details in a row and hides the row unless the bound job reports a single
 * APK. `setItem` and the property callbacks from the observed `PropertiesJob` only set bits in
 * `dirtyFlags` and request a rebind. `executeBindings` later reads and clears those bits in one
 * step, then refreshes only the views whose mask overlaps them. Bit 0x1 means a new item and 0x10
 * means a full refresh, so both reach every view. Bit 0x2 reaches `detailView`, 0x4 reaches
 * `titleView` and `statusView`, and 0x8 reaches `subtitleView`.
 */
package mao.filebrowser.databinding;

import android.content.pm.PackageInfo;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowser.operations.item.PropertiesJob;

public final class AppInfoBinding extends SearchItemBinding {

    /**
     * Lets `mapBindings` collect five views from the inflated tree into an array. The private
     * constructor then casts them to their slots.
     */
    public AppInfoBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 5,
                        sIncludes, sViewsWithIds));
    }
    private AppInfoBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The array order differs from the parameter order. Slot 2 becomes the title, 4 the
        // subtitle, 1 the detail view, 3 the status view, and 0 the root layout.
        super(bindingComponent, root
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tags that `mapBindings` used to find these views, before `setRootTag` ties
        // this binding to the root.
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.detailView.setTag(null);
        this.statusView.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first `executeBindings` fills every view, even before
        // an item is set.
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs 0x10, which drops the -1 set at the field declaration.
                // Every mask in `executeBindings` includes 0x10, so all views refresh.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means `executeBindings` has work still to do.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setItem(PropertiesJob Item) {
        // Moves the change listener in observable slot 0 to the new item, so later property
        // changes reach `onFieldChange` with `localFieldId` 0.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            // Bit 0x1 is part of every mask, so replacing the item refreshes every view and the
            // row's visibility.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the item, is observed, so callbacks from any other slot are ignored.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeItem(fieldId);
    }
    /**
     * Maps an item property id to the dirty bit for the views it affects. Id 0 marks the whole
     * item, the same as `setItem`. An unknown id returns false and triggers no rebind.
     */
    private boolean onChangeItem(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 78) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Copies and clears the flags under the lock. A change that arrives during this pass then
        // sets a fresh bit for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PropertiesJob item = this.item;
        int itemSingleApkViewVISIBLEViewGONE = 0;
        String itemStatusJavaLangStringInfoPackageName;
        CharSequence itemPackageManagerGetApplicationLabelItemInfoApplicationInfo;
        String itemTargetSdkJavaLangString;
        String itemStatusInfoVersionName;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Visibility follows only item replacement and full refresh (0x11). A lone property
            // change does not recheck `isSingleApk`.
            long visibilityFlags = dirtyFlags & 0x11L;
            if (visibilityFlags != 0) {
                boolean itemSingleApk;
                if (item != null) {
                    itemSingleApk = item.isSingleApk();
                } else {
                    itemSingleApk = false;
                }
                if (visibilityFlags != 0) {
                    dirtyFlags |= itemSingleApk ? 0x40L : 0x20L;
                }
                // The value starts as 0, `View.VISIBLE`, so a single-APK item keeps the row shown.
                // A null item counts as not single APK, so its row is hidden.
                if (!itemSingleApk) {
                    itemSingleApkViewVISIBLEViewGONE = View.GONE;
                }
            }
            // The target SDK version text follows mask 0x19. A null item yields null text, while a
            // null `packageInfo` yields an empty string.
            if (((dirtyFlags & 0x19L) != 0) && item != null) {
                if (item.packageInfo == null) {
                    itemTargetSdkJavaLangString = "";
                } else {
                    itemTargetSdkJavaLangString = String.valueOf(item.packageInfo.applicationInfo.targetSdkVersion);
                }
            } else {
                itemTargetSdkJavaLangString = null;
            }
            // The application label comes from the item's `packageManager` and follows mask 0x13.
            // A null `packageInfo` gives an empty label.
            if (((dirtyFlags & 0x13L) != 0) && item != null) {
                if (item.packageInfo == null) {
                    itemPackageManagerGetApplicationLabelItemInfoApplicationInfo = "";
                } else {
                    itemPackageManagerGetApplicationLabelItemInfoApplicationInfo = item.packageManager.getApplicationLabel(item.packageInfo.applicationInfo);
                }
            } else {
                itemPackageManagerGetApplicationLabelItemInfoApplicationInfo = null;
            }
            // Package name and version name share mask 0x15 and both become null when there is no
            // item or `packageInfo`. For example, if only id 28 fires, the flags are 0x4, so only
            // this block and the title/status write run.
            if ((dirtyFlags & 0x15L) != 0) {
                PackageInfo itemPackageInfo;
                if (item != null) {
                    itemPackageInfo = item.packageInfo;
                } else {
                    itemPackageInfo = null;
                }
                if (itemPackageInfo != null) {
                    itemStatusJavaLangStringInfoPackageName = itemPackageInfo.packageName;
                    itemStatusInfoVersionName = itemPackageInfo.versionName;
                } else {
                    itemStatusJavaLangStringInfoPackageName = null;
                    itemStatusInfoVersionName = null;
                }
            } else {
                itemStatusJavaLangStringInfoPackageName = null;
                itemStatusInfoVersionName = null;
            }
        } else {
            itemStatusInfoVersionName = null;
            itemTargetSdkJavaLangString = null;
            itemStatusJavaLangStringInfoPackageName = null;
            itemPackageManagerGetApplicationLabelItemInfoApplicationInfo = null;
            itemSingleApkViewVISIBLEViewGONE = 0;
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // Applies `GONE` for a non-single-APK or missing item, otherwise `VISIBLE`.
            this.rootLayout.setVisibility(itemSingleApkViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, itemStatusJavaLangStringInfoPackageName);
            TextViewBindingAdapter.setText(this.statusView, itemStatusInfoVersionName);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, itemTargetSdkJavaLangString);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.detailView, itemPackageManagerGetApplicationLabelItemInfoApplicationInfo);
        }
    }

    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout rootLayout;
}
