/*
 * Editable text view backed by a native Scintilla editor: the constructor creates the editor, and
 * its pointer backs both the ScintillaLayout used to measure and draw and the ScintillaSpannable
 * that serves as the text for the view's whole life. Edits and selection moves come back through a
 * TextChangeWatcher span into handleSpanChange and the ExtractState, which collects changes
 * between beginBatchEdit and endBatchEdit and reports them to the IME at the outermost end. Touch
 * goes first through a gesture detector for margin taps and long presses, then the optional fast
 * scroller, then the movement method. After that, selection and insertion controllers show popup
 * handles and a floating action mode whose items land in performContextAction. Caret scrolling is
 * deferred to a one-shot pre-draw listener, or to onLayout when a layout is pending.
 */
package commons.text;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.jscintilla.Scintilla;
import android.jscintilla.Surface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.ParcelableSpan;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.Scroller;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.resources.ids.AppResources;

import mao.commons.text.method.EditSpanHelper;
import mao.commons.text.method.KeyListener;
import mao.commons.text.method.MovementMethod;
import mao.commons.text.method.TextInputHelper;
import mao.commons.text.method.TextKeyListener;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance owns one native editor, created in the constructor and freed in finalize. Every
 * Scintilla call below passes scintillaPtr or the pointer of the layout built from it.
 * Scroll-to-caret work is queued through the pre-draw listener this class implements, which
 * removes itself after each run.
 */
@RemoteViews.RemoteView
public class TextView extends View implements ViewTreeObserver.OnPreDrawListener {
    static {
        // The native library is loaded once, when the class loads, before any constructor can call
        // newScintilla0 or the other native methods declared near the end of the class.
        System.loadLibrary("editor-jni");
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.measureText("H");
    }
    /**
     * Menu item ids from the app's resources, read once; performContextAction compares clicked
     * item ids against undoId, redoId, cancelSelectionId and showImeId alongside the platform ids.
     */
    private static final int copyUrlId = AppResources.ViewIds.copyUrl;
    private static final int undoId = AppResources.ViewIds.undo;
    private static final int redoId = AppResources.ViewIds.redo;
    private static final int cancelSelectionId = AppResources.ViewIds.cancelselection;
    private static final int showImeId = AppResources.ViewIds.showime;
    private static final int menuId = AppResources.ViewIds.menu;
    private static final float[] tempFloats = new float[2];
    /**
     * One scratch Rect shared by every instance; HandleView.updatePosition fills it and reads it
     * back within the same call, so no value survives between calls.
     */
    private static Rect tempRect = new Rect();

    /**
     * Scratch array for getLocationInWindow, reused by the handle popups when they show, update
     * and track a drag; each use overwrites it, so it is read right after the call that fills it.
     */
    final int[] locationInWindow = new int[2];
    /**
     * Uptime in milliseconds at which the current blink cycle starts. onDraw shows the cursor
     * while (now - blinkStartTime) % 1000 is below 500, and startCursorBlink posts the next tick
     * at blinkStartTime + 500, the moment the cursor first turns off.
     */
    private long blinkStartTime;
    /**
     * True between onStartTemporaryDetach and onFinishTemporaryDetach or the next attach; while it
     * is set, onFocusChanged only forwards to the superclass and leaves caret, selection and IME
     * batch state alone.
     */
    private boolean temporarilyDetached;
    /**
     * Set when the selection end moves while the view is unfocused. On the next focus gain,
     * onFocusChanged re-applies the selection it read at that moment, after moving the caret to
     * the last tap. setText clears it when a movement method initializes the text.
     */
    private boolean restoreSelectionOnFocus = false;
    /**
     * Public flag set by onFocusChanged when focus was not gained by restoring a saved cursor;
     * onTouchEvent clears it on every ACTION_DOWN.
     */
    public boolean textFocusedByTouch = false;

    /**
     * Set by onRestoreInstanceState when the saved state had focus and an in-range selection. The
     * next focus gain keeps that selection instead of moving the caret to the last tap, then
     * clears the flag.
     */
    private boolean restoreCursorOnFocus;
    /**
     * Set on focus gain when a restored selection is non-empty; onPreDraw then starts selection
     * mode once and clears it.
     */
    private boolean showSelectionOnPreDraw = false;
    /**
     * InputType bits sent to the IME in onCreateInputConnection. Zero (TYPE_NULL) makes
     * onCheckIsTextEditor return false, so no input connection is created and the soft keyboard
     * cannot attach.
     */
    private int inputType = 0;
    /**
     * Outcome and query of the most recent find call, kept public for callers that repeat a
     * search.
     */
    public boolean lastSearchFound;
    public String lastSearchText;
    /**
     * The single TextChangeWatcher, created lazily by setText and attached as a span over the
     * whole text; it routes text and span callbacks back into this view.
     */
    private TextChangeWatcher spanWatcher;
    /**
     * Created by the first onCreateInputConnection, so batch depth, change ranges and
     * extracted-text requests are tracked only after an IME has connected; every user checks for
     * null.
     */
    ExtractState extractState;
    /**
     * Fallback for isEditingInBatch when no extractState exists. Because it is a plain boolean, a
     * nested endBatchEdit clears it even while an outer batch is still open.
     */
    private boolean batchEditing;
    /**
     * Optional. When setScroller has set it, scrollToOffset animates moves that come more than 250
     * ms apart, and computeScroll drives the animation.
     */
    private Scroller scroller;
    /**
     * Chooses what startSelectingText does in performContextAction: it toggles selecting mode for
     * a navigation device, and otherwise selects the word under the caret and shows handles.
     */
    private boolean navigationDevice;
    /**
     * Set by cancelLongPress and cleared on ACTION_DOWN; while it is set, the ACTION_UP of the
     * gesture does not ask the IME to show the soft keyboard.
     */
    private boolean cancelledLongPress = false;
    /**
     * Set when a long press was handled, by the gesture listener or by performLongClick. The next
     * ACTION_UP clears it and returns the superclass result early, so the movement method never
     * sees the release of that long press.
     */
    private boolean longPressHandled = false;
    /**
     * When false, onDraw asks the native side to draw the cursor on every frame and
     * startCursorBlink posts no ticks.
     */
    private boolean blinkCursor;

    /**
     * Listeners told of every setText and of the edits reported by the TextChangeWatcher span;
     * null and empty both mean none. Their presence also lets setText copy new content into the
     * buffer when no key listener exists.
     */
    public ArrayList<TextWatcher> textWatchers = null;

    /**
     * Packed Gravity bits. setGravity fills in a missing horizontal or vertical part before
     * storing, and onPreDraw and invalidateAfterEdit read the vertical part to pin content to the
     * bottom.
     */
    private int gravity = 51;
    /**
     * Width limits for onMeasure. Mode 1 counts multiples of the first line's height (the ems
     * setters) and mode 2 counts pixels. maxSize starts unbounded and minSize at 0, so an unset
     * limit changes nothing.
     */
    private int maxSize = Integer.MAX_VALUE;
    private int maxMode = 2;

    private int minSize = 0;
    private int minMode = 2;

    /**
     * Height returned by getDesiredHeight at the last non-EXACTLY measure, or -1 after an EXACTLY
     * one; requestLayoutIfNeeded compares against it for MATCH_PARENT heights.
     */
    private int lastDesiredHeight = -1;
    /**
     * Fold margin width read from the foldWidth attribute, remembered so setFold(true) can restore
     * it after setFold(false) has set the margin to 0.
     */
    private int foldWidth;
    /**
     * Offset that scrollToOffset could not reach because a layout was pending; onLayout scrolls to
     * it and stores -1. It starts at 0, so the first layout scrolls to offset 0.
     */
    int pendingScrollOffset;
    /**
     * Makes showSoftKeyboard request sentence capitalization when it resets the input type.
     */
    private boolean autoCapitalize = false;
    /**
     * When set, the soft keyboard is shown only while the configuration reports the hardware
     * keyboard hidden; showSoftKeyboard, onKeyUp and onTouchEvent all check it.
     */
    private boolean dontUseSoftkeyWithHardkey = false;
    /**
     * Tap counter and the uptime of the last ACTION_UP, used by onTouchEvent to count double taps,
     * and triple taps for a mouse, within the double-tap timeout.
     */
    private int tapCount = 0;
    private long lastTapUpTime = 0L;

    /**
     * Built in the constructor from scintillaPtr and not reassigned in this class, though many
     * methods still test it for null before use.
     */
    ScintillaLayout layout;
    /**
     * Handles caret movement keys and touch. It is null unless a subclass default or
     * setMovementMethod supplies one, and caret scrolling, cursor drawing and selection handles
     * all depend on it being set.
     */
    private MovementMethod movementMethod;
    public CharSequence text;
    /**
     * Created lazily by any IME setter or attribute; null reads as options 0, no label, no extras
     * and no editor action listener.
     */
    ImeOptions imeOptions;
    /**
     * Both controllers are created lazily by their getters, and only while insertionAllowed or
     * selectionAllowed holds; updateNavigationFlags drops them when those flags turn false.
     */
    private InsertionController insertionController;
    private SelectionController selectionController;

    /**
     * The current action mode, or null. Each callback's onDestroyActionMode sets it back to null,
     * which is how stopActionMode and the touch helpers learn that it ended.
     */
    ActionMode actionMode;
    /**
     * Computed by updateNavigationFlags. Caret handles need a visible cursor, and selection
     * handles need a spannable text with a movement method; both also require a window that is not
     * a sub-window.
     */
    private boolean insertionAllowed;
    private boolean selectionAllowed;
    /**
     * Stored for onMeasure, which widens its wanted width to 65536 when the flag is set.
     */
    private boolean horizontallyScrolling;
    private KeyListener keyListener;

    private long lastScrollTime;

    boolean scrollbarDragging;

    /**
     * Resource ids for the cursor drawable and the three handle drawables, read from attributes;
     * each handle drawable is loaded from its id the first time a HandleView of that kind is
     * built.
     */
    int cursorDrawableRes;
    int leftHandleRes;
    int rightHandleRes;
    int cursorHandleRes;

    /**
     * Native editor handle, set to 0 once finalize has freed it. Every Scintilla call in this
     * class passes it, so no method may run after finalization.
     */
    public volatile long scintillaPtr;
    /**
     * Sees each touch first in onTouchEvent; a tap or long press it consumes in a margin ends
     * handling of that event.
     */
    private GestureDetector gestureDetector;

    /**
     * Null unless setFastScrollEnabled(true) was called. Its scrollState is read as: 0 hidden, 2
     * shown after a scroll, 3 while the thumb is dragged, and 4 fading with an alpha taken from
     * its fade runnable.
     */
    private FastScrollHelper fastScroller;

    /**
     * Scratch Rect shared by scrollToOffset and HandleView.isPositionValid; each of them
     * overwrites it fully before use.
     */
    Rect scrollRect;

    /**
     * Loaded lazily by the first HandleView of each kind. ActionModeCallback2 reads them for the
     * handle height. This works because the selection controller builds both selection handles in
     * its field initializers, and the insertion action mode is started from a caret handle's own
     * touch handler.
     */
    Drawable leftHandleDrawable;
    Drawable rightHandleDrawable;
    Drawable cursorHandleDrawable;

    private final int textLayoutMode;

    private boolean showLineNumbers;
    /**
     * Guards the native undo group, so repeated beginUndoGroup calls open a single group and
     * endUndoGroup without a matching begin does nothing.
     */
    private boolean undoGroupOpen;

    /**
     * Shadow extents, stored only when a non-zero shadow color was given; they widen the clip in
     * onDraw and the padding offsets reported to the framework.
     */
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;

    /**
     * Optional client callbacks. The action mode callbacks consult the selection one in selection
     * mode and the insertion one otherwise, which lets the client add items, veto the mode or
     * handle clicks first.
     */
    private ActionMode.Callback customSelectionCallback;
    private ActionMode.Callback customInsertionCallback;
    /**
     * True from startSelectionMode until stopSelectionMode; the Back key checks it to end
     * selection mode instead of leaving the view.
     */
    private boolean selectionActive = false;
    private boolean cursorVisible = true;
    private CursorBlinker cursorBlinker;

    /**
     * preDrawRegistered mirrors whether this view is currently in the observer's pre-draw list;
     * preDrawPending records a registration that detach removed, so that attach can restore it.
     */
    private boolean preDrawRegistered;
    private boolean preDrawPending;

