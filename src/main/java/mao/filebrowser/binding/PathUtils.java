package mao.filebrowser.binding;

import java.util.Collections;
import java.util.List;

import org.a.a.mount.PathSegments;
import org.tallafen.node.VfsPath;

public final class PathUtils {

    public static List<String> getRelativePaths(VfsPath path1, VfsPath path2) {
        // Returns an empty list when path1.pathEquals(path2) holds. It also returns an empty list
        // when building the list throws.
        if (path1.pathEquals(path2)) {
            return Collections.emptyList();
        }
        List<String> paths;
        try {
            paths = PathSegments.split(path2.relativePath(path1));
        } catch (Exception e) {
            paths = Collections.emptyList();
        }
        return paths;
    }
}
