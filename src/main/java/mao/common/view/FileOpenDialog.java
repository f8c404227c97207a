/*
 * Bottom sheet dialog built like BottomSheetDialog but around a container that also holds a button
 * panel with positive and negative buttons. Each setContentView overload inflates that container,
 * stores the panel and buttons in public fields, and puts the content into the sheet frame driven
 * by a BottomSheetBehavior. The cancelable flag feeds the behavior's hideable setting, the
 * outside-tap handler and the accessibility dismiss action. The nested click listeners pass button
 * clicks to a DialogInterface.OnClickListener with this dialog and the matching button constant.
 */
package mao.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import mao.filebrowser.R;

public final class FileOpenDialog extends AppCompatDialog {
    boolean cancelable = true;
    /**
     * buttonPanel and both buttons are null until a setContentView overload has run, and each
     * later call replaces them.
     */
    public View buttonPanel;
    public Button positiveButton;
    public Button negativeButton;
    private boolean canceledOnTouchOutside = true;
    private boolean windowAttrResolved;
    private BottomSheetBehavior<FrameLayout> behavior;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public final void onStateChanged(View bottomSheet, int newState) {
            // Any other state is ignored; cancel() runs the cancel listener and then dismisses.
            if (newState == 5) {
                FileOpenDialog.this.cancel();
            }

        }

        @Override
        public final void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    /**
     * The title feature must be requested here, before any content view is set.
     */
    public FileOpenDialog(Context context, int theme) {
        super(context, resolveTheme(context, theme));
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // falls back to the theme's bottom sheet dialog style when no theme is given
    private static int resolveTheme(Context context, int theme) {
        if (theme == 0) {
            TypedValue outValue = new TypedValue();
            if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
                theme = outValue.resourceId;
            } else {
                theme = R.style.Theme_Design_Light_BottomSheetDialog;
            }
        }
        return theme;
    }

    @Override
    public final void setContentView(int layoutResId) {
        // A layout id is inflated inside createContainer, once the container exists.
        super.setContentView(this.createContainer(layoutResId, null, null));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(67108864);
                window.addFlags(Integer.MIN_VALUE);
            }

            window.setLayout(-1, -1);
        }

    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(this.createContainer(0, view, null));
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(this.createContainer(0, view, params));
    }

    @Override
    public final void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Repeating the current value does nothing; behavior is null until content has been set,
        // and createContainer then applies the flag itself.
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable;
            BottomSheetBehavior<FrameLayout> behavior = this.behavior;
            if (behavior != null) {
                behavior.setHideable(cancelable);
            }
        }

    }

    /**
     * Any value other than BUTTON_NEGATIVE returns the positive button, so BUTTON_NEUTRAL or an
     * unknown id also gives positiveButton; both are null before content is set.
     */
    public final Button getButton(int whichButton) {
        return whichButton == DialogInterface.BUTTON_POSITIVE
                ? positiveButton :
                whichButton == DialogInterface.BUTTON_NEGATIVE
                ? negativeButton :
                positiveButton;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        BottomSheetBehavior<FrameLayout> behavior = this.behavior;
        if (behavior != null) {
            // Runs each time the dialog is shown, so a sheet that was dragged elsewhere before a
            // dismiss reopens collapsed.
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    @Override
    public final void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Turning outside-cancel on also makes the dialog cancelable, because the outside-tap
        // handler checks cancelable first; marking the attribute resolved keeps the theme from
        // overriding this value.
        if (cancel && !this.cancelable) {
            this.cancelable = true;
        }

        this.canceledOnTouchOutside = cancel;
        this.windowAttrResolved = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createContainer(int layoutResId, View view, ViewGroup.LayoutParams params) {
        // The layout must provide the ids buttonPanel, button1, button2, coordinator,
        // design_bottom_sheet and touch_outside; the buttons are looked up in the whole container
        // and the sheet parts inside the coordinator.
        FrameLayout container = (FrameLayout) View.inflate(this.getContext(), R.layout.bottom_sheet_file_open, null);
        buttonPanel = container.findViewById(R.id.buttonPanel);
        positiveButton = container.findViewById(R.id.button1);
        negativeButton = container.findViewById(R.id.button2);
        CoordinatorLayout coordinator = container.findViewById(R.id.coordinator);
        // An explicit view wins over the layout id; inflating against the coordinator without
        // attaching gives the view layout params from it.
        if (layoutResId != 0 && view == null) {
            view = this.getLayoutInflater().inflate(layoutResId, coordinator, false);
        }

        FrameLayout bottomSheet = coordinator.findViewById(R.id.design_bottom_sheet);
        this.behavior = BottomSheetBehavior.from(bottomSheet);
        BottomSheetBehavior<FrameLayout> behavior = this.behavior;
        behavior.setBottomSheetCallback(this.bottomSheetCallback);
        behavior.setHideable(this.cancelable);
        if (params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }

        coordinator.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (FileOpenDialog.this.cancelable && FileOpenDialog.this.isShowing()) {
                    // The theme attribute is read only on the first qualifying tap and only if
                    // setCanceledOnTouchOutside was never called; it defaults to true.
                    if (!FileOpenDialog.this.windowAttrResolved) {
                        TypedArray array = FileOpenDialog.this.getContext()
                                .obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                        FileOpenDialog.this.canceledOnTouchOutside = array.getBoolean(0, true);
                        array.recycle();
                        FileOpenDialog.this.windowAttrResolved = true;
                    }

                    if (FileOpenDialog.this.canceledOnTouchOutside) {
                        FileOpenDialog.this.cancel();
                    }
                }

            }
        });
        ViewCompat.setAccessibilityDelegate(bottomSheet, new AccessibilityDelegateCompat() {
            @Override
            public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The extra action and the dismissable flag follow cancelable, and
                // performAccessibilityAction cancels only for that same action id under the same
                // check.
                if (FileOpenDialog.this.cancelable) {
                    info.addAction(1048576);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }

            }

            @Override
            public final boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == 1048576 && FileOpenDialog.this.cancelable) {
                    FileOpenDialog.this.cancel();
                    return true;
                } else {
                    return super.performAccessibilityAction(host, action, args);
                }
            }
        });

        // Returning true consumes every touch that reaches the sheet itself, so none pass on to
        // views beneath it.
        bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return container;
    }

    /**
     * Click listener of the positive button: reports BUTTON_POSITIVE of the dialog to the listener.
     */
    public static final class PositiveClickListener implements View.OnClickListener {
        private final FileOpenDialog dialog;
        private final DialogInterface.OnClickListener listener;

        /**
         * Nothing here attaches the listener to a button; the caller does that, and the listener
         * must not be null because onClick calls it without a check.
         */
        public PositiveClickListener(FileOpenDialog dialog, DialogInterface.OnClickListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The clicked view is ignored, and nothing here dismisses the dialog, so closing it is
            // up to the listener.
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * Click listener of the negative button: reports BUTTON_NEGATIVE of the dialog to the listener.
     */
    public static final class NegativeClickListener implements View.OnClickListener {
        private final FileOpenDialog dialog;
        private final DialogInterface.OnClickListener listener;

        /**
         * Same contract as PositiveClickListener, for the negative button.
         */
        public NegativeClickListener(FileOpenDialog dialog, DialogInterface.OnClickListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
