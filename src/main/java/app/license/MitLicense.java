/*
 * MIT License entry: summary and full text come from two raw resources, and getName returns a
 * fixed display name.
 */
package app.license;

import android.content.Context;

public final class MitLicense extends License {
    @Override
    public final String loadSummary(Context context) {
        return readRawResource(context, mao.editor.R.raw.mit_summary);
    }

    @Override
    public final String loadFullText(Context context) {
        return readRawResource(context, mao.editor.R.raw.mit_full);
    }

    @Override
    public final String getName() {
        return "MIT License";
    }
}
