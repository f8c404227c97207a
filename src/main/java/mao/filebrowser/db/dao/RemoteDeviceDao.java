/*
 * Declares SQL access to remote_devices: listing all rows, upserting one RemoteDevice so that a
 * row with the same entry_id is replaced, and deleting a row by entry_id.
 */
package mao.filebrowser.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import mao.filebrowser.db.entity.RemoteDevice;

import java.util.List;

@Dao
public interface RemoteDeviceDao {

	/**
	 * 列出全部
	 *
	 * @return 设备列表
	 */
	@Query("select * from remote_devices")
	List<RemoteDevice> getAll();

	/**
	 * 插入一个
	 *
	 * @param bookmark 新的
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(RemoteDevice bookmark);

	/**
	 * 删除一个
	 *
	 * @param id {@link mao.filebrowser.db.entity.RemoteDevice#entryId}
	 */
	@Query("delete from remote_devices where entry_id = :id")
	void deleteByEntryId(String id);

}
