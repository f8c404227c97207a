/*
 * BSD 2-Clause entry: it loads its summary and full text from its own pair of raw resources and
 * reports a fixed display name.
 */
package app.license;

import android.content.Context;

public final class BsdTwoClauseLicense extends License {
    @Override
    public final String loadSummary(Context context) {
        return readRawResource(context, mao.editor.R.raw.bsd2_summary);
    }

    @Override
    public final String loadFullText(Context context) {
        return readRawResource(context, mao.editor.R.raw.bsd2_full);
    }

    @Override
    public final String getName() {
        return "BSD 2-Clause License";
    }
}
