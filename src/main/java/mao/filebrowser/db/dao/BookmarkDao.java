package mao.filebrowser.db.dao;

import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import mao.filebrowser.db.entity.Bookmark;

import java.util.List;

/**
 * getAll sorts by order_index ascending, and bookmarks with equal order_index come back in no
 * guaranteed order. Inserts replace any row with the same entry_id, so they also act as updates.
 */
public interface BookmarkDao {

	/**
	 * 按顺序列出全部
	 *
	 * @return 书签列表
	 */
	@Query("select * from bookmarks order by order_index asc")
	List<Bookmark> getAll();

	/**
	 * 插入一个
	 *
	 * @param bookmark 新的
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(Bookmark bookmark);

	/**
	 * 插入一堆
	 *
	 * @param bookmark 新的
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(List<Bookmark> bookmark);

	/**
	 * 删除一个
	 *
	 * @param id {@link mao.filebrowser.db.entity.Bookmark#entryId}
	 */
	@Query("delete from bookmarks where entry_id = :id")
	int deleteById(String id);

}
