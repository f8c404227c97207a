/*
 * Gathers Android resource identifiers as int constants, grouped by kind: dimensions, drawables,
 * view ids, strings, attributes and one styleable table. DimenIds, DrawableIds, ViewIds and
 * StringIds hold literal ints. AttrIds and TextViewStyleable take their values from R.attr, so
 * only those two follow whatever R defines. The groups share no state and need no call order; each
 * is a static holder read by field access. TextViewStyleable pairs an attribute array with index
 * constants that give each attribute's position in that array.
 */
package app.resources.ids;

import mao.filebrowser.R;

/**
 * Final holder whose only content is the nested id groups; nothing here is instantiated or changed
 * at runtime.
 */
public final class AppResources {

    /**
     * Dimension ids as literal ints. Each is a compile-time constant, so Java inlines the value
     * into the code that reads it, and changing one here means recompiling those callers.
     */
    public static final class DimenIds {

        public static final int app_icon_size = 2131165263;
        public static final int caret_thick = 2131165274;
        public static final int color_picker_size = 2131165278;

        public static final int text_handle_min_size = 2131165438;
    }

    /**
     * Drawable ids for fast-scroll thumbs and tracks and for text selection handles, each a
     * literal int. The fast-scroll ones are consecutive from 2131230833 to 2131230843.
     */
    public static final class DrawableIds {

        public static final int fastscroll_thumb_default_holo = 2131230833;
        public static final int fastscroll_thumb_holo = 2131230834;
        public static final int fastscroll_thumb_material = 2131230835;
        public static final int fastscroll_thumb_pressed_holo = 2131230836;
        public static final int fastscroll_track_default_holo_dark = 2131230837;
        public static final int fastscroll_track_default_holo_light = 2131230838;
        public static final int fastscroll_track_holo_dark = 2131230839;
        public static final int fastscroll_track_holo_light = 2131230840;
        public static final int fastscroll_track_material = 2131230841;
        public static final int fastscroll_track_pressed_holo_dark = 2131230842;
        public static final int fastscroll_track_pressed_holo_light = 2131230843;
        /**
         * The handle drawables come in material and mtrl_alpha pairs for left, middle and right:
         * six consecutive literals from 2131230935 to 2131230940.
         */
        public static final int text_select_handle_left_material = 2131230935;
        public static final int text_select_handle_left_mtrl_alpha = 2131230936;
        public static final int text_select_handle_middle_material = 2131230937;
        public static final int text_select_handle_middle_mtrl_alpha = 2131230938;
        public static final int text_select_handle_right_material = 2131230939;
        public static final int text_select_handle_right_mtrl_alpha = 2131230940;
    }

    /**
     * View ids as literal ints. Several share names with StringIds (copy, cut, paste, selectAll)
     * but hold different values, e.g. ViewIds.copy 2131296421 against StringIds.copy 2131755085,
     * so the group must match the kind of lookup being made.
     */
    public static final class ViewIds {

        public static final int arrow = 2131296339;
        public static final int block = 2131296346;
        public static final int cancel = 2131296381;
        public static final int cancelselection = 2131296382;
        public static final int characterPicker = 2131296394;
        public static final int circle = 2131296412;
        public static final int copy = 2131296421;
        public static final int copyUrl = 2131296422;
        public static final int cut = 2131296425;
        public static final int darcula = 2131296426;
        public static final int directintent = 2131296436;
        public static final int insertion_handle = 2131296497;
        public static final int invisible = 2131296498;
        public static final int light = 2131296506;
        public static final int line = 2131296507;
        public static final int line_after_contracted = 2131296510;
        public static final int line_after_expended = 2131296511;
        public static final int line_before_contracted = 2131296512;
        public static final int line_before_expended = 2131296513;
        public static final int menu = 2131296538;
        public static final int paste = 2131296567;
        public static final int plus = 2131296571;
        public static final int redo = 2131296580;
        public static final int selectAll = 2131296621;
        public static final int showime = 2131296631;
        public static final int square = 2131296647;
        public static final int startSelectingText = 2131296652;
        public static final int stopSelectingText = 2131296653;
        public static final int switchInputMethod = 2131296657;
        public static final int undo = 2131296759;
        /**
         * The four wrap_* ids are not evenly spaced (wrap_char 2131296771, wrap_none 2131296773),
         * so no id here can be derived from another by arithmetic; each must be named directly.
         */
        public static final int wrap_char = 2131296771;
        public static final int wrap_none = 2131296773;
        public static final int wrap_whitespace = 2131296774;
        public static final int wrap_word = 2131296775;
    }

