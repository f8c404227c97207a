/*
 * Declares the SQL access to the associations table: upserting one or many FileAssociation rows,
 * where a row with the same extension is replaced, and looking up the row for one extension.
 */
package mao.filebrowser.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import mao.filebrowser.db.entity.FileAssociation;

import java.util.List;

@Dao
public interface AssociationDao {

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(FileAssociation association);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(List<FileAssociation> associations);

	@Query("select * from associations where extension=:extension")
	FileAssociation findByExtension(String extension);

}
