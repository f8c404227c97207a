/*
 * Shows open-source notices as an HTML page in a WebView inside an AlertDialog. Both newInstance
 * factories put every setting into the fragment's argument Bundle, and onCreateDialog reads them
 * back when the dialog is built. buildPage writes the style sheet first, then a rule colour if one
 * is set, then the body. The body holds either one appendNotice entry per LicenseInfo or the
 * escaped text of a raw resource. A list in the arguments wins over the resource id.
 */
package app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import app.license.ApacheLicense;
import app.licensemodel.LicenseInfo;
import app.licensemodel.LicenseList;
import mao.filebrowser.R;

/**
 * Dialog that lists open-source notices as a page: per entry its name, version and address, and
 * the summary or the full text of its licence. The page is styled with a CSS style sheet, and
 * entries are separated by rules in the divider colour.
 */
public final class LicensesDialogFragment extends DialogFragment {

    /**
     * Argument keys. Only one of the list and resource-id keys is set by each factory; buildPage
     * looks for the list first.
     */
    private static final String ARG_LICENSE_LIST = "license_list";
    private static final String ARG_LICENSE_LIST_RES = "license_list_res";
    private static final String ARG_INCLUDE_OWN_LICENSE = "include_own_license";
    private static final String ARG_SHOW_FULL_TEXT = "show_full_text";
    private static final String ARG_STYLE = "style";
    private static final String ARG_THEME_ID = "theme_id";
    private static final String ARG_DIVIDER_COLOR = "divider_color";

    /**
     * Settings for newInstance. Either licenseList or licenseListResId names the notices.
     */
    public static final class Builder {
        /**
         * Notices as models; each becomes one entry, with a rule before every entry but the first.
         */
        public LicenseList licenseList;
        /** Raw resource whose text is shown as it is, used when licenseList is null. */
        public Integer licenseListResId;
        /** Adds the notice of this dialog itself after the others. */
        public boolean includeOwnLicense;
        /**
         * true takes each licence's getFullText, false its getSummary.
         */
        public boolean showFullText;
        /** CSS rules of the page. */
        public String style;
        /** Dialog theme; 0 takes the context's alert dialog theme. */
        public int themeId;
        /** Colour of the rules between entries; 0 leaves the page's default. */
        public int dividerColor;

        /** The style starts as the app's default style sheet. */
        public Builder(Context context) {
            // Callers may overwrite style afterwards; null adds no CSS at all.
            style = context.getString(R.string.licenses_default_style);
        }
    }

    /**
     * The list is stored as a Parcelable, so a recreated fragment rebuilds the same page from its
     * arguments.
     */
    public static LicensesDialogFragment newInstance(LicenseList licenseList, boolean includeOwnLicense,
                                                     boolean showFullText, String style, int themeId,
                                                     int dividerColor) {
        Bundle args = buildArguments(includeOwnLicense, showFullText, style, themeId, dividerColor);
        args.putParcelable(ARG_LICENSE_LIST, licenseList);
        return create(args);
    }

    /**
     * The resource's text is shown escaped inside a pre block, not split into entries.
     */
    public static LicensesDialogFragment newInstance(int licenseListResId, boolean includeOwnLicense,
                                                     boolean showFullText, String style, int themeId,
                                                     int dividerColor) {
        Bundle args = buildArguments(includeOwnLicense, showFullText, style, themeId, dividerColor);
        args.putInt(ARG_LICENSE_LIST_RES, licenseListResId);
        return create(args);
    }

