package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.R;
import mao.filebrowser.operations.rename.RenameTemplate;

public final class FindReplaceBinding extends OperationFormBinding {

    public FindReplaceBinding(androidx.databinding.f bindingComponent,
            View root) {
        this(bindingComponent, root,
                a(bindingComponent, root, 10,
                        sIncludes, sViewsWithIds));
    }
    private FindReplaceBinding(androidx.databinding.f bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root
            , (CheckBox) bindings[3]
            , (FixedMZTextInputEditText) bindings[1]
            , (FixedMZTextInputEditText) bindings[4]
            , (FixedMZTextInputEditText) bindings[2]
            , (GridLayout) bindings[6]
            , (LinearLayout) bindings[7]
            , (TextInputLayout) bindings[5]
            , (TextInputLayout) bindings[9]
            , (TextInputLayout) bindings[8]
            );
        this.showCheckBox.setTag(null);
        this.searchText.setTag(null);
        this.formatText.setTag(null);
        this.replaceText.setTag(null);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        a(root);
        d();
    }
    @Override
    public final void d() {
        synchronized(this) {
                dirtyFlags = 0x20L;
        }
        f();
    }

    @Override
    public final boolean e() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setOperation(RenameTemplate Operation) {
        a(0, Operation);
        this.operation = Operation;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        a(47);
        super.f();
    }

    @Override
    public final boolean a(int localFieldId, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeOperation(fieldId);
    }
    private boolean onChangeOperation(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 68) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void c() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CharSequence operationSearchText = null;
        boolean operationEnabled = false;
        CharSequence operationFormatText = null;
        CharSequence operationReplaceText = null;
        RenameTemplate operation = this.operation;

        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x23L) != 0) {
                    if (operation != null) {
                        operationSearchText = operation.searchText;
                    }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                    if (operation != null) {
                        operationEnabled = operation.enabled;
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                    if (operation != null) {
                        operationFormatText = operation.getFormatText();
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                    if (operation != null) {
                        operationReplaceText = operation.replaceText;
                    }
            }
        }
        if ((dirtyFlags & 0x29L) != 0) {
            androidx.databinding.a.b_2.a(this.showCheckBox, operationEnabled);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            androidx.databinding.a.b_2.a(this.showCheckBox, showCheckBoxandroidCheckedAttrChanged);
            androidx.databinding.a.e.a(this.searchText, searchTextandroidTextAttrChanged);
            androidx.databinding.a.e.a(this.formatText, formatTextandroidTextAttrChanged);
            androidx.databinding.a.e.a(this.replaceText, replaceTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            androidx.databinding.a.e.a(this.searchText, operationSearchText);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            androidx.databinding.a.e.a(this.formatText, operationFormatText);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            androidx.databinding.a.e.a(this.replaceText, operationReplaceText);
        }
    }
    private androidx.databinding.h showCheckBoxandroidCheckedAttrChanged = new androidx.databinding.h() {
        @Override
        public final void a() {
            // Inverse of operation.enabled
            boolean showCheckBoxAndroidCheckedBoolean = FindReplaceBinding.this.showCheckBox.isChecked();
            RenameTemplate operation = FindReplaceBinding.this.operation;
            if (operation != null && showCheckBoxAndroidCheckedBoolean != operation.enabled) {
                operation.enabled = showCheckBoxAndroidCheckedBoolean;
                operation.a(42);
            }
        }
    };
    private androidx.databinding.h searchTextandroidTextAttrChanged = new androidx.databinding.h() {
        @Override
        public final void a() {
            // Inverse of operation.searchText
            String searchTextAndroidTextString = androidx.databinding.a.e.a(FindReplaceBinding.this.searchText);
            RenameTemplate operation = FindReplaceBinding.this.operation;
            if (operation != null && searchTextAndroidTextString != null
                    && !searchTextAndroidTextString.equals(operation.searchText)) {
                operation.searchText = searchTextAndroidTextString;
                operation.a(36);
            }
        }
    };
    private androidx.databinding.h replaceTextandroidTextAttrChanged = new androidx.databinding.h() {
        @Override
        public final void a() {
            // Inverse of operation.replaceText
            String replaceTextAndroidTextString = androidx.databinding.a.e.a(FindReplaceBinding.this.replaceText);
            RenameTemplate operation = FindReplaceBinding.this.operation;
            if (operation != null && replaceTextAndroidTextString != null
                    && !replaceTextAndroidTextString.equals(operation.replaceText)) {
                operation.replaceText = replaceTextAndroidTextString;
                operation.a(68);
            }
        }
    };
    private androidx.databinding.h formatTextandroidTextAttrChanged = new androidx.databinding.h() {
        @Override
        public final void a() {
            // Inverse of operation.formatText
            String formatTextAndroidTextString = androidx.databinding.a.e.a(FindReplaceBinding.this.formatText);
            RenameTemplate operation = FindReplaceBinding.this.operation;
            if (operation != null && formatTextAndroidTextString != null
                    && !formatTextAndroidTextString.equals(operation.formatText)) {
                operation.formatText = formatTextAndroidTextString;
                operation.a(8);
            }
        }
    };

    private final ScrollView scrollRoot;
    private long dirtyFlags = -1;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tl_format, 5);
        sViewsWithIds.put(R.id.gl_format_helper, 6);
        sViewsWithIds.put(R.id.ll_search, 7);
        sViewsWithIds.put(R.id.tl_search, 8);
        sViewsWithIds.put(R.id.tl_replace, 9);
    }

    private static final ViewDataBinding.b_2 sIncludes = null;
}
