package mao.filebrowser.plugin.editor;

/**
 * Keys of the editor settings (text_editor_preferences). They are config paths of the syntax
 * configuration, which the stored values override.
 */
public final class EditorPreferences {
    /**
     * The ListPreferences of text_editor_preferences.xml, whose summaries show their entries.
     */
    public static final String[] LIST_PREFERENCE_KEYS = {
        "tabsize", "style.default.32.size", "wrap.style", "caret.style", "view.whitespace.flags",
    };

    private EditorPreferences() {
    }
}