    /**
     * String ids as literal ints; copy and copyAll are separate entries, 2131755085 and
     * 2131755086.
     */
    public static final class StringIds {

        public static final int app_name = 2131755039;
        public static final int copied = 2131755083;
        public static final int copy = 2131755085;
        public static final int copyAll = 2131755086;
        public static final int cut = 2131755105;
        public static final int double_quote = 2131755122;
        public static final int paste = 2131755249;
        public static final int selectAll = 2131755317;
        public static final int single_quote = 2131755331;

        public static final int toast_overflow_of_limit = 2131755403;
    }

    /**
     * Attribute ids read from R.attr rather than written as literals. Apart from textViewStyle,
     * the names match the entries of TextViewStyleable.TextView one to one.
     */
    public static final class AttrIds {

        /**
         * textViewStyle is the only attribute here that is absent from TextViewStyleable.TextView,
         * so it has no TextView_ index.
         */
        public static final int textViewStyle = R.attr.textViewStyle;

        public static final int blinkCursorEnable = R.attr.blinkCursorEnable;
        public static final int caretForeColor = R.attr.caretForeColor;
        public static final int caretLineBack = R.attr.caretLineBack;
        public static final int caretLineVisible = R.attr.caretLineVisible;
        public static final int caretStyle = R.attr.caretStyle;
        public static final int caretWidth = R.attr.caretWidth;
        public static final int colorScheme = R.attr.colorScheme;
        public static final int cursorVisible = R.attr.cursorVisible;
        public static final int editable = R.attr.editable;
        public static final int editorExtras = R.attr.editorExtras;
        public static final int ems = R.attr.ems;
        public static final int enabled = R.attr.enabled;
        public static final int fold = R.attr.fold;
        public static final int foldBack = R.attr.foldBack;
        public static final int foldFlag = R.attr.foldFlag;
        public static final int foldFore = R.attr.foldFore;
        public static final int foldHighlightColor = R.attr.foldHighlightColor;
        public static final int foldSymbol = R.attr.foldSymbol;
        public static final int foldWidth = R.attr.foldWidth;
        public static final int gravity = R.attr.gravity;
        public static final int imeActionId = R.attr.imeActionId;
        public static final int imeActionLabel = R.attr.imeActionLabel;
        public static final int imeOptions = R.attr.imeOptions;
        public static final int lineNumber = R.attr.lineNumber;
        public static final int maxEms = R.attr.maxEms;
        public static final int maxWidth = R.attr.maxWidth;
        public static final int minEms = R.attr.minEms;
        public static final int minWidth = R.attr.minWidth;
        public static final int privateImeOptions = R.attr.privateImeOptions;
        public static final int scrollHorizontally = R.attr.scrollHorizontally;
        public static final int shadowColor = R.attr.shadowColor;
        public static final int shadowDx = R.attr.shadowDx;
        public static final int shadowDy = R.attr.shadowDy;
        public static final int shadowRadius = R.attr.shadowRadius;
        public static final int text = R.attr.text;
        public static final int textCursorDrawable = R.attr.textCursorDrawable;
        public static final int textSelectHandle = R.attr.textSelectHandle;
        public static final int textSelectHandleLeft = R.attr.textSelectHandleLeft;
        public static final int textSelectHandleRight = R.attr.textSelectHandleRight;
        public static final int width = R.attr.width;
        public static final int wrapMode = R.attr.wrapMode;
    }