    /**
     * Settings shared by both factories; the caller adds the list or the resource id afterwards.
     */
    private static Bundle buildArguments(boolean includeOwnLicense, boolean showFullText, String style,
                                         int themeId, int dividerColor) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_INCLUDE_OWN_LICENSE, includeOwnLicense);
        args.putBoolean(ARG_SHOW_FULL_TEXT, showFullText);
        args.putString(ARG_STYLE, style);
        args.putInt(ARG_THEME_ID, themeId);
        args.putInt(ARG_DIVIDER_COLOR, dividerColor);
        return args;
    }

    /**
     * All state goes into the arguments, since the framework recreates fragments through the empty
     * constructor and restores only those.
     */
    private static LicensesDialogFragment create(Bundle args) {
        LicensesDialogFragment fragment = new LicensesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();

        WebView webView = new WebView(context);
        // The page is passed as a string with no base URL, decoded as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, buildPage(context, args), "text/html", "UTF-8", null);

        // A theme id of 0 lets AlertDialog.Builder fall back to the context's alert dialog theme;
        // the close button has no listener and just dismisses.
        return new AlertDialog.Builder(context, args.getInt(ARG_THEME_ID))
                .setTitle(R.string.licenses_dialog_title)
                .setView(webView)
                .setPositiveButton(R.string.close, null)
                .create();
    }

    private static String buildPage(Context context, Bundle args) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><style type=\"text/css\">");
        String style = args.getString(ARG_STYLE);
        if (style != null) {
            page.append(style);
        }
        // Example: 0xFF336699 & 0xFFFFFF gives 0x336699, written as "#336699", so alpha is
        // dropped; Locale.ROOT keeps the hex digits ASCII.
        int dividerColor = args.getInt(ARG_DIVIDER_COLOR);
        // 0 means no colour, so a fully transparent black cannot be picked; opaque black
        // 0xFF000000 still gives #000000.
        if (dividerColor != 0) {
            page.append(String.format(Locale.ROOT, " hr { border: 0; height: 1px; background-color: #%06X; }",
                    dividerColor & 0xFFFFFF));
        }
        page.append("</style></head><body>");

        LicenseList licenseList = args.getParcelable(ARG_LICENSE_LIST);
        if (licenseList != null) {
            boolean showFullText = args.getBoolean(ARG_SHOW_FULL_TEXT);
            List<LicenseInfo> licenses = licenseList.licenses;
            // Passing i > 0 puts a rule between entries but none above the first.
            for (int i = 0; i < licenses.size(); i++) {
                appendNotice(context, page, licenses.get(i), showFullText, i > 0);
            }
            if (args.getBoolean(ARG_INCLUDE_OWN_LICENSE)) {
                // The version is empty, so appendNotice leaves out that line.
                LicenseInfo own = new LicenseInfo("LicensesDialog", "https://github.com/PSDev/LicensesDialog", "",
                        new ApacheLicense());
                // This entry gets a rule only when at least one listed entry comes before it.
                appendNotice(context, page, own, showFullText, !licenses.isEmpty());
            }
        } else {
            // Escaping makes any markup in the raw text show literally.
            page.append("<pre>")
                    .append(TextUtils.htmlEncode(readRawText(context, args.getInt(ARG_LICENSE_LIST_RES))))
                    .append("</pre>");
        }
        return page.append("</body></html>").toString();
    }

    /**
     * Empty version and address lines are left out.
     */
    private static void appendNotice(Context context, StringBuilder page, LicenseInfo info,
                                     boolean showFullText, boolean divider) {
        if (divider) {
            page.append("<hr/>");
        }
        // Every field is HTML-escaped, so characters such as < or & in a name cannot break the
        // page.
        page.append("<ul><li><b>").append(TextUtils.htmlEncode(info.name)).append("</b></li>");
        if (!TextUtils.isEmpty(info.version)) {
            page.append("<li>").append(TextUtils.htmlEncode(info.version)).append("</li>");
        }
        if (!TextUtils.isEmpty(info.url)) {
            page.append("<li>").append(TextUtils.htmlEncode(info.url)).append("</li>");
        }
        page.append("</ul>");
        String text = showFullText ? info.license.getFullText(context) : info.license.getSummary(context);
        // The licence name goes in a paragraph and its text in pre, which keeps the text's line
        // breaks.
        page.append("<p>").append(TextUtils.htmlEncode(info.license.getName())).append("</p><pre>")
                .append(TextUtils.htmlEncode(text)).append("</pre>");
    }

    /**
     * The delimiter "\\A" matches only the start of input, so the single token is the whole
     * stream; an empty resource has no token and gives "".
     */
    private static String readRawText(Context context, int id) {
        try (InputStream in = context.getResources().openRawResource(id);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            // An IOException, as from closing the stream, is rethrown unchecked so buildPage need
            // not declare it.
            throw new IllegalStateException(e);
        }
    }
}
