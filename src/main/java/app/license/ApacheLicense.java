/*
 * Apache License 2.0 entry: its summary and full text are read from two raw resources through
 * readRawResource, and getName returns a fixed display name.
 */
package app.license;

import android.content.Context;

public final class ApacheLicense extends License {
    @Override
    public final String loadSummary(Context context) {
        return readRawResource(context, mao.editor.R.raw.asl_20_summary);
    }

    @Override
    public final String loadFullText(Context context) {
        return readRawResource(context, mao.editor.R.raw.asl_20_full);
    }

    @Override
    public final String getName() {
        return "Apache Software License 2.0";
    }
}
