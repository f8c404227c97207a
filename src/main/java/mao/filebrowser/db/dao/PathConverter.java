/*
 * Maps VfsPath to and from its stored text for Room: a null column reads as Cancellation.root(),
 * and a null path is written as "/".
 */
package mao.filebrowser.db.dao;

import androidx.room.TypeConverter;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

public final class PathConverter {
	@TypeConverter
	public static VfsPath toPath(String s) {
		return null == s ? Cancellation.root() : Cancellation.fromPath(s);
	}

	@TypeConverter
	public static String fromPath(VfsPath path) {
		return null == path ? "/" : path.buildPath();
	}

}
