package mao.filebrowser.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import mao.filebrowser.db.entity.FilePages;

import java.util.List;

/**
 * getAll has no ORDER BY, so callers that need order must sort by orderIndex themselves. Inserts
 * replace any row with the same entry_id.
 */
@Dao
public interface FilePagesDao {

	/**
	 * 列出全部
	 *
	 * @return 记录列表
	 */
	@Query("select * from file_pages")
	List<FilePages> getAll();

	/**
	 * 插入一个
	 *
	 * @param FilePages 单个记录
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(FilePages FilePages);

	/**
	 * 插入一堆
	 *
	 * @param FilePages 一堆记录
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(List<FilePages> FilePages);

	/**
	 * 删除一个
	 *
	 * @param id {@link mao.filebrowser.db.entity.FilePages#entryId}
	 */
	@Query("delete from file_pages where entry_id = :id")
	void deleteByEntryId(String id);

}