    /**
     * Styleable table: TextView lists 41 attribute ids, and each TextView_ constant is that
     * attribute's position in the list. That position is how a TypedArray obtained with this array
     * is indexed; e.g. TextView_caretWidth = 5 picks R.attr.caretWidth, the sixth element.
     */
    public static final class TextViewStyleable {

        /**
         * Order is the contract. Inserting or moving an entry shifts every later position, so each
         * TextView_ constant after it must be renumbered to match.
         */
        public static final int[] TextView = new int[]{R.attr.blinkCursorEnable, R.attr.caretForeColor, R.attr.caretLineBack, R.attr.caretLineVisible, R.attr.caretStyle, R.attr.caretWidth, R.attr.colorScheme,
                R.attr.cursorVisible, R.attr.editable, R.attr.editorExtras, R.attr.ems, R.attr.enabled, R.attr.fold, R.attr.foldBack, R.attr.foldFlag,
                R.attr.foldFore, R.attr.foldHighlightColor, R.attr.foldSymbol, R.attr.foldWidth, R.attr.gravity, R.attr.imeActionId, R.attr.imeActionLabel, R.attr.imeOptions,
                R.attr.lineNumber, R.attr.maxEms, R.attr.maxWidth, R.attr.minEms, R.attr.minWidth, R.attr.privateImeOptions, R.attr.scrollHorizontally, R.attr.shadowColor,
                R.attr.shadowDx, R.attr.shadowDy, R.attr.shadowRadius, R.attr.text, R.attr.textCursorDrawable, R.attr.textSelectHandle, R.attr.textSelectHandleLeft, R.attr.textSelectHandleRight,
                R.attr.width, R.attr.wrapMode};
        /**
         * Indices run from 0 to 40 with no gaps, one per array element, in the same order as the
         * array.
         */
        public static final int TextView_blinkCursorEnable = 0;
        public static final int TextView_caretForeColor = 1;
        public static final int TextView_caretLineBack = 2;
        public static final int TextView_caretLineVisible = 3;
        public static final int TextView_caretStyle = 4;
        public static final int TextView_caretWidth = 5;
        public static final int TextView_colorScheme = 6;
        public static final int TextView_cursorVisible = 7;
        public static final int TextView_editable = 8;
        public static final int TextView_editorExtras = 9;
        public static final int TextView_ems = 10;
        public static final int TextView_enabled = 11;
        public static final int TextView_fold = 12;
        public static final int TextView_foldBack = 13;
        public static final int TextView_foldFlag = 14;
        public static final int TextView_foldFore = 15;
        public static final int TextView_foldHighlightColor = 16;
        public static final int TextView_foldSymbol = 17;
        public static final int TextView_foldWidth = 18;
        public static final int TextView_gravity = 19;
        public static final int TextView_imeActionId = 20;
        public static final int TextView_imeActionLabel = 21;
        public static final int TextView_imeOptions = 22;
        public static final int TextView_lineNumber = 23;
        public static final int TextView_maxEms = 24;
        public static final int TextView_maxWidth = 25;
        public static final int TextView_minEms = 26;
        public static final int TextView_minWidth = 27;
        public static final int TextView_privateImeOptions = 28;
        public static final int TextView_scrollHorizontally = 29;
        public static final int TextView_shadowColor = 30;
        public static final int TextView_shadowDx = 31;
        public static final int TextView_shadowDy = 32;
        public static final int TextView_shadowRadius = 33;
        /**
         * Example: text is 34 because shadowDx, shadowDy and shadowRadius fill 31 to 33 just
         * before it in the array.
         */
        public static final int TextView_text = 34;
        public static final int TextView_textCursorDrawable = 35;
        public static final int TextView_textSelectHandle = 36;
        public static final int TextView_textSelectHandleLeft = 37;
        public static final int TextView_textSelectHandleRight = 38;
        public static final int TextView_width = 39;
        /**
         * wrapMode at 40 is the last element, which matches the array length of 41.
         */
        public static final int TextView_wrapMode = 40;
    }
}
