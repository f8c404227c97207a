/*
 * Row of the file_pages table describing one page: a random UUID string as primary key, a display
 * name, a home and a current VfsPath stored as text, a display flag and an order index.
 */
package mao.filebrowser.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

import java.util.UUID;

/**
 * 文件页面记录
 */
@Entity(tableName = "file_pages")
public final class FilePages {

	@PrimaryKey
	@ColumnInfo(name = "entry_id")
	@NonNull
	public String entryId;

	/**
	 * 显示名
	 */
	@ColumnInfo(name = "display_name")
	@NonNull
	public String displayName;

	/**
	 * 把path转换成文本字符串存储
	 */
	@ColumnInfo(name = "home_page")
	@NonNull
	public VfsPath homePage;

	@ColumnInfo(name = "current_page")
	@NonNull
	public VfsPath currentPage;

	@ColumnInfo(name = "display")
	public boolean display;

	@ColumnInfo(name = "order_index")
	public int orderIndex;

	/**
	 * Starts both the home and the current path at Cancellation.root().
	 */
	public FilePages() {
		this(Cancellation.root());
	}

	public FilePages(@NonNull VfsPath home, @NonNull VfsPath crt) {
		this(UUID.randomUUID().toString(), home, crt);
	}

	private FilePages(VfsPath p) {
		this(UUID.randomUUID().toString(), p, p);
	}

	/**
	 * Sets only the id and the two paths; displayName, display and orderIndex keep their Java
	 * defaults of null, false and 0.
	 */
	private FilePages(String entry, VfsPath home, VfsPath crt) {
		this.entryId = entry;
		this.homePage = home;
		this.currentPage = crt;
	}
}
