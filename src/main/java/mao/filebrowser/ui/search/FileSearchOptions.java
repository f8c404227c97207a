/*
 * Holds the raw text of a file search form and turns it into one filter for FileTraversal. The
 * form binds to the public CharSequence fields and flags, and buildFilter parses them only when it
 * is called. Empty or invalid text never throws; it falls back to a default bound instead. A name
 * wildcard filter is always added, and the size, date and mode filters are added only when their
 * enable flag is set, all wrapped in one AndFilter. getDepth parses the depth text in the same
 * forgiving way.
 */
package mao.filebrowser.ui.search;

import android.text.TextUtils;

import androidx.databinding.BaseObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mao.filebrowser.R;
import mao.filebrowser.ui.BaseApp;
import mao.fileutils.FileTraversal;

public final class FileSearchOptions extends BaseObservable {
    public CharSequence searchKey = "";
    public boolean enableSize;
    public boolean enableTime;
    public boolean enablePerm;
    public CharSequence minSize = "";
    public CharSequence maxSize = "";
    public CharSequence minTime = "";
    public CharSequence maxTime = "";
    public CharSequence permission = "";
    /**
     * Depth starts as the text "1", which getDepth also returns when parsing fails.
     */
    public CharSequence depth = "1";
    /**
     * The chosen unit labels are mapped to a multiplier in buildFilter by their position in
     * sizeUnits and timeUnits, not by their text.
     */
    public CharSequence sizeUnit;
    public CharSequence timeUnit;
    public final List<CharSequence> sizeUnits = new ArrayList<>();
    public final List<CharSequence> timeUnits = new ArrayList<>();

    public FileSearchOptions() {
        // Each unit list comes from a string array, and its first entry becomes the default
        // choice. With an empty array the unit stays null and indexOf yields -1, so buildFilter
        // takes its default branch.
        Collections.addAll(sizeUnits, BaseApp.getAppResources()
                .getStringArray(R.array.file_size_units));
        if (!sizeUnits.isEmpty()) sizeUnit = sizeUnits.get(0);
        Collections.addAll(timeUnits, BaseApp.getAppResources()
                .getStringArray(R.array.file_time_units));
        if (!timeUnits.isEmpty()) timeUnit = timeUnits.get(0);
    }

    public FileTraversal.FileFilter buildFilter() {
        final List<FileTraversal.FileFilter> filters = new ArrayList<>();
        filters.add(new FileTraversal.WildcardFilter(searchKey.toString()));

        if (enableSize) {
            long minB = 0L;
            long maxB = Long.MAX_VALUE;
            // Position 0 means KiB and position 1 means MiB; any other position, including -1 for
            // a null unit, keeps 1024. Example: maxSize "2" with the second unit gives 2 * 1048576
            // = 2097152 bytes.
            int unit = 1024;
            int index = sizeUnits.indexOf(sizeUnit);
            switch (index) {
                case 0:
                    unit = 1024;
                    break;
                case 1:
                    unit = 1024 * 1024;
                    break;
                default:
                    break;
            }
            // An empty or non-numeric bound, or one beyond the long range, leaves the open
            // default: 0 for the minimum and Long.MAX_VALUE for the maximum.
            try {
                if (!TextUtils.isEmpty(minSize)) {
                    minB = Long.parseLong(minSize.toString()) * unit;
                }
            } catch (Exception ignored) {}
            try {
                if (!TextUtils.isEmpty(maxSize)) {
                    maxB = Long.parseLong(maxSize.toString()) * unit;
                }
            } catch (Exception ignored) {}
            filters.add(new FileTraversal.FileSizeFilter(minB, maxB));
        }

        if (enableTime) {
            // Times are ages counted back from one reading of now, so minTime is the youngest age
            // and maxTime the oldest. Example in days: minTime "1" and maxTime "7" give minT = now
            // - 86400000 and maxT = now - 604800000, the earlier instant.
            final long now = System.currentTimeMillis();
            long minT = now;
            long maxT = 0L;
            // Positions 0, 1 and 2 select days, hours and minutes in milliseconds. Any other
            // position leaves 0, which collapses both parsed bounds to now.
            int unit = 0;
            int index = timeUnits.indexOf(timeUnit);
            switch (index) {
                case 0:
                    unit = 1000 * 60 * 60 * 24;
                    break;
                case 1:
                    unit = 1000 * 60 * 60;
                    break;
                case 2:
                    unit = 1000 * 60;
                    break;
                default:
                    break;
            }
            try {
                if (!TextUtils.isEmpty(minTime)) {
                    minT -= Long.parseLong(minTime.toString()) * unit;
                }
            } catch (Exception ignored) {}
            try {
                if (!TextUtils.isEmpty(maxTime)) {
                    // With no maxTime the lower bound stays 0, the start of the epoch.
                    maxT = now - Long.parseLong(maxTime.toString()) * unit;
                }
            } catch (Exception ignored) {}
            // The earlier instant goes first, so the arguments are (oldest, youngest).
            filters.add(new FileTraversal.FileDateFilter(maxT, minT));
        }

        if (enablePerm) {
            int mode = 0;
            try {
                // The permission text is read as octal, so "755" becomes 493; text that cannot be
                // parsed leaves mode 0.
                mode = Integer.parseInt(permission.toString(), 8);
            } catch (Exception ignored) {}
            filters.add(new FileTraversal.FileModeFilter(mode));
        }

        return new FileTraversal.AndFilter(filters);
    }

    public int getDepth() {
        // Falls back to 1 when depth is not a whole number or is null.
        int d = 1;
        try {
            d = Integer.parseInt(depth.toString());
        } catch (Exception ignored) {}
        return d;
    }

    @Override
    public String toString() {
        return "FileSearchOptions{" +
                "searchKey=" + searchKey +
                ", enableSize=" + enableSize +
                ", enableTime=" + enableTime +
                ", enablePerm=" + enablePerm +
                ", minSize=" + minSize +
                ", maxSize=" + maxSize +
                ", minTime=" + minTime +
                ", maxTime=" + maxTime +
                ", permission=" + permission +
                ", sizeUnit=" + sizeUnit +
                ", timeUnit=" + timeUnit +
                ", sizeUnits=" + sizeUnits +
                ", timeUnits=" + timeUnits +
                '}';
    }
}
