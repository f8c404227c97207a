package mao.filebrowser.plugin.editor.syntax;

import android.content.Context;
import android.graphics.Color;
import android.jscintilla.Scintilla;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigValue;
import com.typesafe.config.ConfigValueFactory;
import com.typesafe.config.ConfigValueType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import commons.text.TextView;

/**
 * Apply highlight and styles for lexers.
 * <p>
 * Default configuration is defined on file <code>default-scheme.conf</code>
 * and can be override on files <code>xx.conf</code>
 */
public final class SyntaxStyles {

    /**
     * Returns a config for the lexer, empty config if not found.
     *
     * @param context Application context.
     * @param schemeConfig Config that contains {@code lexer.xxx.name} and
     *                     {@code lexer.xxx.conf}.
     * @param lexer Name of the lexer.
     *
     * @return Resolved config.
     */
    private static Config loadLexerConfig(Context context,
        Config schemeConfig, String lexer) {
        // A lexer needs both lexer.<name>.name and lexer.<name>.conf in patterns.conf. If either
        // is missing, no scheme file is loaded.
        String keyName = format("lexer.%s.name", lexer);
        if (!schemeConfig.hasPath(keyName)) {
            // Lexer not defined: no configuration
            return ConfigFactory.empty();
        }

        String keyConf = format("lexer.%s.conf", lexer);
        if (!schemeConfig.hasPath(keyConf)) {
            // No configuration file for the lexer
            return ConfigFactory.empty();
        }
        // Lookup lexer name
        String lexerName = schemeConfig.getString(keyName);
        // The lexer key and the value of lexer.<key>.name are attached under "language" and
        // "lexer", the keys that detectLanguage and applyLexerSettings read back. For example, key
        // "java" with lexer.java.name = "cpp" gives language "java" and lexer "cpp".
        return SyntaxConfigLoader.loadSchemeConfig(context, schemeConfig.getString(keyConf))
            .withValue("language", ConfigValueFactory.fromAnyRef(lexer))
            .withValue("lexer", ConfigValueFactory.fromAnyRef(lexerName));
    }

    /**
     * Returns the keys defined under {@code file.patterns} in {@code patterns.conf}.
     *
     * @param context Application context.
     *
     * @return Keys of the file patterns.
     */
    public static ArrayList<String> listFilePatterns(Context context) {
        // The result follows the iteration order of the file.patterns entries. It is empty when
        // patterns.conf has no file.patterns section.
        ArrayList<String> patterns = new ArrayList<>();
        Config schemeConf = SyntaxConfigLoader.loadPatterns(context);
        if (!schemeConf.hasPath("file.patterns")) {
            return patterns;
        }
        for (Map.Entry<String, ConfigValue> e :
            schemeConf.getObject("file.patterns").entrySet()) {
            patterns.add(e.getKey());
        }
        return patterns;
    }

    /**
     * Load lexer and configurations for the specified file, also or override
     * settings via {@code config}.
     * <p>
     * Use {@code config} to override default configurations and config by file
     * specific settings.
     *
     * @param textView Target text view.
     * @param fileName File name.
     * @param config Custom configuration.
     *
     * @return Language if applied, or "text" if not applied.
     */
    public static String detectLanguage(TextView textView, String fileName,
        Map<String, ?> config) {

        Config userConfig = ConfigFactory.parseMap(config);

        Context context = textView.getContext();
        Config parsedSyntaxConfig = ConfigFactory.empty();
        Config schemeConf = SyntaxConfigLoader.loadPatterns(context);
        if (schemeConf.hasPath("file.patterns")) {
            // Stays "text" when no pattern matches. loadLexerConfig is still called with it, so a
            // lexer.text entry in patterns.conf applies to unmatched files.
            String lexer = "text";
            for (Map.Entry<String, ConfigValue> entry :
                schemeConf.getObject("file.patterns").entrySet()) {

                // Each value is a ';'-separated list of suffixes matched case-sensitively with
                // endsWith. For example, ".c;.h" matches "main.h" but not "MAIN.H". An empty item
                // between two ';' matches every name. The first matching entry wins.
                String[] fileExts = ((String) entry.getValue().unwrapped()).split(";");
                boolean match = false;
                for (String fileExt : fileExts) {
                    if (fileName.endsWith(fileExt)) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    continue;
                }
                lexer = entry.getKey();
                break;
            }

            parsedSyntaxConfig = loadLexerConfig(context, schemeConf, lexer);
        }

        Config finalConfig = userConfig.withFallback(parsedSyntaxConfig).resolve();
        // Nothing is applied here, so the text view keeps its current lexer and styles.
        if (finalConfig.isEmpty() || !finalConfig.hasPath("language")) {
            // No configuration for the config
            return "text";
        }
        // Read from finalConfig, not from the pattern key matched above.
        String language = finalConfig.getString("language");
        applyLexerSettings(textView, finalConfig, language);

        return language;
    }

