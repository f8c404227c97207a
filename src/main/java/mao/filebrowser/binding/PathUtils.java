package mao.filebrowser.binding;

import java.util.Collections;
import java.util.List;

import org.tallafen.node.j;

public final class PathUtils {

    public static List<String> getRelativePaths(j path1, j path2) {
        // Returns an empty list when path1.c(path2) holds. It also returns an empty list when
        // building the list throws.
        if (path1.c(path2)) {
            return Collections.emptyList();
        }
        List<String> paths;
        try {
            paths = org.a.a.c.a_2.a(path2.a(path1));
        } catch (Exception e) {
            paths = Collections.emptyList();
        }
        return paths;
    }
}
