package mao.fileutils;

import java.util.Locale;

public final class SizeFormat {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private SizeFormat() {
    }

    /**
     * Bytes in the largest unit of 1024 that keeps the value at least 1, e.g. 1536 as "1.5 KB".
     */
    public static String format(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
