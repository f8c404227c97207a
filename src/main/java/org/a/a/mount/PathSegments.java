/*
 * Splits path strings on '/' and '\\' into name segments in a single pass, using a small character
 * state machine that keeps "." and ".." as their own entries.
 */
package org.a.a.mount;

import java.util.ArrayList;
import java.util.List;

import org.tallafen.node.ErrorFactory;

/**
 * 路径工具
 */

public final class PathSegments {
    /**
     * 拆分路径字符串
     * <ol>
     * <li>"/" 表示根目录，返回空列表</li>
     * <li>返回部分有如下规则：
     * <ol>
     * <li>根级以"/", "\\" 为分界按序返回，不包含分隔符</li>
     * <li>可能包括 "." 当前目录，返回单个点；如 ".txt" 作为普通名称返回</li>
     * <li>可能包括 ".." 上级目录，返回双个点</li>
     * </ol>
     * </ol>
     * ns 为 null 时抛出异常。
     *
     * @see #isCurrentDir(String)
     * @see #isParentDir(String)
     */
    public static List<String> split(String ns) {
        if (ns == null)
            throw ErrorFactory.nullArgument("path");

        ArrayList<String> parts = new ArrayList<>();
        appendSegments(parts, ns);
        return parts;
    }

    /**
     * Tracks whether the scan is between segments, inside a name, or after one or two leading
     * dots; e.g. "a/./b/../c.txt" yields [a, ., b, .., c.txt].
     */
    private static void appendSegments(List<String> parts, String path) {
        final int length = path.length();

        // 0: ready(now is '/');
        // 1: name(now is other);
        // 2: .(one dot)
        // 3: ..(two dots)
        int state = 0;
        // Start index of the current segment, set at the first character after a separator.
        int begin = -1;
        for (int i = 0; i < length; i++) {
            final char ch = path.charAt(i);
            if (ch == '.') {
                if (state == 0) {
                    begin = i;
                    state = 2;
                } else if (state == 2) {
                    state = 3;
                } else if (state == 3) {
                    // A third dot makes "..." an ordinary name.
                    state = 1;
                }
                continue;
            }

            //切割
            if (ch == '/' || ch == '\\') {
                switch (state) {
                    case 1:
                        parts.add(path.substring(begin, i));
                        break;

                    case 0:
                        // Leading or repeated separators add nothing, so "//a" gives just [a] and
                        // "/" gives an empty list.
                        continue;
                    case 2:
                        parts.add(".");
                        break;

                    case 3:
                        parts.add("..");
                        break;

                    default:
                        continue;
                }

                // 切断
                state = 0;
                continue;
            }

            // Dots inside a name leave state 1 unchanged; a non-dot after one or two leading dots
            // turns ".txt" or "..x" into a name starting at begin.
            if (state != 0) {
                if (state == 2 || state == 3)
                    state = 1;
                continue;
            }

            //于起始处
            begin = i;
            state = 1;
        }


        // path 尾部
        switch (state) {
            case 1:
                parts.add(path.substring(begin));
                break;

            case 0:
                //尾部为"/"
                break;

            // A trailing "." or ".." with no separator after it, as in "a/..", is still emitted.
            case 2:
                parts.add(".");
                break;
            case 3:
                parts.add("..");
                break;
        }
    }

    /**
     * 是否当前目录
     */
    public static boolean isCurrentDir(String name) {
        return "." == name;
    }

    /**
     * 是否父级目录
     */
    public static boolean isParentDir(String name) {
        return ".." == name;
    }
}