    /**
     * Applies a lexer chosen by its patterns.conf key instead of by file name. The key itself is
     * used for keyword lookup and is returned.
     */
    public static String applyLexer(TextView textView, String lexer,
        Map<String, ?> userSettings) {

        Config schemeConfig = ConfigFactory.parseMap(userSettings);
        Context context = textView.getContext();

        Config parsedSyntaxConfig = loadLexerConfig(context,
            SyntaxConfigLoader.loadPatterns(context), lexer);
        Config finalConfig = schemeConfig.withFallback(parsedSyntaxConfig).resolve();
        if (finalConfig.isEmpty() || !finalConfig.hasPath("lexer")) {
            // No configuration for the config
            return "text";
        }

        applyLexerSettings(textView, finalConfig, lexer);
        // Redraws so the new styles show at once. detectLanguage leaves this to its caller.
        textView.invalidate();
        return lexer;
    }

    /**
     * Apply custom additional settings for the lexer.
     *
     * @param textView The target text view.
     * @param schemeConfig Config for the lexer.
     * @param language Language.
     */
    private static void applyLexerSettings(TextView textView,
        Config schemeConfig, String language) {

        long ptr = textView.getScintilla();
        // Set lexer
        String lexerName = schemeConfig.getString("lexer");
        // The lexer is chosen before the keyword lists and properties below are sent, so they go
        // to this lexer.
        Scintilla.setLexerLanguage(ptr, lexerName);

        // Set key words
        String keywords = "keywords." + language;
        // keywords.<language> fills set 0, and keywords2 to keywords8 fill sets 1 to 7. For
        // example, keywords3.java goes to set 2. No key is read for keywords1.
        if (schemeConfig.hasPath(keywords)) {
            keywords = schemeConfig.getString(keywords);
            Scintilla.setKeyWords(ptr,
                0 /* Set1 */, keywords);
        }
        for (int i = 2; i <= 8; i++) {
            keywords = format("keywords%d.%s", i, language);
            if (schemeConfig.hasPath(keywords)) {
                keywords = schemeConfig.getString(keywords);
                Scintilla.setKeyWords(ptr, i - 1, keywords);
            }
        }

        // Set additional lexer options
        for (String key : scintillaOptionKeys) {
            if (!schemeConfig.hasPath(key)) {
                continue;
            }
            // Both fold keys are sent as "1" or "0" from a boolean option, and fold.enable is sent
            // under the name fold. All other listed keys are passed through as their string value.
            if ("fold.enable".equals(key)) {
                // fold.enable => fold
                Scintilla.setProperty(ptr, "fold", getBooleanOption(schemeConfig, key, false) ?
                    "1" : "0");
            } else if ("fold.comment".equals(key)) {
                Scintilla.setProperty(ptr, "fold.comment", getBooleanOption(schemeConfig, key, false) ?
                    "1" : "0");
            } else {
                Scintilla.setProperty(ptr, key, schemeConfig.getString(key));
            }
        }

        // Apply styles
        applyStyles(textView.getContext(), ptr, schemeConfig, lexerName);

        // Set idle styling mode
        Scintilla.setIdleStyling(ptr,
            getIntOption(schemeConfig, "idle.styling", 3));

        // Set tab size
        Scintilla.setTabWidth(ptr,
            getIntOption(schemeConfig, "tabsize", 4));

        // Set caret style
        Scintilla.setCaretStyle(ptr,
            getIntOption(schemeConfig, "caret.style", 1));
        textView.setBlinkCursor(getBooleanOption(schemeConfig, "caret.blink", true));

        // Show caret line
        Scintilla.setCaretLineVisible(ptr,
            getBooleanOption(schemeConfig, "caret.lineVisible", true));

        // Set caret line color
        Scintilla.setCaretLineBack(ptr,
            getColorOption(schemeConfig, "caret.lineBack", 0xFFFAE3));

        // Set caret color
        Scintilla.setCaretFore(ptr,
            getColorOption(schemeConfig, "caret.fore", 0xFF000000));

        // Set white-space rendering options
        Scintilla.setViewWhitespace(ptr,
            getIntOption(schemeConfig, "view.whitespace.flags", 0));
        Scintilla.setWhitespaceFore(ptr,
            getColorOption(schemeConfig, "view.whitespace.fore", 0xFF888888));
        Scintilla.setWhitespaceSize(ptr,
            getIntOption(schemeConfig, "view.whitespace.size", 3));

        // Set EOL rendering options
        Scintilla.setViewEol(ptr,
            getBooleanOption(schemeConfig, "view.eol", false));

        // Set line number margin
        textView.setShowLineNumber(getBooleanOption(schemeConfig,
            "view.lineNumber", true));

        // Set wrap style
        textView.setWrapMode(getIntOption(schemeConfig,
            "wrap.style", 0));
        Scintilla.setWrapVisualFlags(ptr, getIntOption(schemeConfig,
            "wrap.visual.flags", 0));

        // Set fold flags
        Scintilla.setFoldFlags(ptr, getIntOption(schemeConfig,
            "fold.flags", 16));

        // Set fold margin options
        textView.setFold(getBooleanOption(schemeConfig,
            "fold.enable", false));
        textView.applyStyleScheme(
            getIntOption(schemeConfig, "fold.symbols", 0),
            getColorOption(schemeConfig, "fold.fore", 0xFFFFFFFF),
            getColorOption(schemeConfig, "fold.back", 0xFF000000),
            getColorOption(schemeConfig, "fold.highlight.color", 0xFFFF0000)
        );

        // Set selection back
        Scintilla.setSelBack(ptr,
            getColorOption(schemeConfig, "selection.back", 0xFF888888));
        // The selection foreground is set only when selection.usefore is true. Otherwise the call
        // is skipped.
        if (getBooleanOption(schemeConfig, "selection.usefore", false)) {
            Scintilla.setSelFore(ptr, getColorOption(schemeConfig, "selection.fore", 0xFFFFFFFF));
        }
    }

