/*
 * Row of the bookmarks table: a random UUID string as primary key, a title, a VfsPath stored as
 * text by PathConverter, and an order_index that BookmarkDao.getAll sorts by.
 */
package mao.filebrowser.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

import java.util.UUID;

@Entity(tableName = "bookmarks")
public final class Bookmark {

	/**
	 * 唯一标识
	 */
	@PrimaryKey
	@ColumnInfo(name = "entry_id")
	@NonNull
	public String entryId;

	/**
	 * 显示标题
	 */
	@ColumnInfo(name = "title")
	@NonNull
	public String title;
	
	/**
	 * 把path转换成文本字符串存储
	 */
	@ColumnInfo(name = "path")
	@NonNull
	public VfsPath path;
	
	/**
	 * 排序用
	 */
	@ColumnInfo(name = "order_index")
	public int orderIndex;
	
	public Bookmark() {
		this(UUID.randomUUID().toString(), "", Cancellation.root(), 0);
	}
	
	/**
	 * Titles the bookmark with the path's name field and gives it a new random id; p must not be
	 * null.
	 */
	public Bookmark(VfsPath p, int idx) {
		this(UUID.randomUUID().toString(), p.name, p, idx);
	}
	
	private Bookmark(String entry, String title, VfsPath path, int idx) {
		this.entryId = entry;
		this.title = title;
		this.path = path;
		this.orderIndex = idx;
	}
	
}