    /**
     * Posted by scheduleActionModeHide after a touch ends. On API 23 and above, hide(0) ends the
     * temporary hide started during a drag, so the floating toolbar reappears.
     */
    private final Runnable hideActionModeRunnable = new Runnable() {
        public void run() {
            if (actionMode != null && Build.VERSION.SDK_INT >= 23) {
                actionMode.hide(0);
            }
        }
    };

    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, AppResources.AttrIds.textViewStyle);
    }

    /**
     * Order matters here. The native editor must exist before the layout and text wrappers built
     * from its pointer, and both must exist before the attribute loop, whose setters call into the
     * native side.
     */
    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Margin hit tests use x relative to the left padding, clamped to the padded width
                // but not shifted by horizontal scroll, while y goes through clampY and includes
                // vertical scroll. With a width of 1000 and paddings of 20, a touch at x 5 becomes
                // 0 and one at x 995 becomes 959.
                float x = Math.min(getWidth() - getTotalPaddingRight() - 1, Math.max(0f, e.getX() - getTotalPaddingLeft()));
                float y = clampY(e.getY());
                // A tap consumed by the margin handler redraws and returns true, so onTouchEvent
                // stops before the fast scroller and the movement method. Otherwise a tap in the
                // selection margin is consumed the same way, and anything else returns false.
                boolean ret = nativeMarginEvent(scintillaPtr, x, y, 0);
                if (ret) {
                    invalidate();
                    return true;
                }
                x = Math.min(getWidth() - getTotalPaddingRight() - 1, Math.max(0f, e.getX() - getTotalPaddingLeft()));
                y = clampY(e.getY());
                ret = nativePointInSelMargin(scintillaPtr, x, y);
                if (ret) {
                    invalidate();
                }
                return ret;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Long press order: the margin handler first; then the selection margin, which
                // selects the whole text; then plain text, which selects the word at the point
                // only when nothing is selected yet.
                float x = Math.min(getWidth() - getTotalPaddingRight() - 1, Math.max(0f, e.getX() - getTotalPaddingLeft()));
                float y = clampY(e.getY());
                boolean ret = nativeMarginEvent(scintillaPtr, x, y, 0);
                if (ret) {
                    invalidate();
                }
                if (!ret) {
                    x = Math.min(getWidth() - getTotalPaddingRight() - 1, Math.max(0f, e.getX() - getTotalPaddingLeft()));
                    y = clampY(e.getY());
                    ret = nativePointInSelMargin(scintillaPtr, x, y);
                    if (ret) {
                        invalidate();
                        if (performContextAction(android.R.id.selectAll)) {
                            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        }
                    } else {
                        // Here the full getOffsetForPoint mapping is used, including horizontal
                        // scroll, unlike the margin tests above.
                        int pos = getOffsetForPoint(e.getX(), e.getY());
                        if (!hasSelection()) {
                            // selectLine spans wordStartPosition to wordEndPosition and returns
                            // false for an empty span, so a press on whitespace between words
                            // starts no selection and gives no haptic feedback.
                            if (selectLine(pos)) {
                                startSelectionMode();
                                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            }
                        }
                    }
                }
                // Set on every path, the margin one included, so the ACTION_UP that ends this
                // press returns early in onTouchEvent.
                longPressHandled = true;
            }
        });

        textLayoutMode = 2;
        // The native editor is created with a drawing Surface for this context; the layout and the
        // text both wrap the same pointer, so they see the same document.
        scintillaPtr = newScintilla0(new Surface(getContext()));
        layout = new ScintillaLayout(scintillaPtr);
        text = new ScintillaSpannable(scintillaPtr);
        // Margins 0 to 2 are configured here. setMarginFoldWidth later resizes margin 2, so
        // setFold and the foldWidth attribute act on that margin.
        Scintilla.setMarginTypeN(scintillaPtr, 0, 0x1);
        Scintilla.setMarginWidthN(scintillaPtr, 1, 0x0);
        Scintilla.setMarginTypeN(scintillaPtr, 2, 0x2);
        Scintilla.setFoldMarginMask(scintillaPtr);
        Scintilla.setFoldMarginSensitive(scintillaPtr);
        Scintilla.setAutomaticFold(scintillaPtr);
        // getDefaultMovementMethod returns null in this class, so a plain instance has no movement
        // method until a subclass overrides it or setMovementMethod is called.
        movementMethod = getDefaultMovementMethod();
        final TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.TextViewStyleable.TextView, defStyle, 0);
        boolean editable = getDefaultEditable();
        // getIndexCount covers only the attributes actually present, so each local below keeps its
        // default when its attribute is absent.
        final int n = a.getIndexCount();
        CharSequence text = "";
        // Fold colors and the symbol scheme are collected in locals and applied once after the
        // loop, because applyStyleScheme needs all four values together.
        int colorScheme = 1;
        float shadowRadius = 0.0f, shadowDx = 0.0f, shadowDy = 0.0f;
        int shadowColor = 0, foldHighlightColor = 0, foldFore = 0, foldBack = 0;
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == AppResources.TextViewStyleable.TextView_editable) {
                editable = a.getBoolean(attr, editable);
            } else if (attr == AppResources.TextViewStyleable.TextView_maxEms) {
                setMaxEms(a.getInt(attr, -1));
            } else if (attr == AppResources.TextViewStyleable.TextView_maxWidth) {
                setMaxWidth(a.getDimensionPixelSize(attr, -1));
            } else if (attr == AppResources.TextViewStyleable.TextView_ems) {
                setEms(a.getInt(attr, -1));
            } else if (attr == AppResources.TextViewStyleable.TextView_width) {
                setWidth(a.getDimensionPixelSize(attr, -1));
            } else if (attr == AppResources.TextViewStyleable.TextView_minEms) {
                setMinEms(a.getInt(attr, -1));
            } else if (attr == AppResources.TextViewStyleable.TextView_minWidth) {
                setMinWidth(a.getDimensionPixelSize(attr, -1));
            } else if (attr == AppResources.TextViewStyleable.TextView_gravity) {
                setGravity(a.getInt(attr, -1));
            } else if (attr == AppResources.TextViewStyleable.TextView_text) {
                text = a.getText(attr);
            } else if (attr == AppResources.TextViewStyleable.TextView_scrollHorizontally) {
                // This attribute can only turn horizontal scrolling on, and cursorVisible below
                // can only turn the cursor off; the field defaults cover the other values.
                if (a.getBoolean(attr, false)) {
                    setHorizontallyScrolling(true);
                }
            } else if (attr == AppResources.TextViewStyleable.TextView_cursorVisible) {
                if (!a.getBoolean(attr, true)) {
                    setCursorVisible(false);
                }
            } else if (attr == AppResources.TextViewStyleable.TextView_blinkCursorEnable) {
                setBlinkCursor(a.getBoolean(attr, true));
            } else if (attr == AppResources.TextViewStyleable.TextView_shadowColor) {
                // The shadow color itself is not stored; after the loop it only decides whether
                // the radius and offsets are kept.
                shadowColor = a.getInt(attr, 0);
            } else if (attr == AppResources.TextViewStyleable.TextView_shadowDx) {
                shadowDx = a.getFloat(attr, 0);
            } else if (attr == AppResources.TextViewStyleable.TextView_shadowDy) {
                shadowDy = a.getFloat(attr, 0);
            } else if (attr == AppResources.TextViewStyleable.TextView_shadowRadius) {
                shadowRadius = a.getFloat(attr, 0.0f);
            } else if (attr == AppResources.TextViewStyleable.TextView_enabled) {
                this.setEnabled(a.getBoolean(attr, isEnabled()));
            } else if (attr == AppResources.TextViewStyleable.TextView_caretStyle) {
                setCaretStyle(a.getInt(attr, 1));
            } else if (attr == AppResources.TextViewStyleable.TextView_caretForeColor) {
                setCaretFore(a.getColor(attr, 0));
            } else if (attr == AppResources.TextViewStyleable.TextView_caretWidth) {
                setCaretWidth(a.getDimensionPixelSize(attr, 2));
            } else if (attr == AppResources.TextViewStyleable.TextView_caretLineVisible) {
                setCaretLineVisible(a.getBoolean(attr, false));
            } else if (attr == AppResources.TextViewStyleable.TextView_caretLineBack) {
                setLineBackColor(a.getColor(attr, 0xffffe3));
            } else if (attr == AppResources.TextViewStyleable.TextView_wrapMode) {
                setWrapMode(a.getInt(attr, 1));
            } else if (attr == AppResources.TextViewStyleable.TextView_lineNumber) {
                setShowLineNumber(a.getBoolean(attr, false));
            } else if (attr == AppResources.TextViewStyleable.TextView_fold) {
                setFold(a.getBoolean(attr, false));
            } else if (attr == AppResources.TextViewStyleable.TextView_foldSymbol) {
                colorScheme = a.getInt(attr, colorScheme);
            } else if (attr == AppResources.TextViewStyleable.TextView_foldFlag) {
                setFoldFlags(a.getInt(attr, 0));
            } else if (attr == AppResources.TextViewStyleable.TextView_foldFore) {
                foldFore = a.getColor(attr, foldFore);
            } else if (attr == AppResources.TextViewStyleable.TextView_foldBack) {
                foldBack = a.getColor(attr, foldBack);
            } else if (attr == AppResources.TextViewStyleable.TextView_foldHighlightColor) {
                foldHighlightColor = a.getColor(attr, foldHighlightColor);
            } else if (attr == AppResources.TextViewStyleable.TextView_foldWidth) {
                // The width is applied at once. setFold reads foldWidth at the moment its own
                // attribute is processed, while this line sets the margin directly, so whichever
                // of the two attributes is read later decides the final margin width.
                foldWidth = a.getDimensionPixelSize(attr, 0);
                setMarginFoldWidth(foldWidth);
            } else if (attr == AppResources.TextViewStyleable.TextView_imeOptions) {
                // Any IME attribute creates the options holder on first use; without a holder,
                // onCreateInputConnection sends IME_NULL options.
                if (imeOptions == null) {
                    imeOptions = new ImeOptions();
                }
                imeOptions.options = a.getInt(attr, imeOptions.options);
            } else if (attr == AppResources.TextViewStyleable.TextView_imeActionLabel) {
                if (imeOptions == null) {
                    imeOptions = new ImeOptions();
                }
                imeOptions.actionLabel = a.getText(attr);
            } else if (attr == AppResources.TextViewStyleable.TextView_imeActionId) {
                if (imeOptions == null) {
                    imeOptions = new ImeOptions();
                }
                imeOptions.actionId = a.getInt(attr, imeOptions.actionId);
            } else if (attr == AppResources.TextViewStyleable.TextView_privateImeOptions) {
                setPrivateImeOptions(a.getString(attr));
            } else if (attr == AppResources.TextViewStyleable.TextView_editorExtras) {
                // A malformed or missing extras resource is logged and construction continues;
                // setInputExtras has already closed its parser.
                try {
                    setInputExtras(a.getResourceId(attr, 0));
                } catch (XmlPullParserException e) {
                    Log.w("TextView", "Failure reading input extras", e);
                } catch (IOException e) {
                    Log.w("TextView", "Failure reading input extras", e);
                }
            } else if (attr == AppResources.TextViewStyleable.TextView_textCursorDrawable) {
                cursorDrawableRes = a.getResourceId(attr, 0);
            } else if (attr == AppResources.TextViewStyleable.TextView_textSelectHandleLeft) {
                leftHandleRes = a.getResourceId(attr, 0);
            } else if (attr == AppResources.TextViewStyleable.TextView_textSelectHandleRight) {
                rightHandleRes = a.getResourceId(attr, 0);
            } else if (attr == AppResources.TextViewStyleable.TextView_textSelectHandle) {
                cursorHandleRes = a.getResourceId(attr, 0);
            }
        }
        // Recycled after the last read; the TypedArray must not be used past this point.
        a.recycle();

        // colorScheme stays 1 when the foldSymbol attribute is absent, and the three fold colors
        // default to 0.
        applyStyleScheme(colorScheme, foldFore, foldBack, foldHighlightColor);

        // An editable view gets the default key listener and a multi-line text input type assigned
        // directly, not through setKeyListener, so no IME restart happens here. Otherwise
        // inputType stays 0 and onCheckIsTextEditor returns false.
        if (editable) {
            keyListener = TextInputHelper.newDefault();
            inputType = InputType.TYPE_CLASS_TEXT;
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            keyListener = null;
        }

        if (shadowColor != 0) {
            this.shadowRadius = shadowRadius;
            this.shadowDx = shadowDx;
            this.shadowDy = shadowDy;
            invalidate();
        }
        // Runs the attribute text, or an empty string, through setText so the watcher and key
        // listener spans are attached to the native text before the view is used.
        setText(text);
        // Unlike updateFocusability, this makes the view focusable and clickable even without a
        // movement method or a key listener.
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
        // At this point the view has no parent and no layout params, so the root-window test in
        // updateNavigationFlags fails and both handle controllers stay disallowed. refreshLayout
        // recomputes the flags during measure, once the view sits in a window.
        updateNavigationFlags();
    }

    @ViewDebug.CapturedViewProperty
    public CharSequence getText() {
        return text;
    }

    /**
     * Casts the text held since construction; throws ClassCastException if it is not Editable.
     */
    public Editable getEditableText() {
        return (Editable) text;
    }

    public final ScintillaLayout getLayout() {
        return layout;
    }

    public final KeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * Installs the listener, recomputes focusability and derives inputType from the listener: a
     * text-class type gets the multi-line flag added, and a null listener gives TYPE_NULL. The IME
     * restart makes the framework call onCreateInputConnection again with the new type.
     */
    public void setKeyListener(KeyListener input) {
        setKeyListenerOnly(input);
        updateFocusability();
        if (input != null) {
            try {
                inputType = keyListener.getInputType();
            } catch (IncompatibleClassChangeError e) {
                inputType = InputType.TYPE_CLASS_TEXT;
            }
            final int type = inputType;
            if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
                inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | type;
            }
        } else {
            inputType = InputType.TYPE_NULL;
        }
        InputMethodManager imm = InputMethodHelper.getInputMethodManager(getContext());
        if (imm != null) {
            imm.restartInput(this);
        }
    }

    /**
     * When the text is not Editable it is run through setText again, which re-attaches the spans,
     * the new listener included, without reassigning the field; an Editable text skips this step.
     */
    private void setKeyListenerOnly(KeyListener input) {
        keyListener = input;
        if (keyListener != null) {
            final CharSequence content = this.text;
            if (!(content instanceof Editable)) {
                setText(content);
            }
        }
    }

    public final MovementMethod getMovementMethod() {
        return movementMethod;
    }

    /**
     * Like setKeyListenerOnly, a non-Spannable text is run through setText again so the movement
     * method can initialize it. Focusability and handle permissions are then recomputed, because
     * both depend on the movement method.
     */
    public final void setMovementMethod(MovementMethod movement) {
        movementMethod = movement;
        if (movementMethod != null) {
            final CharSequence content = this.text;
            if (!(content instanceof Spannable)) {
                setText(content);
            }
        }
        updateFocusability();
        updateNavigationFlags();
    }

    /**
     * The view is focusable and clickable when it has a movement method or a key listener, and
     * neither when it has none.
     */
    private void updateFocusability() {
        if (movementMethod == null && keyListener == null) {
            setFocusable(false);
            setClickable(false);
            setLongClickable(false);
            return;
        }
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
    }

    /**
     * All the compound, extended and total padding getters below resolve to the view's plain
     * padding, so the many call sites that mix them get identical numbers.
     */
    public int getCompoundPaddingTop() {
        return getPaddingTop();
    }

    public int getCompoundPaddingBottom() {
        return getPaddingBottom();
    }

    public int getCompoundPaddingLeft() {
        return getPaddingLeft();
    }

    public int getCompoundPaddingRight() {
        return getPaddingRight();
    }

    public int getExtendedPaddingTop() {
        return getCompoundPaddingTop();
    }

    public int getExtendedPaddingBottom() {
        return getCompoundPaddingBottom();
    }

    public int getTotalPaddingLeft() {
        return getCompoundPaddingLeft();
    }

    public int getTotalPaddingRight() {
        return getCompoundPaddingRight();
    }

    public int getTotalPaddingTop() {
        return getExtendedPaddingTop() + 0;
    }

    public int getTotalPaddingBottom() {
        return getExtendedPaddingBottom() + 0;
    }

    /**
     * Padding moves the clip and the translation used in onDraw, so a redraw follows.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        invalidate();
    }

    /**
     * Skips the native calls and the redraw when the visibility is unchanged; turning it on also
     * calls setCaretLineVisibleAlways.
     */
    public void setCaretLineVisible(boolean visible) {
        if (visible != Scintilla.getCaretLineVisible(scintillaPtr)) {
            if (visible) {
                Scintilla.setCaretLineVisible(scintillaPtr, true);
                Scintilla.setCaretLineVisibleAlways(scintillaPtr);
            } else {
                Scintilla.setCaretLineVisible(scintillaPtr, false);
            }
            invalidate();
        }
    }

    public boolean getCaretLineVisible() {
        return Scintilla.getCaretLineVisible(scintillaPtr);
    }

    /**
     * Compares against the packed ARGB value from getLineBackColor, and sends the alpha separately
     * only when the color is not opaque. For 0x80202020 both the RGB and an alpha of 128 are sent;
     * for an opaque color only the RGB call is made, leaving the alpha held natively as it was.
     */
    public void setLineBackColor(int color) {
        if (getLineBackColor() != color) {
            Scintilla.setCaretLineBack(scintillaPtr, color);
            int alpha = Color.alpha(color);
            if (alpha != 255) {
                Scintilla.setCaretLineBackAlpha(scintillaPtr, alpha);
            }
            invalidate();
        }
    }

    public int getLineBackColor() {
        // Packs the native RGB value with the native alpha shifted into the top byte; the shift
        // binds tighter than the OR. With alpha 128 and RGB 0x202020 the result is 0x80202020.
        return Scintilla.getCaretLineBack(scintillaPtr) | Scintilla.getCaretLineBackAlpha(scintillaPtr) << 24;
    }

    /**
     * Each caret setter below compares with the native value first, and calls the native setter
     * and redraws only when the value differs.
     */
    public void setCaretFore(int color) {
        if (color != Scintilla.getCaretFore(scintillaPtr)) {
            Scintilla.setCaretFore(scintillaPtr, color);
            invalidate();
        }
    }

    public void setCaretWidth(int width) {
        if (width != Scintilla.getCaretWidth(scintillaPtr)) {
            Scintilla.setCaretWidth(scintillaPtr, width);
            invalidate();
        }
    }

    public int getCaretWidth() {
        return Scintilla.getCaretWidth(scintillaPtr);
    }

    public void setCaretStyle(int style) {
        if (style != Scintilla.getCaretStyle(scintillaPtr)) {
            Scintilla.setCaretStyle(scintillaPtr, style);
            invalidate();
        }
    }

    public int getCaretStyle() {
        return Scintilla.getCaretStyle(scintillaPtr);
    }

    /**
     * Resets horizontal scroll before switching modes; with wrapping on, getMaxScrollRight reports
     * just the view width.
     */
    public void setWrapMode(int mode) {
        if (mode != Scintilla.getWrapMode(scintillaPtr)) {
            setScrollX(0);
            Scintilla.setWrapMode(scintillaPtr, mode);
            invalidate();
        }
    }

    public int getWrapMode() {
        return Scintilla.getWrapMode(scintillaPtr);
    }

    /**
     * The flag is kept so later updateLineNumbers calls recompute the line-number margin with the
     * same setting.
     */
    public void setShowLineNumber(boolean showLineNumbers) {
        this.showLineNumbers = showLineNumbers;
        updateLineNumbers();
    }

    /**
     * Defines one marker: its symbol, its foreground, its background and the background used when
     * it is selected.
     */
    private void defineMarker(int marker, int symbol, int fore, int back, int highlight) {
        Scintilla.markerDefine(scintillaPtr, marker, symbol);
        Scintilla.markerSetFore(scintillaPtr, marker, fore);
        Scintilla.markerSetBack(scintillaPtr, marker, back);
        Scintilla.markerSetBackSelected(scintillaPtr, marker, highlight);
    }

    /**
     * Schemes 0 and 1 pass fore and back in order and turn marker highlighting off; they differ
     * only in the symbols of markers 31 and 30. Schemes 2 and 3 swap fore and back and turn
     * highlighting on. Each of these schemes defines markers 25 to 31, and any other value returns
     * without changing a marker.
     */
    public final void applyStyleScheme(int scheme, int fore, int back, int highlight) {
        if (scheme != 0) {
            if (scheme != 1) {
                if (scheme != 2) {
                    if (scheme == 3) {
                        defineMarker(31, 14, back, fore, highlight);
                        defineMarker(30, 12, back, fore, highlight);
                        defineMarker(29, 9, back, fore, highlight);
                        defineMarker(28, 10, back, fore, highlight);
                        defineMarker(25, 13, back, fore, highlight);
                        defineMarker(26, 15, back, fore, highlight);
                        defineMarker(27, 11, back, fore, highlight);
                        Scintilla.markerEnableHighlight(scintillaPtr, true);
                    }
                    return;
                }
                defineMarker(31, 20, back, fore, highlight);
                defineMarker(30, 18, back, fore, highlight);
                defineMarker(29, 9, back, fore, highlight);
                defineMarker(28, 16, back, fore, highlight);
                defineMarker(25, 19, back, fore, highlight);
                defineMarker(26, 21, back, fore, highlight);
                defineMarker(27, 17, back, fore, highlight);
                Scintilla.markerEnableHighlight(scintillaPtr, true);
                return;
            }
            defineMarker(31, 7, fore, back, highlight);
            defineMarker(30, 8, fore, back, highlight);
            defineMarker(29, 5, fore, back, highlight);
            defineMarker(28, 5, fore, back, highlight);
            defineMarker(25, 5, fore, back, highlight);
            defineMarker(26, 5, fore, back, highlight);
            defineMarker(27, 5, fore, back, highlight);
            Scintilla.markerEnableHighlight(scintillaPtr, false);
            return;
        }
        defineMarker(31, 6, fore, back, highlight);
        defineMarker(30, 2, fore, back, highlight);
        defineMarker(29, 5, fore, back, highlight);
        defineMarker(28, 5, fore, back, highlight);
        defineMarker(25, 5, fore, back, highlight);
        defineMarker(26, 5, fore, back, highlight);
        defineMarker(27, 5, fore, back, highlight);
        Scintilla.markerEnableHighlight(scintillaPtr, false);
    }

    /**
     * Turning folding on restores the remembered foldWidth, which is 0 unless the foldWidth
     * attribute set it; turning it off sets margin 2 to 0.
     */
    public void setFold(boolean fold) {
        if (fold) {
            setMarginFoldWidth(foldWidth);
            return;
        }
        setMarginFoldWidth(0);
    }

    public void setFoldFlags(int flags) {
        Scintilla.setFoldFlags(scintillaPtr, flags);
        invalidate();
    }

    /**
     * Margin 2 is the last margin the constructor configures; the width is in pixels, as read from
     * the foldWidth dimension.
     */
    public void setMarginFoldWidth(int width) {
        Scintilla.setMarginWidthN(scintillaPtr, 2, width);
        invalidate();
    }

    public int getMarginFoldWidth() {
        return Scintilla.getFoldMarginWidth(scintillaPtr);
    }

    /**
     * A missing horizontal part defaults to LEFT and a missing vertical part to TOP, so
     * Gravity.BOTTOM becomes BOTTOM|LEFT. Any change redraws, but only a horizontal change calls
     * refreshLayout(true), which queues a pre-draw pass.
     */
    @SuppressLint("RtlHardcoded")
    public void setGravity(int gravity) {
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        boolean newLayout = false;
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK)) {
            newLayout = true;
        }
        if (gravity != this.gravity) {
            invalidate();
        }
        this.gravity = gravity;
        if (layout != null && newLayout) {
            refreshLayout(true);
        }
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Only stores the flag and, once a layout exists, asks for a new measure and a redraw.
     */
    public void setHorizontallyScrolling(boolean whether) {
        horizontallyScrolling = whether;
        if (layout != null) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Each of these setters stores a size and its mode for onMeasure. The ems variants use mode 1,
     * multiples of the first line's height, and the pixel variants use mode 2; setEms and setWidth
     * set both bounds at once.
     */
    public void setMinEms(int minems) {
        minSize = minems;
        minMode = 1;
        requestLayout();
        invalidate();
    }

    public void setMinWidth(int minpixels) {
        minSize = minpixels;
        minMode = 2;
        requestLayout();
        invalidate();
    }

    public void setMaxEms(int maxems) {
        maxSize = maxems;
        maxMode = 1;
        requestLayout();
        invalidate();
    }

    public void setMaxWidth(int maxpixels) {
        maxSize = maxpixels;
        maxMode = 2;
        requestLayout();
        invalidate();
    }

    public void setEms(int ems) {
        minSize = ems;
        maxSize = ems;
        minMode = 1;
        maxMode = 1;
        requestLayout();
        invalidate();
    }

    public void setWidth(int pixels) {
        minSize = pixels;
        maxSize = pixels;
        minMode = 2;
        maxMode = 2;
        requestLayout();
        invalidate();
    }

    /**
     * Saves selection, focus and editability only when the text has a selection start or end of 0
     * or more. Otherwise the superclass state is returned unchanged, and restore does nothing
     * extra.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        final CharSequence content = this.text;
        int start;
        int end;
        boolean save;
        if (content != null) {
            start = SelectionUtils.getSelectionStart(content);
            end = SelectionUtils.getSelectionEnd(this.text);
            save = start >= 0 || end >= 0;
        } else {
            save = false;
            start = 0;
            end = 0;
        }
        if (save) {
            SavedState ss = new SavedState(superState);
            ss.start = start;
            ss.end = end;
            // hadFocus needs both ends to be valid, so a half-missing selection is never restored
            // as a focused one.
            if (isFocused() && start >= 0 && end >= 0) {
                ss.hadFocus = true;
            }
            // Any non-zero input type counts as editable; restore passes this flag to
            // showSoftKeyboard.
            ss.wasEditable = inputType != 0;
            return ss;
        }
        return superState;
    }

    /**
     * A saved selection is applied only if both ends fit the current text, which may be shorter
     * than when it was saved; out-of-range positions are logged and dropped.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (ss.start >= 0 && ss.end >= 0) {
            final CharSequence content = this.text;
            if (content instanceof Spannable) {
                int len = content.length();
                if (ss.start <= len && ss.end <= len) {
                    SelectionUtils.setSelection((Spannable) this.text, ss.start, ss.end);
                    if (ss.hadFocus) {
                        restoreCursorOnFocus = true;
                    }
                } else {
                    Log.e("TextView", "Saved cursor position " + ss.start + "/" + ss.end
                            + " out of range for text " + this.text);
                }
            }
        }
        // Runs for every SavedState. True resets the input type to multi-line text and shows the
        // keyboard; false sets TYPE_NULL and hides it, so a view saved as non-editable is restored
        // as non-editable.
        showSoftKeyboard(ss.wasEditable);
    }

    /**
     * The text field is never reassigned here: the view keeps the native text from construction,
     * and new content reaches it through replace when a key listener or a watcher is present.
     * Passing the held text itself skips the replace and only re-attaches spans, refreshes layout
     * and notifies watchers.
     */
    public final void setText(CharSequence text) {
        if (text == null) {
            text = "";
        }
        // Watchers are told about the whole range: start 0, the old length and the new length.
        // Replacing abc with hello reports (0, 3, 5) both before and after the change.
        int length = this.text.length();
        notifyBeforeTextChanged(this.text, 0, length, text.length());
        final ArrayList<TextWatcher> watchers = this.textWatchers;
        final boolean hasWatchers = watchers != null && watchers.size() != 0;
        // The comparison is by reference, so setText(getText()) never replaces content or restarts
        // the IME.
        if (this.text != text && (keyListener != null || hasWatchers)) {
            final CharSequence content = this.text;
            ((Editable) content).replace(0, content.length(), text);
            // From here on the local refers to the live buffer, so spans are attached to it and
            // not to the caller's sequence. The IME restart makes the IME drop its view of the old
            // content.
            text = this.text;
            InputMethodManager imm = InputMethodHelper.getInputMethodManager(getContext());
            if (imm != null) {
                imm.restartInput(this);
            }
        }
        final int textLength = text.length();
        if (text instanceof Spannable) {
            final Spannable sp = (Spannable) text;
            // Old watcher spans are removed before the shared one is added, so repeated setText
            // calls never stack watchers. INCLUSIVE_INCLUSIVE makes the span grow with insertions
            // at either end, and priority 100 puts it ahead of lower-priority span watchers.
            final TextChangeWatcher[] oldWatchers = sp.getSpans(0, sp.length(), TextChangeWatcher.class);
            for (TextChangeWatcher oldWatcher : oldWatchers) {
                sp.removeSpan(oldWatcher);
            }
            if (spanWatcher == null) {
                spanWatcher = new TextChangeWatcher();
            }
            sp.setSpan(spanWatcher, 0, textLength,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spanned.SPAN_PRIORITY_SHIFT));
            // The key listener is attached as a span over the whole text as well, with default
            // priority.
            if (keyListener != null) {
                sp.setSpan(keyListener, 0, textLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // A movement method initializes each text it is given, and any pending selection
            // restore on focus is dropped.
            if (movementMethod != null) {
                movementMethod.initialize(sp);
                restoreSelectionOnFocus = false;
            }
        }
        // With no layout params yet, nothing is requested here and the first measure handles it. A
        // wrap_content width with differing min and max bounds, or a view with no content width,
        // needs a full layout.
        if (layout != null) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && (maxMode != minMode || maxSize != minSize)
                        || getRight() - getLeft() - getCompoundPaddingLeft() - getCompoundPaddingRight() <= 0) {
                    requestLayout();
                    invalidate();
                } else {
                    // Otherwise a fixed height only needs a redraw, and a wrap or match height
                    // needs a new layout only when the layout height changed across refreshLayout.
                    int oldHeight = layout.getHeight();
                    refreshLayout(false);
                    if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT
                            && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        invalidate();
                    } else if (layout.getHeight() == oldHeight) {
                        invalidate();
                    } else {
                        requestLayout();
                        invalidate();
                    }
                }
            }
        }
        // afterTextChanged is sent only when the text is Editable; the navigation flags are
        // recomputed last because they depend on the text and the movement method.
        notifyTextChanged(text, 0, length, textLength);
        if (text instanceof Editable) {
            notifyAfterTextChanged((Editable) text);
        }
        updateNavigationFlags();
    }

    /**
     * Keeps the selection across a content change, clamping each end to the new length: a
     * selection of 8..12 over a new text of length 10 becomes 8..10. The argument must not be
     * null, because its length is read before setText runs.
     */
    public final void setTextKeepState(CharSequence text) {
        int start = SelectionUtils.getSelectionStart(this.text);
        int end = SelectionUtils.getSelectionEnd(this.text);
        int len = text.length();
        setText(text);
        if (start >= 0 || end >= 0) {
            final CharSequence content = this.text;
            if (content != null) {
                SelectionUtils.setSelection((Spannable) content, Math.max(0, Math.min(start, len)),
                        Math.max(0, Math.min(end, len)));
            }
        }
    }

    public final void setText(int resid) {
        setText(getContext().getResources().getText(resid));
    }

    /**
     * Text-class types get a TextKeyListener with auto-correct taken from its flag. Capitalization
     * is picked in the order characters, words, sentences, none, so CAP_WORDS|CAP_SENTENCES gives
     * WORDS; other classes get the default listener. The raw type is stored first and
     * setKeyListenerOnly derives no type, so the requested type is what the IME receives.
     */
    public void setInputType(int type) {
        final TextKeyListener input;
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            boolean autotext = (type & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0;
            TextKeyListener.Capitalize cap;
            if ((type & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
                cap = TextKeyListener.Capitalize.CHARACTERS;
            } else if ((type & InputType.TYPE_TEXT_FLAG_CAP_WORDS) != 0) {
                cap = TextKeyListener.Capitalize.WORDS;
            } else if ((type & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0) {
                cap = TextKeyListener.Capitalize.SENTENCES;
            } else {
                cap = TextKeyListener.Capitalize.NONE;
            }
            input = TextInputHelper.newTextKeyListener(autotext, cap);
        } else {
            input = TextInputHelper.newDefault();
        }
        setRawInputType(type);
        setKeyListenerOnly(input);
        InputMethodManager imm = InputMethodHelper.getInputMethodManager(getContext());
        if (imm != null) {
            imm.restartInput(this);
        }
    }

    /**
     * Stores the type only; unlike setInputType, it neither changes the key listener nor restarts
     * the IME.
     */
    public void setRawInputType(int type) {
        inputType = type;
    }

    public int getInputType() {
        return inputType;
    }

    /**
     * Replaces just the options bits; the label, action id, extras and listener of an existing
     * holder are kept.
     */
    public void setImeOptions(int imeOptions) {
        if (this.imeOptions == null) {
            this.imeOptions = new ImeOptions();
        }
        this.imeOptions.options = imeOptions;
    }

    /**
     * The IME getters return 0 or null while no holder exists.
     */
    public int getImeOptions() {
        final ImeOptions ime = this.imeOptions;
        if (ime != null) {
            return ime.options;
        }
        return 0;
    }

    public CharSequence getImeActionLabel() {
        final ImeOptions ime = this.imeOptions;
        if (ime != null) {
            return ime.actionLabel;
        }
        return null;
    }

    public int getImeActionId() {
        final ImeOptions ime = this.imeOptions;
        if (ime != null) {
            return ime.actionId;
        }
        return 0;
    }

    /**
     * The listener is asked on Enter key down in doKeyDown, and again on the matching key up in
     * onKeyUp.
     */
    public void setOnEditorActionListener(EditorActionListener listener) {
        if (imeOptions == null) {
            imeOptions = new ImeOptions();
        }
        imeOptions.editorActionListener = listener;
    }

    public void setPrivateImeOptions(String type) {
        if (imeOptions == null) {
            imeOptions = new ImeOptions();
        }
        imeOptions.privateImeOptions = type;
    }

    public String getPrivateImeOptions() {
        final ImeOptions ime = this.imeOptions;
        if (ime != null) {
            return ime.privateImeOptions;
        }
        return null;
    }

    /**
     * Replaces any earlier extras with a fresh Bundle filled from the XML resource. The parser is
     * closed even when parsing throws, and the exception then reaches the caller.
     */
    public void setInputExtras(int xmlResId) throws IOException, XmlPullParserException {
        XmlResourceParser parser = getResources().getXml(xmlResId);
        try {
            if (imeOptions == null) {
                imeOptions = new ImeOptions();
            }
            imeOptions.extras = new Bundle();
            getResources().parseBundleExtras(parser, imeOptions.extras);
        } finally {
            parser.close();
        }
    }

    /**
     * Used by the cursor blinker and by span changes to force a redraw; nothing else is
     * recomputed.
     */
    final void refreshSpans() {
        SelectionUtils.getSelectionEnd(text);
        invalidate();
    }

    /**
     * The flag keeps this view from being added to the observer twice; onPreDraw removes it again
     * and clears the flag.
     */
    private void registerPreDraw() {
        if (!preDrawRegistered) {
            getViewTreeObserver().addOnPreDrawListener(this);
            preDrawRegistered = true;
        }
    }

    /**
     * One-shot pass run before the next frame. With a movement method it scrolls the caret into
     * view. Without one it pins content to the top, or to the bottom for bottom gravity: content
     * 1200 high in 800 of space scrolls to y 400, otherwise to 0, with x reset to 0.
     */
    @Override
    public boolean onPreDraw() {
        if (layout == null) {
            refreshLayout(false);
        }

        if (movementMethod != null) {
            int curs = SelectionUtils.getCaretPosition(text);
            if (curs >= 0) {
                scrollToOffset(curs);
            }
        } else {
            final int vspace = (getBottom() - getTop()
                    - getExtendedPaddingTop() - getExtendedPaddingBottom());
            final int vspaceText = layout.getHeight();
            int offset;
            if (vspaceText >= vspace && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                offset = vspaceText - vspace;
            } else {
                offset = 0;
            }
            if (getScrollX() != 0 || offset != getScrollY()) {
                scrollTo(0, offset);
            }
        }

        // A restored selection requested by onFocusChanged is shown here once, then the request is
        // cleared.
        if (showSelectionOnPreDraw) {
            startSelectionMode();
            showSelectionOnPreDraw = false;
        }

        // Returning true lets the frame draw; the listener removes itself, so the pass runs again
        // only after the next registerPreDraw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        preDrawRegistered = false;
        preDrawPending = false;
        return true;
    }

    /**
     * A pre-draw registration dropped by detach is restored; preDrawRegistered is still true from
     * before, so the flag stays accurate. Touch-mode listeners removed on detach are re-added for
     * controllers that already exist.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        temporarilyDetached = false;
        if (preDrawPending) {
            getViewTreeObserver().addOnPreDrawListener(this);
            preDrawPending = false;
        }
        ViewTreeObserver observer = getViewTreeObserver();
        if (insertionController != null) {
            observer.addOnTouchModeChangeListener(insertionController);
        }
        if (selectionController != null) {
            observer.addOnTouchModeChangeListener(selectionController);
        }
    }

    public boolean performLongClick(float x, float y) {
        return super.performLongClick(x, y);
    }

    /**
     * Undoes onAttachedToWindow. The pre-draw listener is removed but remembered as pending, and
     * the touch-mode listeners go. Blinking pauses, and the insertion handle's pending auto-hide
     * is cancelled before both handle popups are hidden.
     */
    protected void onDetachedFromWindow() {
        if (preDrawRegistered) {
            getViewTreeObserver().removeOnPreDrawListener(this);
            preDrawPending = true;
        }

        final ViewTreeObserver observer = getViewTreeObserver();
        if (insertionController != null) {
            observer.removeOnTouchModeChangeListener(insertionController);
        }
        if (selectionController != null) {
            observer.removeOnTouchModeChangeListener(selectionController);
        }

        if (cursorBlinker != null) {
            cursorBlinker.pauseBlink();
        }

        final InsertionController insertionController = this.insertionController;
        if (insertionController != null)
            insertionController.handle.cancelHide();
        hideControllers();

        super.onDetachedFromWindow();
    }

    /**
     * With a shadow radius, the framework asks for the padding offsets below, letting drawing
     * extend past the padding by the shadow's extent. For shadowDx 2 and radius 3, the left offset
     * is -1 and the right offset is 5.
     */
    protected boolean isPaddingOffsetRequired() {
        return shadowRadius != 0;
    }

    protected int getLeftPaddingOffset() {
        return getCompoundPaddingLeft() - getPaddingLeft() +
                (int) Math.min(0, shadowDx - shadowRadius);
    }

    protected int getTopPaddingOffset() {
        return (int) Math.min(0, shadowDy - shadowRadius);
    }

    protected int getBottomPaddingOffset() {
        return (int) Math.max(0, shadowDy + shadowRadius);
    }

    protected int getRightPaddingOffset() {
        return -(getCompoundPaddingRight() - getPaddingRight()) +
                (int) Math.max(0, shadowDx + shadowRadius);
    }

    /**
     * The drawable's bounds are offset by the current scroll before invalidating, so only the
     * drawable's area is redrawn.
     */
    public void invalidateDrawable(Drawable drawable) {
        if (verifyDrawable(drawable)) {
            final Rect dirty = drawable.getBounds();
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            invalidate(dirty.left + scrollX, dirty.top + scrollY,
                    dirty.right + scrollX, dirty.bottom + scrollY);
        }
    }

    /**
     * Draws the native editor inside a clip equal to the padded box shifted by scroll, widened for
     * a shadow. For a 480 by 800 view with padding 10 and scroll y 300, the clip spans x 10 to 470
     * and y 310 to 1090; the canvas is then moved by the padding.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int compoundPaddingLeft = getCompoundPaddingLeft();
        final int compoundPaddingTop = getCompoundPaddingTop();
        final int compoundPaddingRight = getCompoundPaddingRight();
        final int compoundPaddingBottom = getCompoundPaddingBottom();
        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        final int right = getRight();
        final int left = getLeft();
        final int bottom = getBottom();
        final int top = getTop();

        if (layout == null) {
            refreshLayout(false);
        }

        canvas.save();

        int extendedPaddingTop = getExtendedPaddingTop();
        int extendedPaddingBottom = getExtendedPaddingBottom();

        float clipLeft = compoundPaddingLeft + scrollX;
        float clipTop = extendedPaddingTop + scrollY;
        float clipRight = right - left - compoundPaddingRight + scrollX;
        float clipBottom = bottom - top - extendedPaddingBottom + scrollY;

        if (shadowRadius != 0) {
            clipLeft += Math.min(0, shadowDx - shadowRadius);
            clipRight += Math.max(0, shadowDx + shadowRadius);

            clipTop += Math.min(0, shadowDy - shadowRadius);
            clipBottom += Math.max(0, shadowDy + shadowRadius);
        }
        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);

        canvas.translate(compoundPaddingLeft, extendedPaddingTop);

        // With blinking off, the cursor flag is true before any check. Otherwise, when the view is
        // focused and has a movement method, the cursor shows only while visible, enabled,
        // collapsed and in the on half of each 1000 ms cycle. A cycle started at 10000 is off at
        // 10700 (700 % 1000) and on at 11200 (200).
        boolean drawCursor = !blinkCursor;
        if (movementMethod != null && isFocused()) {
            final int cursorOffsetVertical = SelectionUtils.getSelectionStart(text);
            drawCursor |= cursorVisible
                    && cursorOffsetVertical >= 0
                    && isEnabled()
                    && (cursorOffsetVertical == SelectionUtils.getSelectionEnd(text)
                    && (SystemClock.uptimeMillis() - blinkStartTime) % (2 * 500) < 500
                    || !blinkCursor);
        }
        // The native draw receives the scrolled clip bounds and the cursor flag; the canvas is
        // restored before the handles and the scroller are drawn in view coordinates.
        ScintillaLayout.nativeDraw(layout.pointer, canvas, clipLeft, clipTop, clipRight, clipBottom, drawCursor);
        canvas.restore();

        // Handles are repositioned on every frame, so they follow scrolling and edits.
        final InsertionController insertionController = this.insertionController;
        if (insertionController != null && insertionController.handle.popup.isShowing()) {
            insertionController.showAtCursor();
        }

        final SelectionController selectionController = this.selectionController;
        if (selectionController != null && selectionController.active) {
            selectionController.updatePositions();
        }

        // In fade state 4, both drawables get twice the fader alpha once it is below 104, and
        // slide in by alpha/208 of their width. At alpha 52 they get alpha 104, and a 40-pixel
        // thumb shows its last 10 pixels.
        final FastScrollHelper fastScroller = this.fastScroller;
        if (fastScroller != null && fastScroller.scrollState != 0) {
            final int scrollYOffset = fastScroller.textView.getScrollY();
            final int scrollYThumb = fastScroller.scrollY + scrollYOffset;
            final int offsetX = fastScroller.textView.getWidth();
            final FastScrollHelper.FadeRunnable fader = fastScroller.fadeRunnable;
            final int scrollX2 = fastScroller.textView.getScrollX();
            int alpha = -1;
            if (fastScroller.scrollState == 4) {
                alpha = fader.getAlpha();
                if (alpha < 104) {
                    fastScroller.thumbDrawable.setAlpha(2 * alpha);
                    fastScroller.trackDrawable.setAlpha(2 * alpha);
                }
                int left2 = offsetX
                        - fastScroller.thumbWidth
                        * alpha / 208;
                fastScroller.thumbDrawable.setBounds(
                        left2, 0, offsetX, fastScroller.thumbHeight);
                left2 = offsetX
                        - fastScroller.trackWidth
                        * alpha / 208;
                fastScroller.trackDrawable.setBounds(
                        left2, 0, offsetX, fastScroller.textView.getHeight());
                fastScroller.needsThumbUpdate = true;
            }
            // Translating by the scroll keeps the track fixed on screen, and the thumb at its own
            // offset, while the content scrolls underneath.
            canvas.translate(scrollX2, scrollYOffset);
            fastScroller.trackDrawable.draw(canvas);
            canvas.translate(-scrollX2, -scrollYOffset);
            canvas.translate(scrollX2, scrollYThumb);
            fastScroller.thumbDrawable.draw(canvas);
            canvas.translate(-scrollX2, -scrollYThumb);
            // The end of the fade hides the scroller. Any other alpha, including -1 outside the
            // fade, invalidates the thumb area so the next frame redraws it.
            if (alpha == 0) {
                fastScroller.setScrollState(0);
            } else {
                fastScroller.textView.invalidate(
                        offsetX - fastScroller.thumbWidth, scrollYThumb,
                        offsetX, scrollYThumb + fastScroller.thumbHeight);
            }
        }
    }


    /**
     * Reports a one-pixel-wide rectangle at the selection end, from its line's top to its bottom,
     * shifted by the padding; without a selection, the superclass rectangle is used.
     */
    public void getFocusedRect(Rect r) {
        if (layout == null) {
            super.getFocusedRect(r);
            return;
        }

        int selEnd = SelectionUtils.getSelectionEnd(text);
        if (selEnd < 0) {
            super.getFocusedRect(r);
            return;
        }
        r.top = layout.getOffsetTop(selEnd);
        r.bottom = layout.getOffsetBottom(selEnd);
        r.left = layout.getPrimaryHorizontal(selEnd);
        r.right = r.left + 1;

        int paddingLeft = getCompoundPaddingLeft();
        int paddingTop = getExtendedPaddingTop();
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP) {
            paddingTop += 0;
        }

        r.offset(paddingLeft, paddingTop);
    }

    /**
     * Zero without a layout; otherwise the native line count.
     */
    public int getLineCount() {
        return layout != null ? Scintilla.getLineCount(layout.pointer) : 0;
    }

    /**
     * Top padding plus the bottom of the line that holds offset 0.
     */
    public int getBaseline() {
        if (layout == null) {
            return super.getBaseline();
        }

        return getExtendedPaddingTop() + 0
                + layout.getOffsetBottom(0);
    }

    /**
     * doKeyDown returns 0 for an unhandled key, which goes to the superclass; -1, 1 and 2 all
     * consume the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int which = doKeyDown(keyCode, event, null);
        if (which == 0) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Replays a multiple-key event as a synthesized down, then the rest as down and up pairs.
     * Result 1 sends the first up and repeats the listener; result 2 repeats the movement method.
     * For repeatCount 4 the counter drops to 3 and the loop runs at 2 and 1, so the key listener
     * sees three downs in all.
     */
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        KeyEvent down2 = KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN);
        int down = doKeyDown(keyCode, down2, event);
        if (down == 0) {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        } else if (down == -1) {
            return true;
        }

        repeatCount--;

        KeyEvent up2 = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
        if (down == 1) {
            keyListener.onKeyUp(this, (Editable) text, keyCode, up2);
            while (--repeatCount > 0) {
                keyListener.onKeyDown(this, (Editable) text, keyCode, down2);
                keyListener.onKeyUp(this, (Editable) text, keyCode, up2);
            }
        } else if (down == 2) {
            while (--repeatCount > 0) {
                movementMethod.onKeyDown(this, (Spannable) text, keyCode, down2);
            }
        }

        return true;
    }

    /**
     * True only with a key listener and a text-class input whose variation is email address or
     * email subject; callers use it to decide how Enter and the center key are handled.
     */
    private boolean isMultilineInput() {
        if (keyListener == null) {
            return false;
        }

        int klass = inputType & InputType.TYPE_MASK_CLASS;
        if (klass == InputType.TYPE_CLASS_TEXT) {
            int variation = inputType & InputType.TYPE_MASK_VARIATION;
            if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT) {
                return true;
            }
        }

        return false;
    }

    /**
     * Result codes: 0 unhandled, -1 consumed with no repeat, 1 handled by the key listener's down,
     * 2 handled by the movement method's down. A disabled view handles nothing.
     */
    private int doKeyDown(int keyCode, KeyEvent event, KeyEvent otherEvent) {
        if (!isEnabled()) {
            return 0;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Alt+Enter skips the editor-action checks and goes straight to the listeners.
                if ((event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                    break;
                }

                // A listener that consumes Enter is remembered through enterDown, so onKeyUp calls
                // it again for the matching release.
                if (imeOptions != null && imeOptions.editorActionListener != null
                        && imeOptions.editorActionListener.onEditorAction()) {
                    imeOptions.enterDown = true;
                    return -1;
                }

                // Enter marked as an editor action is consumed on down; onKeyUp then moves focus
                // or hides the IME.
                if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
                    return -1;
                }

                if (isMultilineInput()) {
                    return -1;
                }

                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (isMultilineInput()) {
                    return 0;
                }
                break;

            // Back ends selection mode first; only a second Back leaves the view.
            case KeyEvent.KEYCODE_BACK:
                if (selectionActive) {
                    stopSelectionMode();
                    return -1;
                }
                break;
        }

        // Key-listener calls are wrapped in a batch, so the many span and text changes they cause
        // reach the IME as one update. With a multiple event, onKeyOther is tried first; a
        // supported call that returns false skips the plain down.
        if (keyListener != null) {
            boolean doDown = true;
            if (otherEvent != null) {
                boolean handled = false;
                boolean supported = true;
                try {
                    beginBatchEdit();
                    handled = keyListener.onKeyOther(this, (Editable) text, otherEvent);
                } catch (AbstractMethodError e) {
                    // listener does not implement onKeyOther; fall back to plain key down
                    supported = false;
                } catch (Throwable e) {
                    // Any other throwable closes the batch before propagating, keeping batchDepth
                    // balanced; the AbstractMethodError case falls through to the endBatchEdit
                    // below.
                    endBatchEdit();
                    throw e;
                }
                endBatchEdit();
                if (supported) {
                    if (handled) {
                        return -1;
                    }
                    doDown = false;
                }
            }
            if (doDown) {
                beginBatchEdit();
                boolean handled = keyListener.onKeyDown(this, (Editable) text, keyCode, event);
                endBatchEdit();
                if (handled)
                    return 1;
            }
        }

        // The movement method gets the key only after the key listener declined it, and only when
        // a layout exists.
        if (movementMethod != null && layout != null) {
            boolean doDown = true;
            if (otherEvent != null) {
                if (movementMethod.onKeyOther(this, (Spannable) text, otherEvent)) {
                    return -1;
                }
                doDown = false;
            }
            if (doDown) {
                if (movementMethod.onKeyDown(this, (Spannable) text, keyCode, event)) {
                    return 2;
                }
            }
        }

        return 0;
    }

    /**
     * DPAD center on an editable view asks the IME to show the keyboard, subject to the hardware
     * keyboard rule, and the key is never consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (movementMethod != null
                    && text instanceof Editable
                    && layout != null
                    && onCheckIsTextEditor()) {
                if (!dontUseSoftkeyWithHardkey
                        || getResources().getConfiguration().hardKeyboardHidden ==
                        Configuration.HARDKEYBOARDHIDDEN_YES) {
                    InputMethodManager imm
                            = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(this, 0);
                }
            }
            return false;
        }

        // Enter release: a listener that consumed the press is asked again. Then an editor-action
        // Enter, or one in an input matched by isMultilineInput, moves focus down. A found view
        // that refuses focus throws, and with no next view an editor action hides the IME.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (imeOptions != null && imeOptions.editorActionListener != null) {
                if (imeOptions.enterDown) {
                    imeOptions.enterDown = false;
                    if (imeOptions.editorActionListener.onEditorAction()) {
                        return true;
                    }
                }
            }

            if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0 || isMultilineInput()) {
                View v = focusSearch(View.FOCUS_DOWN);
                if (v != null) {
                    if (!v.requestFocus(View.FOCUS_DOWN)) {
                        throw new IllegalStateException(
                                "focus search returned a view " +
                                        "that wasn't able to take focus!");
                    }
                    return true;
                }
                if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
                    InputMethodManager imm = InputMethodHelper.getInputMethodManager(getContext());
                    if (imm != null)
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                return false;
            }
        }

        // Remaining keys go to the key listener; after that, direction keys are consumed on behalf
        // of the movement method without calling it again.
        if (keyListener != null) {
            if (keyListener.onKeyUp(this, (Editable) text, keyCode, event)) {
                return true;
            }
        }

        if (movementMethod != null) {
            if (layout != null) {
                if (movementMethod.isDirectionKey(keyCode)) {
                    return true;
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Any non-zero input type makes this view a text editor.
     */
    public boolean onCheckIsTextEditor() {
        return inputType != InputType.TYPE_NULL;
    }

    /**
     * Creates the extract state on the first connection and fills EditorInfo from the input type
     * and the IME holder. IME_FLAG_NO_ENTER_ACTION is always added, so the IME keeps its Enter key
     * instead of replacing it with the action. Only Editable text gets a connection; anything else
     * returns null.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        if (onCheckIsTextEditor()) {
            if (extractState == null) {
                extractState = new ExtractState();
            }
            outAttrs.inputType = inputType;
            if (imeOptions != null) {
                outAttrs.imeOptions = imeOptions.options;
                outAttrs.privateImeOptions = imeOptions.privateImeOptions;
                outAttrs.actionLabel = imeOptions.actionLabel;
                outAttrs.actionId = imeOptions.actionId;
                outAttrs.extras = imeOptions.extras;
            } else {
                outAttrs.imeOptions = EditorInfo.IME_NULL;
            }
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;

            outAttrs.hintText = null;
            if (text instanceof Editable) {
                InputConnection ic = new EditableInputConnection(this);
                outAttrs.initialSelStart = SelectionUtils.getSelectionStart(text);
                outAttrs.initialSelEnd = SelectionUtils.getSelectionEnd(text);
                outAttrs.initialCapsMode = ic.getCursorCapsMode(inputType);
                return ic;
            }
        }

        return null;
    }

    /**
     * Reports only offsets and flags: the text field is empty, the partial offsets are -1 and
     * startOffset is 0, so the IME receives the selection without the content. Returns false only
     * when the text is null.
     */
    final boolean fillExtractedText(ExtractedText outText) {
        final CharSequence content = text;
        if (content != null) {
            outText.partialStartOffset = -1;
            outText.partialEndOffset = -1;
            outText.text = "";
            outText.flags = 0;
            // FLAG_SELECTING mirrors TextInputHelper.getSelectingState returning non-zero.
            // setExtractedText reads the same flag back to start or stop selecting.
            if (TextInputHelper.getSelectingState(content) != 0) {
                outText.flags |= ExtractedText.FLAG_SELECTING;
            }
            outText.startOffset = 0;
            outText.selectionStart = SelectionUtils.getSelectionStart(text);
            outText.selectionEnd = SelectionUtils.getSelectionEnd(text);
            return true;
        }
        return false;
    }

    /**
     * Pushes an update only when text or input spans changed and the IME asked for extracted text.
     * Both change flags are cleared before the request and the IME are checked.
     */
    private boolean flushExtractedText() {
        final ExtractState state = extractState;
        if (state != null) {
            final boolean textChanged = state.textChanged;
            if (textChanged || state.inputChanged) {
                state.textChanged = false;
                state.inputChanged = false;
                final ExtractedTextRequest request = state.request;
                if (request != null) {
                    InputMethodManager imm = InputMethodHelper.getInputMethodManager(getContext());
                    if (imm != null) {
                        // When only input spans changed and no range was tracked, changeStart is
                        // set to -2 before the fill.
                        if (state.changeStart < 0 && !textChanged) {
                            state.changeStart = -2;
                        }
                        if (fillExtractedText(state.extracted)) {
                            imm.updateExtractedText(this, request.token, state.extracted);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends the selection only outside batches, and only while the IME is active for this view.
     * After text or input changes, it first tries a full extracted-text push and sends the plain
     * selection only if that push did not happen. Non-spannable text reports a candidate range of
     * -1 to -1.
     */
    private void updateImeSelection() {
        final ExtractState state = extractState;
        if (state != null && state.batchDepth == 0) {
            InputMethodManager imm = InputMethodHelper.getInputMethodManager(getContext());
            if (imm != null && imm.isActive(this)
                    && (state.textChanged || state.inputChanged ? !flushExtractedText() : true)) {
                final int start = SelectionUtils.getSelectionStart(text);
                final int end = SelectionUtils.getSelectionEnd(text);
                final int candStart, candEnd;
                if (text instanceof Spannable) {
                    final Spannable sp = (Spannable) text;
                    candStart = EditableInputConnection.selectionStartOf(sp);
                    candEnd = EditableInputConnection.selectionEndOf(sp);
                } else {
                    candStart = -1;
                    candEnd = -1;
                }

                imm.updateSelection(this, start, end, candStart, candEnd);
            }
        }
    }

    /**
     * Removes every ParcelableSpan overlapping the range, walking the snapshot array from its end.
     */
    private static void removeParcelableSpans(Spannable spannable, int start, int end) {
        final Object[] spans = spannable.getSpans(start, end, ParcelableSpan.class);
        int i = spans.length;
        while (i > 0) {
            i--;
            spannable.removeSpan(spans[i]);
        }
    }

    /**
     * Applies text edited in the IME's extract view. A negative partialStartOffset replaces
     * everything; otherwise the partial range is clamped to the current length. Parcelable spans
     * in the replaced range are removed first, so none of them survives on the inserted text.
     */
    public void setExtractedText(ExtractedText text) {
        final Editable content = getEditableText();
        if (text.text != null) {
            if (content == null) {
                setText(text.text);
            } else {
                if (text.partialStartOffset < 0) {
                    removeParcelableSpans(content, 0, content.length());
                    content.replace(0, content.length(), text.text);
                } else {
                    final int N = content.length();
                    int start = text.partialStartOffset;
                    if (start > N) {
                        start = N;
                    }
                    int end = text.partialEndOffset;
                    if (end > N) {
                        end = N;
                    }

                    removeParcelableSpans(content, start, end);
                    content.replace(start, end, text.text);
                }
            }
        }

        // The selection is clamped to [0, length] after the edit: with length 20, a start of -3
        // and an end of 25 become 0 and 20.
        final Spannable sp = (Spannable) getText();
        final int N = sp.length();
        int start = text.selectionStart;
        if (start < 0) {
            start = 0;
        } else if (start > N) {
            start = N;
        }
        int end = text.selectionEnd;
        if (end < 0) {
            end = 0;
        } else if (end > N) {
            end = N;
        }
        SelectionUtils.setSelection(sp, start, end);

        if ((text.flags & ExtractedText.FLAG_SELECTING) != 0) {
            TextInputHelper.startSelecting(sp);
        } else {
            TextInputHelper.stopSelecting(sp);
        }
    }

    /**
     * The request is kept only once an IME connection has created the extract state; handles are
     * hidden either way.
     */
    public void setExtracting(ExtractedTextRequest req) {
        if (extractState != null) {
            extractState.request = req;
        }
        hideControllers();
    }

    /**
     * Counts nesting in extractState. The outermost begin resets the refresh flag and the delta,
     * and sets the change range to the whole text when an unflushed change exists, or to -1
     * otherwise.
     */
    public final void beginBatchEdit() {
        batchEditing = true;
        final ExtractState state = extractState;
        if (state != null) {
            state.batchDepth++;
            if (state.batchDepth == 1) {
                state.needsRefresh = false;
                state.deltaLength = 0;
                if (state.textChanged) {
                    state.changeStart = 0;
                    state.changeEnd = text.length();
                } else {
                    state.changeStart = -1;
                    state.changeEnd = -1;
                    state.textChanged = false;
                }
            }
        }
    }

    /**
     * Only the end call that brings the depth back to 0 processes the batch.
     */
    public final void endBatchEdit() {
        batchEditing = false;
        final ExtractState state = extractState;
        if (state != null) {
            state.batchDepth--;
            if (state.batchDepth == 0) {
                handleExtractState(state);
            }
        }
    }

    /**
     * Processes a finished batch. Text or input changes redraw and push extracted text, span-only
     * changes redraw, and the selection is sent to the IME. With an action mode open, the caret
     * controller is shown when the selection is collapsed, selecting mode is off and
     * getSpanState(text, 1) is not 1; otherwise the selection controller is shown, unless it is
     * already active.
     */
    private void handleExtractState(ExtractState state) {
        if (state.textChanged || state.inputChanged) {
            invalidateAfterEdit();
            flushExtractedText();
        } else if (state.needsRefresh) {
            refreshSpans();
        }
        updateImeSelection();
        if (actionMode != null) {
            final boolean isNotAutoCap =
                    EditSpanHelper.getSpanState(text, 1) != 1 && TextInputHelper.getSelectingState(text) == 0;
            final CursorController controller;
            if (!hasSelection()
                    && isNotAutoCap) {
                controller = getInsertionController();
            } else {
                controller = getSelectionController();
            }
            if (controller != null && !controller.isActive()) {
                controller.show();
            }
        }
    }

    /**
     * After an edit: redraw, queue a caret scroll when there is a caret or bottom gravity, restart
     * the blink cycle so the cursor is on while typing, then request a layout if the size may
     * change.
     */
    final void invalidateAfterEdit() {
        invalidate();

        final int curs = SelectionUtils.getSelectionStart(text);
        final boolean cursorChanged = curs >= 0 || (gravity & Gravity.VERTICAL_GRAVITY_MASK) ==
                Gravity.BOTTOM;
        if (cursorChanged) {
            registerPreDraw();
        }

        if (curs >= 0 && isFocused()) {
            blinkStartTime = SystemClock.uptimeMillis();
            startCursorBlink();
        }

        requestLayoutIfNeeded();
    }

    /**
     * Rebuilds nothing itself: a changed layout only queues a pre-draw pass, and the handle
     * permissions are recomputed on every call.
     */
    private void refreshLayout(boolean changed) {
        if (changed) {
            registerPreDraw();
        }
        updateNavigationFlags();
    }

    /**
     * Frees the native editor once; zeroing the pointer keeps a second run from freeing it again.
     */
    protected void finalize() throws Throwable {
        try {
            if (scintillaPtr != 0) {
                freeScintilla0(scintillaPtr);
                scintillaPtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    public final long getScintilla() {
        return scintillaPtr;
    }

    /**
     * For non-EXACTLY specs, the width starts at the paddings, is capped by the max bound, raised
     * by the min bound and the suggested minimum, then limited by AT_MOST. Paddings of 16+16 with
     * a 200-pixel minimum under AT_MOST 150 measure 150; a max of 10 ems with 40-pixel lines caps
     * the width at 400.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getCompoundPaddingLeft() + getCompoundPaddingRight() + 0;
            if (maxMode == 1) {
                width = Math.min(width, maxSize * layout.getLineHeight(0));
            } else {
                width = Math.min(width, maxSize);
            }
            if (minMode == 1) {
                width = Math.max(width, minSize * layout.getLineHeight(0));
            } else {
                width = Math.max(width, minSize);
            }
            width = Math.max(width, getSuggestedMinimumWidth());

            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(widthSize, width);
            }
        }

        int want = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int unpaddedWidth = want;

        // want only feeds the check below: refreshLayout(false) runs unless want equals 2000, the
        // same figure computeHorizontalScrollRange reports.
        if (horizontallyScrolling) want = 65536;

        if (layout == null) {
            refreshLayout(false);
        } else if (2000 != want) {
            refreshLayout(false);
        }

        // getDesiredHeight returns 0 here, so a non-EXACTLY height measures as 0 before any
        // AT_MOST cap, and lastDesiredHeight records that value.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
            lastDesiredHeight = -1;
        } else {
            height = lastDesiredHeight = getDesiredHeight();

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        int want2 = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        int unpaddedHeight = want2;

        // A caret scroll is queued when there is a movement method or the content exceeds the
        // padded size; otherwise scrolling resets to the origin.
        if (movementMethod != null
                || (2000 > unpaddedWidth
                || layout.getHeight() > unpaddedHeight)) {
            registerPreDraw();
        } else {
            scrollTo(0, 0);
        }

        setMeasuredDimension(width, height);
    }

    private int getDesiredHeight() {
        return 0;
    }

    /**
     * Asks for a layout when the height may change or when the width wraps its content. The layout
     * params are read without a null check, so the view must already have them. A wrap_content
     * height is compared with the current height, and a MATCH_PARENT one with lastDesiredHeight.
     */
    private void requestLayoutIfNeeded() {
        boolean needsLayout = false;
        if (layout != null) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            boolean widthChanged = false;
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                invalidate();
                widthChanged = true;
            }
            final boolean heightUnchanged;
            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)
                heightUnchanged = getDesiredHeight() == getHeight();
            else
                heightUnchanged = lp.height != ViewGroup.LayoutParams.MATCH_PARENT
                        || lastDesiredHeight < 0
                        || getDesiredHeight() == lastDesiredHeight;
            needsLayout = heightUnchanged ? widthChanged : true;
        }
        if (needsLayout) {
            requestLayout();
        }
    }

    /**
     * Consumes a scroll that scrollToOffset deferred, clamped to the current text length.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int offset = pendingScrollOffset;
        if (offset >= 0) {
            pendingScrollOffset = -1;
            scrollToOffset(Math.min(offset, text.length()));
        }
    }

    /**
     * Scrolls so the caret at offset stays a slack away from each edge; the slack is half the
     * caret line's height, capped at a quarter of the view. With 40-pixel lines in 800 pixels of
     * space, a caret line from 1000 to 1040 at scroll 0 scrolls to 260, leaving 20 pixels below
     * it. While a layout is pending, it remembers the offset and returns false.
     */
    private boolean scrollToOffset(int offset) {
        if (isLayoutRequested()) {
            pendingScrollOffset = offset;
            return false;
        }

        final int scrollx = getScrollX();
        final int scrolly = getScrollY();
        final ScintillaLayout layout = this.layout;
        final int curs = layout.getLineForOffset(offset);
        final int left = layout.getPrimaryHorizontal(offset);
        final int top = layout.getOffsetTop(offset);
        final int bottom = layout.getLineHeight(curs) + top;
        // Left bound: the current scroll, but no further right than 30 pixels left of the caret
        // past the margins, and never below 0. It is later raised to the computed scroll when that
        // is larger.
        int minscrollx = Math.max(0, Math.min(scrollx,
                left - ScintillaLayout.totalMarginsWidth0(layout.pointer) - 30));
        final int lineWidth = (int) Math.ceil(layout.getLineWidth(curs));

        final int vspace = layout.getHeight();
        final int hspace = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final int vspace2 = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();

        final int half = (bottom - top) / 2;
        int vslack = vspace2 / 4;
        if (half <= vslack) vslack = half;
        int hslack = hspace / 4;
        if (half <= hslack) hslack = half;

        int newScrollY;
        if (top - scrolly < vslack) {
            newScrollY = top - vslack;
        } else {
            newScrollY = scrolly;
        }
        if (bottom - newScrollY > vspace2 - vslack) {
            newScrollY = bottom - (vspace2 - vslack);
        }
        // The vertical scroll is kept from passing the content's end, and then from going below 0.
        if (vspace - newScrollY < vspace2)
            newScrollY = vspace - vspace2;
        boolean changed = false;
        if (0 - newScrollY > 0)
            newScrollY = 0;

        // The same slack rule applies horizontally, then the result is limited by the line width.
        // With 400 pixels of space, a caret at x 600 and scroll 0 give 220, and since the left
        // bound is 0, 220 is used.
        int newScrollX;
        if (left - scrollx < hslack) {
            newScrollX = left - hslack;
        } else {
            newScrollX = scrollx;
        }
        if (left - newScrollX > hspace - hslack) {
            newScrollX = left - (hspace - hslack);
        }
        if (lineWidth - newScrollX < hspace)
            newScrollX = lineWidth - hspace;

        if (minscrollx - newScrollX <= 0)
            minscrollx = newScrollX;

        // Without a scroller the move is immediate. With one, a move more than 250 ms after the
        // previous scroll is animated; quicker ones abort any running animation and jump, so a
        // burst of caret moves does not queue animations.
        if (minscrollx != scrollx || newScrollY != scrolly) {
            if (scroller == null) {
                scrollTo(minscrollx, newScrollY);
            } else {
                long duration = AnimationUtils.currentAnimationTimeMillis() - lastScrollTime;
                int dx = minscrollx - scrollx;
                int dy = newScrollY - scrolly;
                if (duration > 250) {
                    scroller.startScroll(scrollx, scrolly, dx, dy);
                    awakenScrollBars(scroller.getDuration());
                    invalidate();
                } else {
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    scrollBy(dx, dy);
                }
                lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
            }
            changed = true;
        }

        // While the view is focused, ancestors are asked to bring a 4-pixel-wide box around the
        // caret on screen, widened to the padding at the first and last line.
        if (isFocused()) {
            if (scrollRect == null) {
                scrollRect = new Rect();
            }
            scrollRect.set(left - 2, top, left + 2, bottom);
            adjustRectForLine(scrollRect, curs);
            scrollRect.offset(scrollx, scrolly);

            if (requestRectangleOnScreen(scrollRect)) {
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Advances the scroller's animation one frame at a time.
     */
    public void computeScroll() {
        if (scroller != null) {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
        }
    }

    /**
     * The first line's box reaches up through the top padding and the last line's box down through
     * the bottom padding, so requestRectangleOnScreen reveals the padding too.
     */
    private void adjustRectForLine(Rect rect, int curs) {
        offsetRectByPadding(rect);

        if (curs == 0) {
            rect.top -= getExtendedPaddingTop();
        }
        if (curs == Scintilla.getLineCount(layout.pointer) - 1) {
            rect.bottom += getExtendedPaddingBottom();
        }
    }

    /**
     * Turns content coordinates into view coordinates: add the padding, subtract the scroll.
     */
    private void offsetRectByPadding(Rect rect) {
        final int hoffset = getHorizontalOffset();
        rect.left += hoffset;
        rect.right += hoffset;
        final int voffset = getVerticalOffset();
        rect.top += voffset;
        rect.bottom += voffset;
    }

    final int getHorizontalOffset() {
        return getCompoundPaddingLeft() - getScrollX();
    }

    final int getVerticalOffset() {
        int voffset = getExtendedPaddingTop() - getScrollY();
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP) {
            voffset += 0;
        }
        return voffset;
    }

    /**
     * True only for a valid, non-empty range; 5..5 and -1..-1 are both false.
     */
    public final boolean hasSelection() {
        final int selectionStart = SelectionUtils.getSelectionStart(text);
        final int selectionEnd = SelectionUtils.getSelectionEnd(text);
        return selectionStart >= 0 &&
                selectionStart != selectionEnd;
    }

    /**
     * Hiding the cursor cancels the pending blink tick. Handle permissions are recomputed because
     * the caret controller requires a visible cursor.
     */
    public void setCursorVisible(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
        invalidate();
        if (cursorVisible) {
            startCursorBlink();
        } else {
            if (cursorBlinker != null) {
                cursorBlinker.removeCallbacks(cursorBlinker);
            }
        }

        updateNavigationFlags();
    }

    /**
     * Each notifier walks textWatchers by index, with the size read once before the loop.
     */
    private void notifyBeforeTextChanged(CharSequence text, int start, int before, int now) {
        if (textWatchers != null) {
            int n = textWatchers.size();
            for (int i = 0; i < n; i++) {
                textWatchers.get(i).beforeTextChanged(text, start, before, now);
            }
        }
    }

    final void notifyTextChanged(CharSequence text, int start, int before, int now) {
        if (textWatchers != null) {
            final int n = textWatchers.size();
            for (int i = 0; i < n; i++) {
                textWatchers.get(i).onTextChanged(text, start, before, now);
            }
        }
    }

    final void notifyAfterTextChanged(Editable text) {
        if (textWatchers != null) {
            final int n = textWatchers.size();
            for (int i = 0; i < n; i++) {
                textWatchers.get(i).afterTextChanged(text);
            }
        }
    }

    /**
     * Central span hook. A move of the selection-end marker redraws, queues a caret scroll,
     * restarts blinking and updates the IME; if the view is unfocused, it also arms
     * restoreSelectionOnFocus. Edit spans flag input changes and redraw now or at the end of the
     * batch. Parcelable spans seen during an extract request lower changeStart inside a batch, or
     * mark the text changed outside one.
     */
    final void handleSpanChange(Spanned buf, Object what, int oldStart, int newStart, int oldEnd, int newEnd) {
        boolean selChanged = false;

        if (what == SelectionUtils.selectionEnd) {
            if (!isFocused()) {
                restoreSelectionOnFocus = true;
            }
            // oldStart or newStart is -1 for added and removed spans, so a valid value on either
            // side triggers the redraw.
            if (oldStart >= 0 || newStart >= 0) {
                invalidate();
                registerPreDraw();
                if (isFocused()) {
                    blinkStartTime = SystemClock.uptimeMillis();
                    startCursorBlink();
                }
            }
            selChanged = true;
        }

        if (selChanged) {
            updateImeSelection();
        }
        final ExtractState state = extractState;

        if (EditSpanHelper.isEditSpan(what)) {
            if (state != null && EditSpanHelper.isInputSpan(what)) {
                state.inputChanged = true;
            }

            // Redraws only when a caret exists; inside a batch the redraw is deferred through
            // needsRefresh to handleExtractState.
            if (SelectionUtils.getSelectionStart(buf) >= 0) {
                if (state != null && state.batchDepth != 0) {
                    state.needsRefresh = true;
                } else {
                    refreshSpans();
                }
            }
        }

        if (what instanceof ParcelableSpan && state != null && state.request != null) {
            if (state.batchDepth != 0) {
                // changeStart is lowered to the smallest of the span's valid old and new
                // positions.
                if (oldStart >= 0) {
                    if (state.changeStart > oldStart) state.changeStart = oldStart;
                    if (state.changeStart > oldEnd) state.changeStart = oldEnd;
                }
                if (newStart >= 0) {
                    if (state.changeStart > newStart) state.changeStart = newStart;
                    if (state.changeStart > newEnd) {
                        state.changeStart = newEnd;
                    }
                }
            } else {
                state.textChanged = true;
            }
        }
    }

    /**
     * Blink timer on the looper of the thread that creates it. The weak reference keeps pending
     * posts from holding on to the view. Each tick redraws and reposts itself 500 ms later while
     * the view is focused with a collapsed caret. Because onDraw works out visibility from the
     * time, a tick only needs to trigger a redraw, and the chain stops until startCursorBlink
     * posts again.
     */
    static final class CursorBlinker extends Handler implements Runnable {
        boolean paused;
        private final WeakReference<TextView> viewRef;

        CursorBlinker(TextView v) {
            viewRef = new WeakReference<TextView>(v);
        }

        public void run() {
            // A paused blinker ignores ticks until onWindowFocusChanged clears the flag.
            if (paused) {
                return;
            }
            removeCallbacks(this);

            TextView v = viewRef.get();
            if (v != null && v.isFocused()) {
                int curs = SelectionUtils.getSelectionStart(v.text);
                if (curs == SelectionUtils.getSelectionEnd(v.text) && curs >= 0) {
                    if (v.layout != null) {
                        v.refreshSpans();
                    }
                    postAtTime(this, SystemClock.uptimeMillis() + 500);
                }
            }
        }


        /**
         * Removes any queued tick and blocks future ones; calling it twice has no further effect.
         */
        final void pauseBlink() {
            if (!paused) {
                removeCallbacks(this);
                paused = true;
            }
        }
    }

    /**
     * Restarts the tick chain at blinkStartTime + 500, when onDraw first hides the cursor. This
     * needs a visible cursor, Editable text, an enabled view and blinking turned on; otherwise any
     * queued tick is removed.
     */
    private void startCursorBlink() {
        if (cursorVisible && text instanceof Editable && isEnabled() &&
                blinkCursor) {
            if (cursorBlinker == null) {
                cursorBlinker = new CursorBlinker(this);
            }

            cursorBlinker.removeCallbacks(cursorBlinker);
            cursorBlinker.postAtTime(cursorBlinker, blinkStartTime + 500);
        } else {
            if (cursorBlinker != null) {
                cursorBlinker.removeCallbacks(cursorBlinker);
            }
        }
    }

    public void onStartTemporaryDetach() {
        temporarilyDetached = true;
    }

    public void onFinishTemporaryDetach() {
        temporarilyDetached = false;
    }

    /**
     * Any open IME batch is closed by forcing the depth to 0 and processing it. On gain, the caret
     * moves to the last tap position unless a saved cursor with valid ends is being restored, and
     * a selection seen while unfocused is re-applied. On loss, the handles hide, selection mode
     * ends and the tap position resets.
     */
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (temporarilyDetached) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            return;
        }

        blinkStartTime = SystemClock.uptimeMillis();
        if (extractState != null && extractState.batchDepth != 0) {
            extractState.batchDepth = 0;
            handleExtractState(extractState);
        }

        if (focused) {
            final int selectionStart = SelectionUtils.getSelectionStart(text);
            final int selectionEnd = SelectionUtils.getSelectionEnd(text);

            // Computed from the restored selection before the caret is moved.
            showSelectionOnPreDraw = restoreCursorOnFocus && hasSelection();
            if (!restoreCursorOnFocus || selectionStart < 0 || selectionEnd < 0) {
                final int lastTap = getLastTapPosition();
                if (lastTap >= 0) {
                    SelectionUtils.setCaret((Spannable) text, lastTap);
                }

                if (restoreSelectionOnFocus && selectionStart >= 0 && selectionEnd >= 0) {
                    SelectionUtils.setSelection((Spannable) text, selectionStart, selectionEnd);
                }
                textFocusedByTouch = true;
            }
            restoreCursorOnFocus = false;
            restoreSelectionOnFocus = false;
            if (text instanceof Spannable) {
                final Spannable sp = (Spannable) text;
                EditSpanHelper.initSpans(sp);
            }

            startCursorBlink();

        } else {
            hideInsertionHandle();
            stopSelectionMode();
            if (selectionController != null) {
                selectionController.resetTapPosition();
            }
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * The tap position is the selection controller's minOffset, recorded at ACTION_DOWN. It is
     * clamped to the text length with an error log, and -1 means there is none.
     */
    private int getLastTapPosition() {
        if (selectionController != null) {
            int lastTapPosition = selectionController.minOffset;
            if (lastTapPosition >= 0) {
                if (lastTapPosition > text.length()) {
                    Log.e("TextView", "Invalid tap focus position ("
                            + lastTapPosition + " vs " + text.length() + ")");
                    lastTapPosition = text.length();
                }
                return lastTapPosition;
            }
        }

        return -1;
    }

    /**
     * On gain, a paused blinker resumes with a fresh cycle when the view is focused; no blinker is
     * created here. On loss, blinking pauses, a pending Enter press is forgotten so its release
     * cannot fire the editor action, and the handles hide.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            if (cursorBlinker != null) {
                cursorBlinker.paused = false;
                if (isFocused()) {
                    blinkStartTime = SystemClock.uptimeMillis();
                    startCursorBlink();
                }
            }
        } else {
            if (cursorBlinker != null) {
                cursorBlinker.pauseBlink();
            }
            if (imeOptions != null) imeOptions.enterDown = false;

            hideControllers();
        }
    }

    /**
     * A window that is no longer visible drops both handle popups.
     */
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) {
            hideControllers();
        }
    }

    /**
     * Touch order: tap counting, action-mode hiding, tap offsets for the selection controller, the
     * gesture detector, the fast scroller, the superclass, then the movement method and handle
     * updates. The stages from the gesture detector onward can end handling early.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        final int actionMasked1 = event.getAction() & MotionEvent.ACTION_MASK;
        final int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            final boolean isMouse = event.isFromSource(InputDevice.SOURCE_MOUSE);
            // Taps count up within the double-tap timeout: two touch taps 200 ms apart with a 300
            // ms timeout make 2. A third tap counts as 3 only from a mouse; a touch resets the
            // count to 1.
            if (tapCount == 1 || (tapCount == 2 && isMouse)) {
                final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
                final long doubleTapInterval = SystemClock.uptimeMillis() - lastTapUpTime;
                if (doubleTapInterval <= doubleTapTimeout) {
                    tapCount = (tapCount == 1) ? 2 : 3;
                } else {
                    tapCount = 1;
                }
            } else {
                tapCount = 1;
            }
        }

        if (actionMasked == MotionEvent.ACTION_UP) {
            lastTapUpTime = SystemClock.uptimeMillis();
        }

        updateActionModeOnTouch(event);

        // Touching creates the caret controller if it is allowed, which registers it for
        // touch-mode changes.
        if (insertionAllowed) {
            getInsertionController();
        }
        if (selectionAllowed) {
            final SelectionController controller = getSelectionController();

            // ACTION_DOWN records the offset under the finger as both minOffset and maxOffset;
            // with distinct multitouch, pointer changes widen that range across all pointers.
            // minOffset later becomes the caret on focus gain.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    int curX = (int) event.getX();
                    int curY = (int) event.getY();
                    controller.minOffset = controller.maxOffset = getOffsetForPoint((float) curX, (float) curY);

                    long duration = SystemClock.uptimeMillis() - controller.lastTapUpTime;
                    if (duration <= ViewConfiguration.getDoubleTapTimeout()) {
                        ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
                    }
                    controller.downX = curX;
                    controller.downY = curY;

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_DOWN:
                    PackageManager packageManager = getContext().getPackageManager();
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
                        int index = event.getPointerCount();

                        for (int i = 0; i < index; i++) {
                            int offset = getOffsetForPoint(event.getX(i), event.getY(i));

                            if (offset < controller.minOffset) {
                                controller.minOffset = offset;
                            }
                            if (offset > controller.maxOffset) {
                                controller.maxOffset = offset;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    controller.lastTapUpTime = SystemClock.uptimeMillis();
            }
        }

        // A margin tap or long press consumed by the gesture listener ends handling here.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }

        if (fastScroller != null) {
            boolean intercepted = false;
            // A press on the visible thumb starts a drag: state 3, the pressed drawable state, and
            // the movement method's touch is cancelled so it does not scroll as well.
            if (fastScroller.scrollState > 0 &&
                    event.getAction() == MotionEvent.ACTION_DOWN) {
                if (fastScroller.isPointOnThumb(event.getX(), event.getY())) {
                    fastScroller.textView.scrollbarDragging = true;
                    fastScroller.thumbDrawable.setState(FastScrollHelper.statePressedFocused);
                    fastScroller.setScrollState(3);
                    intercepted = true;
                }
            }
            if (intercepted) {
                movementMethod.cancelTouch(this, (Spannable) text);
                return true;
            }
            boolean handledByScroller;
            if (fastScroller.scrollState != 0) {
                final int scrollAction = event.getAction();
                if (scrollAction == MotionEvent.ACTION_DOWN) {
                    if (!fastScroller.isPointOnThumb(event.getX(), event.getY())) {
                        handledByScroller = false;
                    } else {
                        fastScroller.textView.scrollbarDragging = true;
                        fastScroller.thumbDrawable.setState(FastScrollHelper.statePressedFocused);
                        fastScroller.setScrollState(3);
                        MotionEvent cancel = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                        fastScroller.textView.onTouchEvent(cancel);
                        cancel.recycle();
                        handledByScroller = true;
                    }
                } else if (scrollAction == MotionEvent.ACTION_UP) {
                    // Releasing a drag returns to state 2 and schedules the fade one second later,
                    // replacing any fade already queued.
                    if (fastScroller.scrollState != 3) {
                        handledByScroller = false;
                    } else {
                        fastScroller.thumbDrawable.setState(FastScrollHelper.stateEmpty);
                        fastScroller.setScrollState(2);
                        final Handler handler = fastScroller.handler;
                        handler.removeCallbacks(fastScroller.fadeRunnable);
                        handler.postDelayed(fastScroller.fadeRunnable, 1000L);
                        handledByScroller = true;
                    }
                } else if (scrollAction != MotionEvent.ACTION_MOVE || fastScroller.scrollState != 3) {
                    handledByScroller = false;
                } else {
                    final long now = System.currentTimeMillis();
                    if (now - fastScroller.lastTime > 30L) {
                        fastScroller.lastTime = now;
                        final int viewHeight = fastScroller.textView.getHeight();
                        int thumbTop = (int) event.getY() - fastScroller.thumbHeight / 2;
                        if (thumbTop < 0) {
                            thumbTop = 0;
                        } else if (fastScroller.thumbHeight + thumbTop > viewHeight) {
                            thumbTop = viewHeight - fastScroller.thumbHeight;
                        }
                        if (Math.abs(fastScroller.scrollY - thumbTop) >= 2) {
                            fastScroller.scrollY = thumbTop;
                            final int line = (int) ((float) fastScroller.scrollY
                                    / (viewHeight - fastScroller.thumbHeight)
                                    * fastScroller.textView.getLineCount());
                            final TextView target = fastScroller.textView;
                            target.stopSelectionMode();
                            final int lineStart = target.layout.getLineStart(line);
                            SelectionUtils.setSelection((Spannable) target.text, lineStart, lineStart);
                        }
                    }
                    handledByScroller = true;
                }
            } else {
                handledByScroller = false;
            }
            if (handledByScroller) {
                movementMethod.cancelTouch(this, (Spannable) text);
                return true;
            }
        }
        // Each new gesture clears the focus-by-touch and cancelled-long-press flags.
        if (actionMasked1 == MotionEvent.ACTION_DOWN) {
            textFocusedByTouch = false;
            cancelledLongPress = false;
        }
        // The superclass runs first, for click and long-click detection; the release of a handled
        // long press returns its result without reaching the movement method.
        boolean superResult = super.onTouchEvent(event);
        if (longPressHandled && actionMasked1 == MotionEvent.ACTION_UP) {
            longPressHandled = false;
            return superResult;
        }

        if (movementMethod != null && text instanceof Spannable
                && layout != null) {
            int oldScrollX = getScrollX();
            int oldScrollY = getScrollY();
            boolean handled = false;
            if (movementMethod != null) {
                handled = movementMethod.onTouchEvent(this, (Spannable) TextView.this
                        .text, event);
            }
            // When the movement method scrolled, the caret handle hides and the selection handles
            // are repositioned.
            if (getScrollX() != oldScrollX || getScrollY() != oldScrollY) {
                hideInsertionHandle();
                if (selectionController != null && selectionController.active) {
                    selectionController.updatePositions();
                }
            }
            // A release on a focused view shows the soft keyboard unless the long press was
            // cancelled or the hardware keyboard rule forbids it; a keyboard that was shown counts
            // as handled.
            if (actionMasked1 == MotionEvent.ACTION_UP && isFocused() && !cancelledLongPress) {
                InputMethodManager imm = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!dontUseSoftkeyWithHardkey || getResources().getConfiguration()
                        .hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                    handled |= imm.showSoftInput(this, 0);
                }
            }
            // After the release, a non-empty selection enters selection mode, while a caret ends
            // it and shows the caret handle when that is allowed.
            if (actionMasked1 == MotionEvent.ACTION_UP && isFocused()) {
                if (SelectionUtils.getSelectionStart(text)
                        != SelectionUtils.getSelectionEnd(text)) {
                    startSelectionMode();
                } else {
                    stopSelectionMode();
                    if (insertionAllowed) {
                        getInsertionController().show();
                    }
                }
            }
            if (handled) {
                return true;
            }
        }
        return superResult;
    }

    /**
     * Handles are allowed only when the root view's window is not a sub-window such as a popup or
     * a panel; a root without window params, as before attach, allows none. Losing a permission
     * drops that controller, and selection mode is ended first.
     */
    private void updateNavigationFlags() {
        final ViewGroup.LayoutParams lp = getRootView().getLayoutParams();
        final boolean isApp;
        if (lp instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
            isApp = wlp.type < WindowManager.LayoutParams.FIRST_SUB_WINDOW ||
                    wlp.type > WindowManager.LayoutParams.LAST_SUB_WINDOW;
        } else {
            isApp = false;
        }
        insertionAllowed = isApp && (cursorVisible && layout != null);
        selectionAllowed = isApp && (isSpannableWithMovement() && layout != null);

        if (!insertionAllowed) insertionController = null;
        if (!selectionAllowed) {
            stopSelectionMode();
            selectionController = null;
        }
    }

    public void cancelLongPress() {
        super.cancelLongPress();
        cancelledLongPress = true;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    public void setScroller(Scroller s) {
        scroller = s;
    }

    /**
     * The horizontal range is fixed at 2000 once a layout exists; the vertical range is the
     * content height, and the extent is the padded view height.
     */
    protected int computeHorizontalScrollRange() {
        if (layout != null) {
            return 2000;
        }

        return super.computeHorizontalScrollRange();
    }

    protected int computeVerticalScrollRange() {
        if (layout != null) {
            return layout.getHeight();
        }

        return super.computeVerticalScrollRange();
    }

    protected int computeVerticalScrollExtent() {
        return getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * Selection needs permission and non-empty text.
     */
    private boolean hasSelectableText() {
        return selectionAllowed && text.length() != 0;
    }

    private boolean isSpannableWithMovement() {
        return text instanceof Spannable && movementMethod != null;
    }

    /**
     * Adds the text to the accessibility event, truncated to its first 501 characters, and returns
     * false so that population can continue.
     */
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (!isShown()) {
            return false;
        }
        CharSequence text = getText();
        if (!CharSequenceUtils.isEmpty(text)) {
            if (text.length() > 500) {
                text = text.subSequence(0, 500 + 1);
            }
            event.getText().add(text);
        }
        return false;
    }

    /**
     * Applies a menu action to the selection when the view is focused, and to the whole text
     * otherwise. Reversed ends are put in order and a missing selection becomes 0..0, so a
     * selection of 12..5 acts on 5..12. Returns true for each id it knows and false for the rest.
     */
    public final boolean performContextAction(int id) {
        int min = 0;
        int max = text.length();

        if (isFocused()) {
            final int selStart2 = SelectionUtils.getSelectionStart(text);
            final int selEnd2 = SelectionUtils.getSelectionEnd(text);

            min = Math.max(0, Math.min(selStart2, selEnd2));
            max = Math.max(0, Math.max(selStart2, selEnd2));
        }

        if (id == android.R.id.selectAll) {
            SelectionUtils.setSelection((Spannable) text, 0, text.length());
            startSelectionMode();
            return true;
        } else if (id == android.R.id.startSelectingText) {
            // A navigation device enters selecting mode; otherwise the word around the selection
            // start is selected and the handles are shown.
            if (navigationDevice) {
                TextInputHelper.startSelecting((Spannable) text);
            } else {
                selectLine(SelectionUtils.getSelectionStart(text));
                startSelectionMode();
            }
            return true;
        } else if (id == android.R.id.stopSelectingText) {
            TextInputHelper.stopSelecting((Spannable) text);
            SelectionUtils.setCaret((Spannable) text, SelectionUtils.getSelectionEnd(text));
            return true;
        } else if (id == cancelSelectionId) {
            SelectionUtils.setCaret((Spannable) text, SelectionUtils.getSelectionEnd(text));
            return true;
        } else if (id == showImeId) {
            showSoftKeyboard(true);
            return true;
        } else if (id == undoId) {
            TextInputHelper.stopSelecting((Spannable) text);
            if (Scintilla.canUndo(scintillaPtr)) {
                undo();
            }
            return true;
        } else if (id == redoId) {
            TextInputHelper.stopSelecting((Spannable) text);
            if (Scintilla.canRedo(scintillaPtr)) {
                redo();
            }
            return true;
        } else if (id == android.R.id.cut) {
            // Ranges longer than 101376 characters are refused with a toast. If the clipboard call
            // throws, the error is logged and the method returns before deleting, so the text is
            // kept.
            if (max - min > 101376) {
                Toast.makeText(getContext(),
                        AppResources.StringIds.toast_overflow_of_limit,
                        Toast.LENGTH_LONG).show();
            } else {
                final ClipData cd = ClipData.newPlainText("text", text.subSequence(min, max));
                try {
                    setPrimaryClip(cd);
                } catch (RuntimeException e) {
                    // clipboard service may refuse large or restricted clips
                    Log.w("TextView", "Failure setting clipboard", e);
                    return true;
                }
                ((Editable) text).delete(min, max);
                stopSelectionMode();
                TextInputHelper.stopSelecting((Spannable) text);
            }
            return true;
        } else if (id == android.R.id.copy) {
            // Uses the same limit and failure handling as cut, but deletes nothing and shows a
            // confirmation toast afterwards.
            if (max - min > 101376) {
                Toast.makeText(getContext(),
                        AppResources.StringIds.toast_overflow_of_limit,
                        Toast.LENGTH_LONG).show();
            } else {
                final ClipData cd = ClipData.newPlainText("text", text.subSequence(min, max));
                try {
                    setPrimaryClip(cd);
                } catch (RuntimeException e) {
                    Log.w("TextView", "Failure setting clipboard", e);
                    return true;
                }
                stopSelectionMode();
                TextInputHelper.stopSelecting((Spannable) text);
                Toast.makeText(getContext(),
                        AppResources.StringIds.copied,
                        Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == android.R.id.paste) {
            // Replaces the range with the first clip item's text; an item without text replaces
            // the range with an empty string. An empty clipboard changes nothing.
            final ClipboardManager clipboard =
                    (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            final ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                final CharSequence paste = clip.getItemAt(0).getText();
                ((Editable) text).replace(min, max, paste == null ? "" : paste);
                stopSelectionMode();
                TextInputHelper.stopSelecting((Spannable) text);
            }
            return true;
        } else if (id == android.R.id.switchInputMethod) {
            final InputMethodManager imm = InputMethodHelper.getInputMethodManager(getContext());
            if (imm != null) {
                imm.showInputMethodPicker();
            }
            return true;
        }
        return false;
    }

    /**
     * A long click handled by the superclass marks the press, so its release skips the movement
     * method.
     */
    public boolean performLongClick() {

        if (super.performLongClick()) {
            longPressHandled = true;
            return true;
        }
        return false;
    }

    /**
     * Needs permission, non-empty text and a successful focus request. The controller then shows
     * the handles and starts an action mode.
     */
    private void startSelectionMode() {
        if (!selectionAllowed) {
            Log.w("TextView", "TextView has no selection controller. "
                    + "Action mode cancelled.");
            return;
        }
        if (hasSelectableText() && requestFocus()) {
            final SelectionController controller = getSelectionController();
            controller.show();
            selectionActive = true;
        }
    }

    /**
     * Hides the handles, which also finishes the action mode, and collapses the selection to a
     * caret at its end.
     */
    private void stopSelectionMode() {
        if (selectionActive) {
            hideSelectionHandle();
            final int cursorOffset = SelectionUtils.getSelectionEnd(text);
            SelectionUtils.setCaret((Spannable) text, cursorOffset);
            selectionActive = false;
        }
    }

    /**
     * Disabling hides the scroller before dropping it.
     */
    public void setFastScrollEnabled(boolean enabled) {
        if (enabled) {
            if (fastScroller == null) {
                fastScroller = new FastScrollHelper(this);
            }
        } else {
            if (fastScroller != null) {
                fastScroller.setScrollState(0);
                fastScroller = null;
            }
        }
    }

    /**
     * Keeps the thumb at the same share of the track when the height changes: scrollY 300 with a
     * 100-pixel thumb on a 1000-pixel track (height 1100) becomes 150 on a 500-pixel track (height
     * 600). The drawable bounds are pinned to the new right edge.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (fastScroller != null) {
            if (oldh - fastScroller.thumbHeight != 0) {
                fastScroller.scrollY = (int) ((float) fastScroller.scrollY * (h - fastScroller.thumbHeight)
                        / (oldh - fastScroller.thumbHeight));
            }
            if (fastScroller.thumbDrawable != null) {
                fastScroller.thumbDrawable.setBounds(w - fastScroller.thumbWidth, 0, w, fastScroller.thumbHeight);
            }
            if (fastScroller.trackDrawable != null) {
                fastScroller.trackDrawable.setBounds(w - fastScroller.trackWidth, 0, w, h);
            }
        }
    }

    /**
     * Updates the fast scroller on scroll. Content at least one full view high is scrollable: 1500
     * over 800 is, 700 over 800 is not. The thumb sits at (height - thumb) * t / (content -
     * visible), so t 350 over an excess of 700, with height 800 and a 100-pixel thumb, puts it at
     * 350.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (fastScroller != null) {
            final int vspace = getVisibleHeight();
            final int vspaceText = layout.getHeight();
            if (fastScroller.contentHeight != vspaceText && vspace > 0) {
                fastScroller.contentHeight = vspaceText;
                fastScroller.scrollable = fastScroller.contentHeight / vspace > 0;
            }
            if (!fastScroller.scrollable) {
                if (fastScroller.scrollState != 0) {
                    fastScroller.setScrollState(0);
                }
                return;
            }
            final int offset = vspaceText - vspace;
            if (offset > 0 && fastScroller.scrollState != 3) {
                fastScroller.scrollY = (int) (
                        (float) (getHeight() - fastScroller.thumbHeight)
                                * t / offset);
                if (fastScroller.needsThumbUpdate) {
                    fastScroller.updateThumbBounds();
                    fastScroller.needsThumbUpdate = false;
                }
            }
            // A vertical scroll outside a drag shows the scroller and queues a fade 1.5 s later.
            if (t != fastScroller.lastScrollY) {
                fastScroller.lastScrollY = t;
                if (fastScroller.scrollState != 3) {
                    fastScroller.setScrollState(2);
                    fastScroller.handler.postDelayed(fastScroller.fadeRunnable, 1500L);
                }
            }
        }
    }

    /**
     * View height less the vertical paddings.
     */
    public int getVisibleHeight() {
        return getBottom() - getTop()
                - getExtendedPaddingBottom()
                - getExtendedPaddingTop();
    }

    public final boolean movePage(boolean up, boolean select) {
        final ScintillaLayout layout = this.layout;

        final int numLines = Scintilla.getLineCount(layout.pointer);
        if (numLines <= 1) {
            return true;
        }

        final int lineHeight = layout.getLineHeight(numLines);
        final int lineDiff = getVisibleHeight() / lineHeight;

        final int cursorOffset = SelectionUtils.getSelectionEnd(text);

        final int cursorCurs = layout.getLineForOffset(cursorOffset);

        int cursorNewCurs = cursorCurs + (lineDiff - 1) * (up ? -1 : 1);
        if (cursorNewCurs < 0) cursorNewCurs = 0;
        if (cursorNewCurs >= numLines) cursorNewCurs = numLines - 1;

        final int cursorDstOffset = layout.getLineStart(cursorNewCurs);

        if (select) {
            SelectionUtils.extendSelectionTo((Spannable) text, cursorDstOffset);
        } else {
            SelectionUtils.setSelection((Spannable) text, cursorDstOffset, cursorDstOffset);
        }
        return true;
    }

    /**
     * Showing resets the input type to multi-line text, with sentence caps when autoCapitalize is
     * set, which also replaces the key listener and restarts the IME. Hiding sets TYPE_NULL, so
     * the view stops being a text editor until it is shown again. The hardware keyboard rule can
     * turn a show into a hide.
     */
    public final void showSoftKeyboard(boolean value) {
        InputMethodManager imm = InputMethodHelper.getInputMethodManager(getContext());
        if (dontUseSoftkeyWithHardkey && getResources().getConfiguration()
                .hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
            value = false;
        }
        if (value) {
            if (autoCapitalize) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            } else {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            if (imm != null) {
                imm.showSoftInput(this, 0);
            }
            return;
        }
        setRawInputType(InputType.TYPE_NULL);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setAutoCapitalize(boolean autoCapitalize) {
        this.autoCapitalize = autoCapitalize;
    }

    /**
     * Finishing triggers the callback's onDestroyActionMode, which clears actionMode.
     */
    protected final void stopActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Starts the floating caret action mode on API 23 and above; below that, no mode starts and
     * the caret handle is not shown here.
     */
    final void startSelectionActionMode() {
        stopActionMode();

        if (Build.VERSION.SDK_INT >= 23) {
            actionMode = startActionMode(
                    new ActionModeCallback2(1),
                    ActionMode.TYPE_FLOATING);
        }
        if (actionMode != null && insertionAllowed) {
            final InsertionController controller = getInsertionController();
            controller.show();
        }
    }

    /**
     * During a move the floating toolbar is hidden; on release or cancel it is scheduled to return
     * after the double-tap timeout.
     */
    private void updateActionModeOnTouch(MotionEvent event) {
        if (actionMode == null) {
            return;
        }

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                hideActionModeTemporarily();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scheduleActionModeHide();
                break;
        }
    }

    /**
     * A pending reshow is removed first, so the toolbar stays hidden for the whole drag; hide(-1)
     * uses the platform's default duration.
     */
    private void hideActionModeTemporarily() {
        if (actionMode == null) {
            return;
        }
        removeCallbacks(hideActionModeRunnable);
        if (Build.VERSION.SDK_INT >= 23) {
            actionMode.hide(-1);
        }
    }

    private void scheduleActionModeHide() {
        if (actionMode == null) {
            return;
        }
        final int doubleTapTime = ViewConfiguration.getDoubleTapTimeout();
        postDelayed(hideActionModeRunnable, doubleTapTime);
    }

    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        customSelectionCallback = actionModeCallback;
    }

    public ActionMode.Callback getCustomSelectionActionModeCallback() {
        return customSelectionCallback;
    }

    public void setCustomInsertionActionModeCallback(ActionMode.Callback actionModeCallback) {
        customInsertionCallback = actionModeCallback;
    }

    public ActionMode.Callback getCustomInsertionActionModeCallback() {
        return customInsertionCallback;
    }

    private void hideInsertionHandle() {
        if (insertionController != null && insertionController.handle.popup.isShowing()) {
            insertionController.handle.hide();
        }
    }

    private void hideSelectionHandle() {
        if (selectionController != null && selectionController.active) {
            selectionController.hideSelectionMode();
        }
    }

    public final void hideControllers() {
        hideInsertionHandle();
        hideSelectionHandle();
    }

    /**
     * Maps a view point to a text offset through clampX and clampY, or returns -1 without a
     * layout.
     */
    public final int getOffsetForPoint(float x, float y) {
        if (layout == null) {
            return -1;
        }
        x = clampX(x);
        y = clampY(y);
        return layout.getOffsetForPosition((int) x, (int) y);
    }

    /**
     * Removes the padding, clamps into the padded area, then adds the scroll. With padding 10,
     * height 800 and scroll 300, y 5 gives 300 and y 900 gives 1089.
     */
    private float clampY(float y) {
        y = Math.max(0.0f, y - getTotalPaddingTop());
        y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
        y += getScrollY();
        return y;
    }

    /**
     * The same clamp horizontally, adding the horizontal scroll.
     */
    private float clampX(float x) {
        x = Math.max(0.0f, x - getTotalPaddingLeft());
        x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
        x += getScrollX();
        return x;
    }

    /**
     * Used while dragging handles: a point above or below the view is pushed one line further out,
     * so dragging past an edge reaches text beyond it. With height 800, 40-pixel lines, scroll 300
     * and top padding 10, y 850 becomes 1130.
     */
    final int getOffsetAt(int x, int y) {
        ScintillaLayout layout = getLayout();
        if (layout == null) {
            return -1;
        }

        final int lineHeight = layout.getLineHeight(0);

        if (y > getHeight()) {
            y = getHeight() + lineHeight;
        } else if (y < 0) {
            y = -lineHeight;
        }

        y += getScrollY() - getTotalPaddingTop();

        return layout.getOffsetForPosition((int) clampX((float) x), y);
    }

    /**
     * Returns null when not allowed; otherwise creates the controller once and registers it for
     * touch-mode changes.
     */
    InsertionController getInsertionController() {
        if (!insertionAllowed) {
            return null;
        }
        if (insertionController == null) {
            insertionController = new InsertionController();

            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.addOnTouchModeChangeListener(insertionController);
            }
        }
        return insertionController;
    }

    SelectionController getSelectionController() {
        if (!selectionAllowed) {
            return null;
        }

        if (selectionController == null) {
            selectionController = new SelectionController();

            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.addOnTouchModeChangeListener(selectionController);
            }
        }
        return selectionController;
    }

    /**
     * Uses the IME batch depth when it is tracked, and the plain flag otherwise.
     */
    final boolean isEditingInBatch() {
        if (extractState != null) {
            return extractState.batchDepth > 0;
        }
        return batchEditing;
    }

    public void setNavigationDevice(boolean navigationDevice) {
        this.navigationDevice = navigationDevice;
    }

    public void setDontUseSoftkeyWithHardkey(boolean dontUseSoftkeyWithHardkey) {
        this.dontUseSoftkeyWithHardkey = dontUseSoftkeyWithHardkey;
    }

    public void setBlinkCursor(boolean blinkCursor) {
        this.blinkCursor = blinkCursor;
    }

    /**
     * Clipboard failures propagate to the caller, so a cut keeps its text and a copy shows no
     * toast.
     */
    private void setPrimaryClip(ClipData data) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(data);
    }

    /**
     * Forwards generic motion to the movement method, ignoring implementations that lack that
     * method, and reports every event as consumed even when nothing handled it.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        final MovementMethod movement = movementMethod;
        if (movement != null && text != null) {
            try {
                movement.onGenericMotionEvent(this, event);
            } catch (AbstractMethodError e) {
                // movement method without generic motion support
            }
        }
        return true;
    }

    /**
     * Selects from wordStartPosition to wordEndPosition around offset and returns whether the
     * range is non-empty.
     */
    public final boolean selectLine(int offset) {
        int start = Scintilla.wordStartPosition(scintillaPtr, offset);
        int end = Scintilla.wordEndPosition(scintillaPtr, offset);
        SelectionUtils.setSelection((Spannable) text, start, end);
        return start != end;
    }

    /**
     * Undo and redo go through the text wrapper, which was built from the same native pointer.
     */
    public final void undo() {
        ((ScintillaSpannable) text).undo();
    }

    public final void redo() {
        ((ScintillaSpannable) text).redo();
    }

    public void setUndoCollection(boolean collect) {
        Scintilla.setUndoCollection(scintillaPtr, collect);
    }

    /**
     * Sets the native target range, which may run backwards, then searches it; -1 means no match,
     * which find relies on.
     */
    public final int searchText(String text, int start, int end) {
        Scintilla.setTargetRange(scintillaPtr, start, end);
        return Scintilla.searchInTarget(scintillaPtr, text);
    }

    /**
     * Forward search runs from the selection end to the text end, and backward from the selection
     * start to 0. A miss retries once over the whole text. A hit sets the selection from
     * the target start and end.
     */
    public final int find(String query, int flags, boolean backward) {
        // The flags are set once and serve both attempts. Backward searches run from the selection
        // start down to 0, and wrap from the end of the text down to 0.
        lastSearchText = query;
        int start = SelectionUtils.getSelectionEnd(text);
        int end = text.length();
        if (backward) {
            start = SelectionUtils.getSelectionStart(text);
            end = 0;
        }
        Scintilla.setSearchFlags(scintillaPtr, flags);
        int pos = searchText(query, start, end);
        if (pos == -1) {
            // wrap around and search the whole document
            int wrapStart;
            int wrapEnd;
            if (backward) {
                wrapStart = text.length();
                wrapEnd = 0;
            } else {
                wrapEnd = text.length();
                wrapStart = 0;
            }
            pos = searchText(query, wrapStart, wrapEnd);
        }
        // On a hit, the selection takes the native target bounds.
        if (pos != -1) {
            int targetStart = Scintilla.getTargetStart(scintillaPtr);
            int targetEnd = Scintilla.getTargetEnd(scintillaPtr);
            SelectionUtils.setSelection((Spannable) text, targetStart, targetEnd);
        }
        lastSearchFound = pos != -1;
        return pos;
    }

    /**
     * The flag makes begin idempotent, so a single endUndoGroup closes the group however many
     * begins preceded it.
     */
    final void beginUndoGroup() {
        if (!undoGroupOpen) {
            undoGroupOpen = true;
            Scintilla.beginUndoAction(scintillaPtr);
        }
    }

    final void endUndoGroup() {
        if (undoGroupOpen) {
            undoGroupOpen = false;
            Scintilla.endUndoAction(scintillaPtr);
        }
    }

    public final ScintillaLoader createLoader(long size) {
        return new ScintillaLoader(Scintilla.createLoader(scintillaPtr, size));
    }

    public static Document toDocument(ScintillaLoader loader) {
        long pointer;
        if (loader.status != 0) {
            pointer = 0L;
        } else {
            pointer = ScintillaLoader.toDocument0(loader.pointer);
        }
        if (pointer == 0L) {
            return null;
        }
        return new Document(pointer);
    }

    /**
     * Wraps the loader in a stream owned by the current text and encodes characters with
     * ScintillaSpannable.CHARSET.
     */
    public final Writer openWriter(ScintillaLoader loader) {
        ScintillaSpannable content = (ScintillaSpannable) this.text;
        ScintillaSpannable.LoaderOutputStream out = content.new LoaderOutputStream(loader);
        return new OutputStreamWriter(out, ScintillaSpannable.CHARSET);
    }

    public final Document newDocument() {
        return new Document(Scintilla.createDocument(scintillaPtr));
    }

    /**
     * Swaps the native document, then runs the held text through setText so spans, layout and
     * watchers are refreshed for the new content without copying anything. Null is ignored.
     */
    public void setDocument(Document doc) {
        if (doc == null) {
            return;
        }
        Scintilla.setDocPointer(scintillaPtr, doc.pointer);
        setText(text);
    }

    /**
     * Each call wraps the current pointer in a new Document object.
     */
    public Document getDocument() {
        return new Document(Scintilla.getDocPointer(scintillaPtr));
    }

    /**
     * Recomputes the line-number margin natively for the stored flag, then redraws.
     */
    public final void updateLineNumbers() {
        calculateLineNumberWidth0(scintillaPtr, showLineNumbers);
        invalidate();
    }

    /**
     * With wrapping on, the view width is the limit; otherwise the native maximum line width plus
     * 20 pixels.
     */
    public int getMaxScrollRight() {
        if (getWrapMode() != 0) {
            return getWidth();
        }
        return ScintillaLayout.lineWidthMaxScreen0(layout.pointer) + 20;
    }

    @Keep
    private static native void calculateLineNumberWidth0(long ptr, boolean showLineNumbers);

    @Keep
    private static native void freeScintilla0(long ptr);

    private static int getBottomVerticalOffset() {
        return 0;
    }

    private static int getVerticalOffsetDefault() {
        return 0;
    }

    @Keep
    private static native boolean nativeMarginEvent(long ptr, float x, float y, int width);

    @Keep
    private static native boolean nativePointInSelMargin(long ptr, float x, float y);

    @Keep
    private static native long newScintilla0(Surface surface);

    public final int getColorScheme() {
        return 0;
    }

    /**
     * Read in the constructor, which runs before a subclass's own fields are initialized, so
     * overrides must not depend on them; the same holds for getDefaultMovementMethod.
     */
    protected boolean getDefaultEditable() {
        return false;
    }

    protected MovementMethod getDefaultMovementMethod() {
        return null;
    }

    /**
     * Action mode callback for platforms below API 23, always in selection mode. It builds cut,
     * copy and paste items from the selection and the key listener, adds select-all, lets the
     * client callback veto or extend the menu, and sends clicks to performContextAction.
     */
    final class ActionModeCallback implements ActionMode.Callback {
        private final boolean selectionMode;

        ActionModeCallback() {
            selectionMode = true;
        }

        public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.setTitle(null);
            actionMode.setSubtitle(null);
            actionMode.setTitleOptionalHint(true);

            // Cut needs a selection and a key listener, copy needs only a selection, and paste
            // needs a key listener and a clipboard clip.
            boolean canCut = text.length() > 0 && hasSelection() && keyListener != null;
            if (canCut) {
                menu.add(0, android.R.id.cut, 4 /* order */, AppResources.StringIds.cut)
                        .setAlphabeticShortcut('x')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            boolean canCopy = text.length() > 0 && hasSelection();
            if (canCopy) {
                menu.add(0, android.R.id.copy, 5 /* order */, AppResources.StringIds.copy)
                        .setAlphabeticShortcut('c')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            boolean canPaste = keyListener != null &&
                    ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                            .hasPrimaryClip();
            if (canPaste) {
                menu.add(0,
                        android.R.id.paste, 6 /* order */, AppResources.StringIds.paste)
                        .setAlphabeticShortcut('v')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // A select-all item already in the menu is removed rather than duplicated.
            boolean hasCustomSelectAll = menu.findItem(android.R.id.selectAll) != null;
            if (!hasCustomSelectAll) {
                menu.add(
                        0, android.R.id.selectAll, 8 /* order */, AppResources.StringIds.selectAll)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                menu.removeItem(android.R.id.selectAll);
            }

            final ActionMode.Callback customCallback = getCallback();
            if (customCallback != null) {
                final boolean result = customCallback.onCreateActionMode(actionMode, menu);
                // A veto collapses the selection to its end and returns false, so the mode does
                // not start.
                if (!result) {
                    final Spannable text = (Spannable) getText();
                    int endPos = SelectionUtils.getSelectionEnd(TextView.this.text);
                    SelectionUtils.setCaret(text, endPos);
                    return false;
                }
                return result;
            }
            return true;
        }

        private ActionMode.Callback getCallback() {
            if (selectionMode) {
                return customSelectionCallback;
            } else {
                return customInsertionCallback;
            }
        }

        public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            ActionMode.Callback customCallback = getCallback();
            if (customCallback != null) {
                return customCallback.onPrepareActionMode(actionMode, menu);
            }
            return true;
        }

        /**
         * The client callback sees the click first; anything it leaves goes to
         * performContextAction.
         */
        public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            ActionMode.Callback customCallback = getCallback();
            if (customCallback != null && customCallback.onActionItemClicked(actionMode, item)) {
                return true;
            }
            return performContextAction(item.getItemId());
        }

        public final void onDestroyActionMode(ActionMode actionMode) {
            TextView.this.actionMode = null;
        }
    }

    /**
     * Floating action mode for API 23 and above. Mode 0 is selection and uses the taller of the
     * two selection handles; any other mode uses the caret handle. onGetContentRect adds that
     * handle height below the caret line.
     */
    @TargetApi(Build.VERSION_CODES.M)
    final class ActionModeCallback2 extends ActionMode.Callback2 {
        private final RectF contentRect = new RectF();
        private final boolean selectionMode;
        private final int handleHeight;

        ActionModeCallback2(int mode) {
            selectionMode = (mode == 0);
            if (selectionMode) {
                handleHeight =
                        Math.max(leftHandleDrawable.getMinimumHeight(),
                                rightHandleDrawable.getMinimumHeight());
            } else {
                handleHeight = cursorHandleDrawable.getMinimumHeight();
            }
        }

        public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.setTitle(null);
            actionMode.setSubtitle(null);
            actionMode.setTitleOptionalHint(true);

            boolean canCut = text.length() > 0 && hasSelection() && keyListener != null;
            if (canCut) {
                menu.add(0, android.R.id.cut, Menu.FIRST + 3 /* order */,
                        AppResources.StringIds.cut)
                        .setAlphabeticShortcut('x')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            boolean canCopy = text.length() > 0 && hasSelection();
            if (canCopy) {
                menu.add(0, android.R.id.copy, Menu.FIRST + 4 /* order */,
                        AppResources.StringIds.copy)
                        .setAlphabeticShortcut('c')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            boolean canPaste =
                    keyListener != null &&
                            ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                                    .hasPrimaryClip();
            if (canPaste) {
                menu.add(0, android.R.id.paste, Menu.FIRST + 5 /* order */,
                        AppResources.StringIds.paste)
                        .setAlphabeticShortcut('v')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            boolean hasCustomSelectAll = menu.findItem(android.R.id.selectAll) != null;
            if (!hasCustomSelectAll) {
                menu.add(0, android.R.id.selectAll, Menu.FIRST + 7 /* order */,
                        AppResources.StringIds.selectAll)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                menu.removeItem(android.R.id.selectAll);
            }

            final ActionMode.Callback customCallback = getCallback();
            if (customCallback != null) {
                final boolean result = customCallback.onCreateActionMode(actionMode, menu);
                if (!result) {
                    SelectionUtils.setCaret((Spannable) getText(),
                            SelectionUtils.getSelectionEnd(text));
                    return false;
                }
                return result;
            }
            return true;
        }

        private ActionMode.Callback getCallback() {
            if (selectionMode) {
                return customSelectionCallback;
            } else {
                return customInsertionCallback;
            }
        }

        public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            final ActionMode.Callback customCallback = getCallback();
            if (customCallback != null) {
                return customCallback.onPrepareActionMode(actionMode, menu);
            }
            return true;
        }

        public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            final ActionMode.Callback customCallback = getCallback();
            if (customCallback != null && customCallback.onActionItemClicked(actionMode, item)) {
                return true;
            }
            return performContextAction(item.getItemId());
        }

        public final void onDestroyActionMode(ActionMode actionMode) {
            TextView.this.actionMode = null;
        }

        /**
         * Reports a zero-width rectangle from the caret line's top to its bottom plus the handle
         * height, in view coordinates. A caret at x 120 and top 400, with 40-pixel lines, a
         * 60-pixel handle, padding 10 and scroll y 300, gives 130,110 to 130,210.
         */
        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {

            if (view.equals(TextView.this) && getLayout() != null) {
                final ScintillaLayout layout = getLayout();
                final int curs = SelectionUtils.getCaretPosition(text);
                float left = layout.getPrimaryHorizontal(curs);
                int top = layout.getOffsetTop(curs);
                int ht = layout.getLineHeight(0);
                contentRect.set(left, top, left, top + ht + handleHeight);
                final int offsetX = getHorizontalOffset();
                final int offsetY = getVerticalOffset();
                outRect.set(
                        (int) Math.floor(contentRect.left + offsetX),
                        (int) Math.floor(contentRect.top + offsetY),
                        (int) Math.ceil(contentRect.right + offsetX),
                        (int) Math.ceil(contentRect.bottom + offsetY));
            } else {
                super.onGetContentRect(mode, view, outRect);
            }
        }
    }

    /**
     * Two-handle controller. minOffset and maxOffset hold the tap range recorded by onTouchEvent,
     * downX and downY hold the last press, and both handles are built eagerly, which loads their
     * drawables.
     */
    final class SelectionController implements CursorController {
        int minOffset;
        int maxOffset;
        boolean active;
        int downX;
        int downY;
        long lastTapUpTime = 0;
        private HandleView startHandle = new HandleView(this, 0);
        private HandleView endHandle = new HandleView(this, 2);

        SelectionController() {
            resetTapPosition();
        }

        /**
         * Does nothing inside an IME batch. Otherwise it shows both handles, hides the caret
         * handle and starts an action mode with the callback that suits the running platform.
         */
        public void show() {
            if (isEditingInBatch()) {
                return;
            }
            active = true;
            updatePositions();
            startHandle.show();
            endHandle.show();
            hideInsertionHandle();
            if (Build.VERSION.SDK_INT < 23) {
                actionMode = startActionMode(new ActionModeCallback());
                return;
            }
            actionMode = startActionMode(
                    new ActionModeCallback2(0),
                    ActionMode.TYPE_FLOATING);
        }

        /**
         * Hiding finishes the action mode as well.
         */
        public void hideSelectionMode() {
            startHandle.hide();
            endHandle.hide();
            active = false;
            stopActionMode();
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Drag rules: the start handle cannot pass the end, the end handle cannot pass the start,
         * and landing on the other end keeps one character selected, so selection 10..20 with the
         * start dragged to 20 becomes 19..20. For the start handle, the two ends are passed in
         * reversed order.
         */
        public void moveHandle(HandleView handleView, int posX, int posY) {
            int selectionStart = SelectionUtils
                    .getSelectionStart(text);
            int selectionEnd = SelectionUtils
                    .getSelectionEnd(text);
            final int offset = getOffsetAt(posX, posY);

            boolean isStart;
            if (handleView == startHandle) {
                if (selectionStart == offset || offset > selectionEnd) {
                    return;
                }
                if (offset == selectionEnd) {
                    selectionStart = selectionEnd - 1;
                } else {
                    selectionStart = offset;
                }
                isStart = true;
            } else {
                if (selectionEnd == offset || offset < selectionStart) {
                    return;
                }
                if (offset == selectionStart) {
                    selectionEnd = selectionStart + 1;
                } else {
                    selectionEnd = offset;
                }
                isStart = false;
            }

            if (isStart) {
                SelectionUtils.setSelection((Spannable) text,
                        selectionEnd, selectionStart);
            } else {
                SelectionUtils.setSelection((Spannable) text,
                        selectionStart, selectionEnd);
            }
        }

        /**
         * Hides selection mode when the selection has vanished; otherwise moves both handles and
         * invalidates the action mode so its menu is refreshed.
         */
        public void updatePositions() {
            if (!active) {
                return;
            }
            int selectionStart = SelectionUtils
                    .getSelectionStart(text);
            int selectionEnd = SelectionUtils
                    .getSelectionEnd(text);

            if ((selectionStart < 0) || (selectionEnd < 0)) {
                Log.w("TextView",
                        "Update selection controller position called with no cursor");
                hideSelectionMode();
                return;
            }

            startHandle.updatePosition(selectionStart, true);
            endHandle.updatePosition(selectionEnd, true);

            if (actionMode != null) {
                actionMode.invalidate();
            }
        }

        /**
         * -1 marks that there is no tap, which getLastTapPosition ignores.
         */
        public void resetTapPosition() {
            maxOffset = -1;
            minOffset = -1;
        }

        /**
         * Leaving touch mode hides the selection handles and ends the action mode.
         */
        public void onTouchModeChanged(boolean isInTouchMode) {
            if (!isInTouchMode) {
                hideSelectionMode();
            }
        }
    }

    /**
     * Caret controller with one handle, built with kind 1, which takes the cursor drawable. It is
     * active while the handle popup shows; dragging moves the caret and restarts the handle's
     * auto-hide.
     */
    final class InsertionController implements CursorController {
        final DoubleTapHandleView handle = new DoubleTapHandleView(this);

        public void show() {
            showAtCursor();
            handle.show();
        }

        public boolean isActive() {
            return handle.popup.isShowing();
        }

        public void moveHandle(HandleView handleView, int posX, int posY) {
            final int offset = getOffsetAt(posX, posY);
            SelectionUtils.setCaret((Spannable) text, offset);
            handle.scheduleHide();
        }

        /**
         * Hides the handle when there is no caret; otherwise moves it and refreshes any action
         * mode.
         */
        public void showAtCursor() {
            final int cursor = SelectionUtils.getCaretPosition(text);
            if (cursor < 0) {
                handle.hide();
                return;
            }
            handle.updatePosition(cursor, true);
            if (actionMode != null) {
                actionMode.invalidate();
            }
        }

        public void onTouchModeChanged(boolean isInTouchMode) {
            if (!isInTouchMode) {
                handle.hide();
            }
        }
    }

    /**
     * Caret handle that keeps the last two caret positions with their times in a two-slot ring. It
     * toggles the floating action mode on a plain tap and hides itself 4 s after its last
     * activity.
     */
    final class DoubleTapHandleView extends HandleView {
        private float downX;
        private float downY;
        private Runnable hideRunnable;
        private int lastPosition;
        private final long[] tapTimes = new long[2];
        private final int[] tapPositions = new int[2];
        private int tapIndex = 0;
        private int tapCount = 0;

        public DoubleTapHandleView(CursorController controller) {
            super(controller, 1);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final boolean superResult = super.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    final int curs = SelectionUtils.getSelectionStart(text);
                    tapCount = 0;
                    // Each press restarts the count with the caret position under the handle.
                    recordTap(curs);
                    break;
                case MotionEvent.ACTION_UP: {
                    ev.isFromSource(InputDevice.SOURCE_TOUCHSCREEN);
                    final long now = SystemClock.uptimeMillis();
                    // On release, the loop walks back from the newest record while records are
                    // under 150 ms old. If it stopped on an older record that is over 350 ms old,
                    // the handle returns to it: a press at 0 ms on offset 40, a drag to 55 at 900
                    // ms and a release at 950 ms send the handle back to 40.
                    int candidate = tapIndex;
                    final int maxCount = Math.min(tapCount, 2);
                    int searchIndex;
                    for (searchIndex = 0; searchIndex < maxCount; searchIndex++) {
                        final long timeDiff = now - tapTimes[candidate];
                        if (timeDiff >= 150) {
                            break;
                        }
                        candidate = ((tapIndex - searchIndex - 1) + 2) % 2;
                    }

                    if (searchIndex > 0 && searchIndex < maxCount) {
                        final long interval = now - tapTimes[candidate];
                        if (interval > 350) {
                            updatePosition(tapPositions[candidate], false);
                        }
                    }
                    boolean shouldShowActionMode;
                    // A handle that moved during the press only refreshes the toolbar position; a
                    // tap within touch slop toggles the action mode.
                    shouldShowActionMode = tapCount > 1;
                    if (shouldShowActionMode) {
                        if (actionMode != null
                                && Build.VERSION.SDK_INT >= 23) {
                            actionMode.invalidateContentRect();
                        }
                    } else {
                        float deltaX = downX - ev.getRawX();
                        float deltaY = downY - ev.getRawY();
                        float distanceSquared = deltaX * deltaX + deltaY * deltaY;
                        int touchSlop = ViewConfiguration.get(TextView.this.getContext()).getScaledTouchSlop();
                        shouldShowActionMode = distanceSquared < touchSlop * touchSlop;

                        if (shouldShowActionMode) {
                            if (actionMode != null) {
                                stopActionMode();
                            } else {
                                startSelectionActionMode();
                            }
                        }
                    }
                    // Every release or cancel restarts the 4 s auto-hide.
                    scheduleHide();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    scheduleHide();
                    break;
            }
            return superResult;
        }

        private void recordTap(int position) {
            tapIndex = (tapIndex + 1) % 2;
            tapPositions[tapIndex] = position;
            tapTimes[tapIndex] = SystemClock.uptimeMillis();
            tapCount++;
        }

        /**
         * Each change of offset records a new entry for the release check; lastPosition starts at
         * 0.
         */
        @Override
        final void updatePosition(int cursorOffsetVertical, boolean parentPositionChanged) {
            super.updatePosition(cursorOffsetVertical, parentPositionChanged);
            if (lastPosition != cursorOffsetVertical) {
                recordTap(cursorOffsetVertical);
                lastPosition = cursorOffsetVertical;
            }
        }

        @Override
        public void show() {
            super.show();
            scheduleHide();
        }

        /**
         * Hiding also cancels the pending auto-hide and ends the action mode.
         */
        @Override
        public void hide() {
            super.hide();
            cancelHide();
            stopActionMode();
        }

        /**
         * Only one hide is pending at a time: the runnable is made once, and a queued run is
         * removed before reposting.
         */
        private void scheduleHide() {
            if (hideRunnable == null) {
                hideRunnable = new Runnable() {
                    public void run() {
                        hide();
                    }
                };
            } else {
                cancelHide();
            }
            TextView.this.postDelayed(hideRunnable, 4000L);
        }

        final void cancelHide() {
            if (hideRunnable != null) {
                TextView.this.removeCallbacks(hideRunnable);
            }
        }
    }

    /**
     * Shared by both controllers; while a handle is dragged, it calls moveHandle with the view
     * coordinates of its hotspot.
     */
    interface CursorController extends ViewTreeObserver.OnTouchModeChangeListener {
        void show();

        void moveHandle(HandleView view, int x, int y);

        boolean isActive();
    }

    /**
     * Handle drawn in its own PopupWindow. offsetX and offsetY place the handle's top-left corner
     * relative to the host view, and hotspotX is the point of the drawable that marks the text
     * position. While dragging, the touch offsets keep the finger's distance to the handle fixed.
     */
    class HandleView extends View {
        private int offsetX;
        private int offsetY;
        private boolean dragging;
        private float touchOffsetX;
        private float touchOffsetY;
        private int downWindowX;
        private int downWindowY;
        private boolean changed = false;
        private CursorController controller;
        PopupWindow popup;
        private int minTouchSize;
        private Drawable drawable;
        private float hotspotX;
        private float verticalOffset;
        private float touchBias;
        private int drawableHeight;

        public HandleView(CursorController controller, int dragDirection) {
            super(TextView.this.getContext());
            this.controller = controller;
            // Split touch lets two handles be dragged at once, disabled clipping lets the handle
            // extend past the window edges, and on API 23 and above the popup becomes a sub-panel
            // window.
            popup = new PopupWindow(TextView.this.getContext(),
                    null, android.R.attr.textSelectHandleWindowStyle);
            popup.setSplitTouchEnabled(true);
            popup.setClippingEnabled(false);
            if (Build.VERSION.SDK_INT >= 23) {
                popup.setWindowLayoutType(
                        WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
            }

            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            minTouchSize = getContext().getResources().getDimensionPixelSize(
                    AppResources.DimenIds.text_handle_min_size);

            // Kind 0 is the left handle, with its hotspot at three quarters of its width; kind 2
            // is the right one, at a quarter; any other kind is the caret handle, at half. A
            // 44-pixel drawable gives 33, 11 and 22.
            switch (dragDirection) {
                case 0:
                    if (leftHandleDrawable == null) {
                        if (Build.VERSION.SDK_INT >= 21)
                            leftHandleDrawable = getContext().getDrawable(leftHandleRes);
                        else
                            leftHandleDrawable = getContext().getResources().getDrawable(leftHandleRes);
                    }
                    drawable = leftHandleDrawable;
                    hotspotX = (drawable.getIntrinsicWidth() * 3) / 4;
                    break;

                case 2:
                    if (rightHandleDrawable == null) {
                        if (Build.VERSION.SDK_INT >= 21)
                            rightHandleDrawable = getContext().getDrawable(rightHandleRes);
                        else
                            rightHandleDrawable = getContext().getResources().getDrawable(rightHandleRes);
                    }
                    drawable = rightHandleDrawable;
                    hotspotX = drawable.getIntrinsicWidth() / 4;
                    break;

                default:
                    if (cursorHandleDrawable == null) {
                        if (Build.VERSION.SDK_INT >= 21)
                            cursorHandleDrawable = getContext().getDrawable(cursorHandleRes);
                        else
                            cursorHandleDrawable = getContext().getResources().getDrawable(cursorHandleRes);
                    }
                    drawable = cursorHandleDrawable;
                    hotspotX = (drawable.getIntrinsicWidth() / 2);
                    break;
            }

            // verticalOffset moves the drag point up by 30% of the handle height: -18 pixels for a
            // 60-pixel handle.
            final int handleHeight = drawable.getIntrinsicHeight();
            verticalOffset = -handleHeight * 0.3f;
            touchBias = 0.0f;
            drawableHeight = handleHeight;
            invalidate();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
        }

        /**
         * A handle whose position is not valid hides instead; otherwise the popup is placed at the
         * host's window position plus the handle offset.
         */
        public void show() {
            if (!isPositionValid()) {
                hide();
                return;
            }
            popup.setContentView(this);
            final int[] coords = locationInWindow;
            TextView.this.getLocationInWindow(coords);
            coords[0] += offsetX;
            coords[1] += offsetY;
            popup.showAtLocation(TextView.this, 0, coords[0], coords[1]);
        }

        public void hide() {
            dragging = false;
            popup.dismiss();
        }

        /**
         * A dragged handle is always valid. Otherwise its hotspot must lie inside the host's
         * padded text area, starting right of the margins, as seen through its parents; a host
         * with no visible part gives false.
         */
        private boolean isPositionValid() {
            if (dragging) {
                return true;
            }

            final TextView hostView = TextView.this;
            final int right = hostView.getWidth();
            final int bottom = hostView.getHeight();

            if (scrollRect == null) {
                scrollRect = new Rect();
            }
            final Rect clip = scrollRect;
            clip.left = getCompoundPaddingLeft() + 0 +
                    (hostView.layout != null ? ScintillaLayout.totalMarginsWidth0(
                            layout.pointer) : 0);
            clip.top = getExtendedPaddingTop() + 0;
            clip.right = right - getCompoundPaddingRight();
            clip.bottom = bottom - getExtendedPaddingBottom();

            final ViewParent parent = hostView.getParent();
            if (parent != null && parent.getChildVisibleRect(hostView, clip, null)) {
                final int[] coords = locationInWindow;
                hostView.getLocationInWindow(coords);
                final int posX = coords[0] + offsetX + (int) hotspotX;
                final int posY = coords[1] + offsetY + (int) touchBias;

                if (posX >= clip.left && posX <= clip.right &&
                        posY >= clip.top && posY <= clip.bottom) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onDraw(Canvas c) {
            final int drawWidth = drawable.getIntrinsicWidth();
            final int drawHeight = drawable.getIntrinsicHeight();

            drawable.setBounds(0, 0, drawWidth, drawHeight);

            drawable.draw(c);
        }

        /**
         * Every event is consumed. Down records the finger's distance to the handle and the host's
         * window position. A move places the hotspot at the old handle position plus the finger's
         * travel: offset 100, a finger moving from 400 to 450 and hotspot 22 give x 172.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent ev) {
            updateActionModeOnTouch(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    final float rawX = ev.getRawX();
                    final float rawY = ev.getRawY();
                    touchOffsetX = rawX - offsetX;
                    touchOffsetY = rawY - offsetY;
                    final int[] coords = locationInWindow;
                    TextView.this.getLocationInWindow(coords);
                    downWindowX = coords[0];
                    downWindowY = coords[1];
                    dragging = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final float rawX = ev.getRawX();
                    final float rawY = ev.getRawY();
                    final float newPosX = rawX - touchOffsetX + hotspotX;
                    final float newPosY = rawY - touchOffsetY + touchBias + verticalOffset;
                    controller.moveHandle(this, Math.round(newPosX), Math.round(newPosY));
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    break;
            }
            return true;
        }

        /**
         * The handle hangs from the bottom of the caret's line, shifted left by the hotspot and
         * into view coordinates. Caret x 300, hotspot 22, padding 10 and scroll x 100 give offsetX
         * 188.
         */
        void updatePosition(int cursorOffsetVertical, boolean parentPositionChanged) {
            final int line = layout.getOffsetBottom(cursorOffsetVertical);
            final Rect rect = tempRect;
            rect.left = (int) (layout.getPrimaryHorizontal(cursorOffsetVertical) - hotspotX)
                    + TextView.this.getScrollX();
            rect.top = line + TextView.this.getScrollY();
            offsetRectByPadding(rect);
            final int left = rect.left;
            final int top = rect.top;

            offsetX = left - TextView.this.getScrollX();
            offsetY = top - TextView.this.getScrollY();

            if (isPositionValid()) {
                int[] coords = null;
                if (popup.isShowing()) {
                    coords = locationInWindow;
                    TextView.this.getLocationInWindow(coords);
                    final int x = coords[0] + offsetX;
                    final int y = coords[1] + offsetY;
                    popup.update(x, y, getWidth(), getHeight());
                } else {
                    show();
                }

                // If the host moved in the window during a drag, the touch offsets shift by the
                // same amount, so the handle stays under the finger.
                if (dragging) {
                    if (coords == null) {
                        coords = locationInWindow;
                        TextView.this.getLocationInWindow(coords);
                    }
                    if (coords[0] != downWindowX || coords[1] != downWindowY) {
                        touchOffsetX += coords[0] - downWindowX;
                        touchOffsetY += coords[1] - downWindowY;
                        downWindowX = coords[0];
                        downWindowY = coords[1];
                    }
                }
                return;
            }
            // An invalid position hides a popup that is showing.
            if (popup.isShowing()) {
                hide();
            }
        }

    }

    /**
     * Attached as a span by setText; relays text callbacks to the view's watchers and feeds edit
     * ranges into the extract state.
     */
    class TextChangeWatcher implements SpanWatcher, TextWatcher {
        public void beforeTextChanged(CharSequence buffer, int start,
                                      int before, int after) {
            TextView.this.notifyBeforeTextChanged(buffer, start, before, after);
        }

        /**
         * Outside a batch, each edit redraws at once. The change range grows to cover every edit
         * and deltaLength sums the length changes: replacing 2 chars at 5 with 4, then deleting 1
         * at 3, gives range 3..7 and delta 1. Any length change hides the handles.
         */
        public void onTextChanged(CharSequence buffer, int start, int before, int after) {
            final TextView view = TextView.this;
            final ExtractState state = view.extractState;
            if (state == null || state.batchDepth == 0) {
                view.invalidateAfterEdit();
            }

            if (state != null) {
                state.textChanged = true;
                if (state.changeStart < 0) {
                    state.changeStart = start;
                    state.changeEnd = start + before;
                } else {
                    if (state.changeStart > start) {
                        state.changeStart = start;
                    }
                    if (state.changeEnd < start + before) {
                        state.changeEnd = start + before;
                    }
                }
                state.deltaLength += after - before;
            }

            view.notifyTextChanged(buffer, start, before, after);
            if (before != after) {
                view.hideControllers();
            }
        }

        /**
         * Any finished edit ends selecting mode.
         */
        public void afterTextChanged(Editable buffer) {
            TextView.this.notifyAfterTextChanged(buffer);
            if (TextInputHelper.getSelectingState(buffer) != 0) {
                TextInputHelper.stopSelecting(buffer);
            }
        }

        /**
         * SpanWatcher passes old start, old end, new start, new end. They are reordered to match
         * handleSpanChange, and added or removed spans use -1 for the missing side.
         */
        public void onSpanChanged(Spannable buf, Object what, int s, int e, int st, int en) {
            TextView.this.handleSpanChange(buf, what, s, st, e, en);
        }

        public void onSpanAdded(Spannable buf, Object what, int s, int e) {
            TextView.this.handleSpanChange(buf, what, -1, s, -1, e);
        }

        public void onSpanRemoved(Spannable buf, Object what, int s, int e) {
            TextView.this.handleSpanChange(buf, what, s, -1, e, -1);
        }
    }

    /**
     * The parcel layout is start, end, then the two flags as ints; the reading constructor must
     * keep that order.
     */
    public static final class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }

                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                };

        int start;
        int end;
        boolean hadFocus;
        boolean wasEditable;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(start);
            dest.writeInt(end);
            dest.writeInt(hadFocus ? 1 : 0);
            dest.writeInt(wasEditable ? 1 : 0);
        }

        @Override
        public String toString() {
            String str = "TextView.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " start=" + start + " end=" + end;
            return str + "}";
        }

        private SavedState(Parcel in) {
            super(in);
            start = in.readInt();
            end = in.readInt();
            hadFocus = in.readInt() != 0;
            wasEditable = in.readInt() != 0;
        }
    }

    /**
     * Called with no arguments on Enter down and again on the release; returning true consumes the
     * key.
     */
    public interface EditorActionListener {
        boolean onEditorAction();
    }

    /**
     * Per-connection IME bookkeeping: batch nesting, pending change flags, the union of changed
     * ranges (-1 when none) with the net length change, and one ExtractedText reused for every
     * update.
     */
    final class ExtractState {
        ExtractedTextRequest request;
        int batchDepth;
        boolean needsRefresh;
        boolean inputChanged;
        boolean textChanged;
        int changeStart;
        int changeEnd;
        int deltaLength;
        final ExtractedText extracted = new ExtractedText();
    }

    /**
     * IME settings copied into EditorInfo by onCreateInputConnection; enterDown marks an Enter
     * press consumed by the listener until its release.
     */
    final class ImeOptions {
        String privateImeOptions;
        CharSequence actionLabel;
        int actionId;
        Bundle extras;
        EditorActionListener editorActionListener;
        boolean enterDown;
        int options = 0;
    }
}