    /**
     * Called with the lexer name, so style sections are keyed by it (for example style.cpp.5),
     * while keyword keys use the language.
     */
    private static void applyStyles(Context context, long ptr,
        Config schemeConfig, String language) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Default style
        final int STYLE_DEFAULT = 32;
        // 32 is Scintilla's STYLE_DEFAULT and 33 to 40 are its predefined styles. The default
        // style is applied first, then styleClearAll copies it to every style, then the remaining
        // styles.
        ConfigObject style = schemeConfig.getObject(format("style.default.%d",
            STYLE_DEFAULT));
        applyStyleProperties(dm, ptr, STYLE_DEFAULT, style);
        Scintilla.styleClearAll(ptr);
        // Predefined styles: 33-40
        applyStyleRange(dm, ptr, schemeConfig, "default", 33, 40);

        // Language specific styles
        applyStyleRange(dm, ptr, schemeConfig, language, 0, 255);
    }

    /**
     * The range is inclusive. Style 32 is always skipped because applyStyles applies it
     * separately, so a style.<section>.32 entry has no effect here.
     */
    private static void applyStyleRange(DisplayMetrics dm, long ptr,
        Config schemeConfig, String section, int start, int end) {
        for (int i = start; i <= end; i++) {
            if (i == STYLE_DEFAULT) {
                continue;
            }
            String key = format("style.%s.%d", section, i);
            if (!schemeConfig.hasPath(key)) {
                // Style not defined
                continue;
            }
            applyStyleProperties(dm, ptr, i, schemeConfig.getObject(key));
        }
    }

    /**
     * Applies style properties to a style.
     *
     * @param dm Display metrics.
     * @param ptr Scintilla pointer.
     * @param style Style number.
     * @param styleConfig Style configuration.
     */
    private static void applyStyleProperties(DisplayMetrics dm, long ptr,
        int style, ConfigObject styleConfig) {
        // Unknown property names are ignored. Each known property expects one type, for example a
        // boolean for bold and a number for weight and caseforce.
        for (Map.Entry<String, ConfigValue> entry : styleConfig.entrySet()) {
            switch (entry.getKey()) {
                case "fore":
                    Scintilla.styleSetFore(ptr, style,
                        parseColor((String) entry.getValue().unwrapped()));
                    break;
                case "back":
                    Scintilla.styleSetBack(ptr, style,
                        parseColor((String) entry.getValue().unwrapped()));
                    break;
                case "font":
                    Scintilla.styleSetFont(ptr, style, (String) entry.getValue().unwrapped());
                    break;
                case "size":
                    // Size is in sp and converted to pixels for this display. For example, 14 at
                    // density 2.0 and font scale 1.0 gives 28. Numbers and numeric strings are
                    // accepted, other types keep 14, and fractions are truncated.
                    int size = 14;
                    ConfigValue value = entry.getValue();
                    if (value.valueType() == ConfigValueType.NUMBER) {
                        size = ((Number) value.unwrapped()).intValue();
                    } else if (value.valueType() == ConfigValueType.STRING) {
                        size = Integer.parseInt((String) value.unwrapped());
                    }
                    Scintilla.styleSetSize(ptr, style, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, size, dm));
                    break;
                case "italics":
                    Scintilla.styleSetItalic(ptr, style,
                        (boolean) entry.getValue().unwrapped());
                    break;
                case "bold":
                    Scintilla.styleSetBold(ptr, style,
                        (boolean) entry.getValue().unwrapped());
                    break;
                case "weight":
                    Scintilla.styleSetWeight(ptr, style,
                        ((Number) entry.getValue().unwrapped()).intValue());
                    break;
                case "eolfilled":
                    Scintilla.styleSetEolFilled(ptr, style,
                        (boolean) entry.getValue().unwrapped());
                    break;
                case "underlined":
                    Scintilla.styleSetUnderline(ptr, style,
                        (boolean) entry.getValue().unwrapped());
                    break;
                case "caseforce":
                    Scintilla.styleSetCase(ptr, style,
                        ((Number) entry.getValue().unwrapped()).intValue());
                    break;
                case "visible":
                    Scintilla.styleSetVisible(ptr, style,
                        (boolean) entry.getValue().unwrapped());
                    break;
            }
        }
    }

    /**
     * Format string with locale insensitive.
     *
     * @param fmt Format string.
     * @param args Arguments
     *
     * @return Formatted string.
     */
    private static String format(String fmt, Object... args) {
        // Locale.ENGLISH keeps %d as ASCII digits, so keys such as style.cpp.5 match the config in
        // every locale.
        return String.format(Locale.ENGLISH, fmt, args);
    }

    /**
     * Returns a color option.
     *
     * @param schemeConfig The config.
     * @param name Option name.
     * @param def Default value.
     *
     * @return Color value.
     */
    private static int getColorOption(Config schemeConfig, String name, int def) {
        // A value counts as a color only if it starts with '#'. Anything else, including a missing
        // key, yields def, which is passed on without the alpha fix in parseColor.
        String value = getStringOption(schemeConfig, name);
        if (value.startsWith("#")) {
            return parseColor(value);
        }
        return def;
    }

    /**
     * Expects '#' followed by hex digits. "#FF0000" gives 0xFFFF0000 once alpha is added, while
     * "#80FF0000" keeps alpha 0x80. An explicit 00 alpha is also made opaque, and unparseable
     * input gives 0, which becomes opaque black.
     */
    private static int parseColor(String value) {
        int color = 0;
        try {
            color = (int) Long.parseLong(value.substring(1), 16);
        } catch (NumberFormatException e) {
            // ignore: color=0
        }
        if (Color.alpha(color) == 0) {
            // Set alpha
            color |= 0xFF000000;
        }
        return color;
    }

    /**
     * Returns a string option.
     *
     * @param config The config.
     * @param name Option name.
     *
     * @return Option value.
     */
    private static String getStringOption(Config config, String name) {
        // A missing key reads as an empty string, so callers can test its prefix without a null
        // check.
        if (config.hasPath(name)) {
            return config.getString(name);
        }
        return "";
    }

    /**
     * Returns an int option.
     *
     * @param config The config.
     * @param name Option name.
     * @param def Default value
     *
     * @return Option value.
     */
    private static int getIntOption(Config config, String name,
        int def) {
        if (config.hasPath(name)) {
            return config.getInt(name);
        }
        return def;
    }

    /**
     * Returns a boolean option.
     * @param config The config.
     * @param name Option name.
     * @param def Default value.
     *
     * @return Option value.
     */
    private static boolean getBooleanOption(Config config,
        String name, boolean def) {
        if (config.hasPath(name)) {
            return config.getBoolean(name);
        }
        return def;
    }

    /**
     * Scintilla's STYLE_DEFAULT. applyStyleRange skips it because applyStyles sets it separately.
     */
    private static final int STYLE_DEFAULT = 32;

    /**
     * Lexer property keys passed to Scintilla when present in the config.
     * {@code fold.enable} is passed as {@code fold}.
     */
    private static final String[] scintillaOptionKeys = {
        "asp.default.language",
        "fold.enable",
        "fold.abl.comment.multiline",
        "fold.abl.syntax.based",
        "fold.asm.comment.explicit",
        "fold.asm.comment.multiline",
        "fold.asm.explicit.anywhere",
        "fold.asm.explicit.end",
        "fold.asm.explicit.start",
        "fold.asm.syntax.based",
        "fold.at.else",
        "fold.baan.inner.level",
        "fold.baan.keywords.based",
        "fold.baan.sections",
        "fold.baan.syntax.based",
        "fold.basic.comment.explicit",
        "fold.basic.explicit.anywhere",
        "fold.basic.explicit.end",
        "fold.basic.explicit.start",
        "fold.basic.syntax.based",
        "fold.coffeescript.comment",
        "fold.comment",
        "fold.comment.nimrod",
        "fold.comment.yaml",
        "fold.compact",
        "fold.cpp.comment.explicit",
        "fold.cpp.comment.multiline",
        "fold.cpp.explicit.anywhere",
        "fold.cpp.explicit.end",
        "fold.cpp.explicit.start",
        "fold.cpp.preprocessor.at.else",
        "fold.cpp.syntax.based",
        "fold.d.comment.explicit",
        "fold.d.comment.multiline",
        "fold.d.explicit.anywhere",
        "fold.d.explicit.end",
        "fold.d.explicit.start",
        "fold.d.syntax.based",
        "fold.directive",
        "fold.haskell.imports",
        "fold.html",
        "fold.html.preprocessor",
        "fold.hypertext.comment",
        "fold.hypertext.heredoc",
        "fold.perl.at.else",
        "fold.perl.comment.explicit",
        "fold.perl.package",
        "fold.perl.pod",
        "fold.preprocessor",
        "fold.quotes.nimrod",
        "fold.quotes.python",
        "fold.rust.comment.explicit",
        "fold.rust.comment.multiline",
        "fold.rust.explicit.anywhere",
        "fold.rust.explicit.end",
        "fold.rust.explicit.start",
        "fold.rust.syntax.based",
        "fold.sql.at.else",
        "fold.sql.only.begin",
        "fold.verilog.flags",
        "html.tags.case.sensitive",
        "lexer.asm.comment.delimiter",
        "lexer.baan.styling.within.preprocessor",
        "lexer.caml.magic",
        "lexer.cpp.allow.dollars",
        "lexer.cpp.backquoted.strings",
        "lexer.cpp.escape.sequence",
        "lexer.cpp.hashquoted.strings",
        "lexer.cpp.track.preprocessor",
        "lexer.cpp.triplequoted.strings",
        "lexer.cpp.update.preprocessor",
        "lexer.cpp.verbatim.strings.allow.escapes",
        "lexer.css.hss.language",
        "lexer.css.less.language",
        "lexer.css.scss.language",
        "lexer.d.fold.at.else",
        "lexer.errorlist.escape.sequences",
        "lexer.errorlist.value.separate",
        "lexer.flagship.styling.within.preprocessor",
        "lexer.haskell.allow.hash",
        "lexer.haskell.allow.questionmark",
        "lexer.haskell.allow.quotes",
        "lexer.haskell.cpp",
        "lexer.haskell.import.safe",
        "lexer.html.django",
        "lexer.html.mako",
        "lexer.json.allow.comments",
        "lexer.json.escape.sequence",
        "lexer.metapost.comment.process",
        "lexer.metapost.interface.default",
        "lexer.pascal.smart.highlighting",
        "lexer.props.allow.initial.spaces",
        "lexer.python.keywords2.no.sub.identifiers",
        "lexer.python.literals.binary",
        "lexer.python.strings.b",
        "lexer.python.strings.f",
        "lexer.python.strings.over.newline",
        "lexer.python.strings.u",
        "lexer.python.unicode.identifiers",
        "lexer.rust.fold.at.else",
        "lexer.sql.allow.dotted.word",
        "lexer.sql.backticks.identifier",
        "lexer.sql.numbersign.comment",
        "lexer.tex.auto.if",
        "lexer.tex.comment.process",
        "lexer.tex.interface.default",
        "lexer.tex.use.keywords",
        "lexer.verilog.allupperkeywords",
        "lexer.verilog.fold.preprocessor.else",
        "lexer.verilog.portstyling",
        "lexer.verilog.track.preprocessor",
        "lexer.verilog.update.preprocessor",
        "lexer.xml.allow.scripts",
        "nsis.ignorecase",
        "nsis.uservars",
        "ps.level",
        "sql.backslash.escapes",
        "styling.within.preprocessor",
        "tab.timmy.whinge.level",
    };
}
