package mao.common.path;

/**
 * General filename and filepath manipulation utilities.
 */
public final class FileNames {
    
    /**
     * Get the extension of a filename: the text after the last '.', or "" if there is no '.'
     * after the last '/'. <ul> <li>getExtension(null) == ""</li> <li>getExtension("") == ""</li>
     * <li>getExtension("README") == ""</li> <li>getExtension(".htaccess") == "htaccess"</li>
     * <li>getExtension("README.txt") == "txt"</li> </ul>
     * @param path the path to get the extension from, maybe null
     * @return the extension of the path without the dot or "" if none
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // A '.' only counts if no '/' follows it: "dir.d/file" gives "", while ".htaccess" gives
        // "htaccess".
        int index = indexOfExtension(path);
        if (index == -1) {
            return "";
        } else {
            return path.substring(index + 1);
        }
    }
    
    /**
     * Get the path without its extension and the dot before it. <ul> <li>getBaseName(null) ==
     * ""</li> <li>getBaseName("") == ""</li> <li>getBaseName("README") == "README"</li>
     * <li>getBaseName("README.txt") == "README"</li> <li>getBaseName("dir/file.txt") ==
     * "dir/file"</li> </ul>
     * @param path the path to get the base name from, maybe null
     * @return the path without the ending dot and extension, or "" if the path is null
     */
    public static String getBaseName(String path) {
        if (path == null) {
            return "";
        }
        // With no extension the path is returned unchanged; "dir.d/file" stays "dir.d/file".
        int index = indexOfExtension(path);
        if (index == -1) {
            return path;
        } else {
            return path.substring(0, index);
        }
    }
    
    /**
     * Returns -1 when there is no '.' or the last '/' comes after it, else the index of the last
     * '.'.
     */
    private static int indexOfExtension(String path) {
        if (path == null) {
            return -1;
        }
        int extIndex = path.lastIndexOf('.');
        if (indexOfLastSeparator(path) > extIndex) {
            return -1;
        }
        return extIndex;
    }
    
    private static int indexOfLastSeparator(String path) {
        if (path == null) {
            return -1;
        }
        return path.lastIndexOf('/');
    }
    
    /**
     * Compares two strings in natural order: spaces are skipped and runs of digits are
     * compared as numbers.
     */
    public static int compareNatural(String o1, String o2) {
        // Both arguments must be non-null. Past the end charAt gives 0, which is lower than any
        // real char, so a prefix sorts first and two exhausted strings compare equal.
        char[] thisMarker = o1.toCharArray();
        char[] thatMarker = o2.toCharArray();
        
        int thisPos = 0;
        int thatPos = 0;
        
        while (true) {
            char c1 = charAt(thisMarker, thisPos);
            char c2 = charAt(thatMarker, thatPos);
            
            // Spaces are skipped on each side, so "a 1" and "a1" compare equal.
            while (Character.isSpaceChar(c1)) {
                ++thisPos;
                c1 = charAt(thisMarker, thisPos);
            }
            while (Character.isSpaceChar(c2)) {
                ++thatPos;
                c2 = charAt(thatMarker, thatPos);
            }
            
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                /* The longer number is greater; with equal lengths the first differing digit decides. */
                int thisTmp = thisPos;
                int thatTmp = thatPos;
                int bias = 0;
                while (true) {
                    char d1 = charAt(thisMarker, thisTmp);
                    char d2 = charAt(thatMarker, thatTmp);
                    // The first difference sets bias, but a longer run overrides it: "19" against
                    // "100" gets +1 from 9 > 0, then -1 because "100" has more digits.
                    if (Character.isDigit(d1) || Character.isDigit(d2)) {
                        if (!Character.isDigit(d1)) {
                            bias = -1;
                        } else if (!Character.isDigit(d2)) {
                            bias = 1;
                        } else if (d1 != 0 || d2 != 0) {
                            if (bias == 0) {
                                if (d1 < d2) {
                                    bias = -1;
                                } else if (d1 > d2) {
                                    bias = 1;
                                }
                            }
                            thisTmp++;
                            thatTmp++;
                            continue;
                        }
                    }
                    // Runs of equal length and digits fall through and are compared character by
                    // character like other text.
                    if (bias != 0) {
                        return bias;
                    }
                    break;
                }
            }
            if (c1 == 0 && c2 == 0) {
                return 0;
            }
            if (c1 < c2) {
                return -1;
            }
            if (c1 > c2) {
                return 1;
            }
            thisPos++;
            thatPos++;
        }
    }
    
    private static char charAt(char[] array, int index) {
        if (index >= array.length) {
            return 0;
        } else {
            return array[index];
        }
    }
}
