/*
 * Row of the associations table tying one file extension, its primary key, to a package name, a
 * class name and a default flag, with indices on the package and class columns. It can be sent
 * through a Parcel and sorted by extension.
 */
package mao.filebrowser.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 文件关联
 */
@Entity(
	tableName = "associations",
	indices = {
		@Index(value = "package"),
		@Index(value = "class")
	}
)
public final class FileAssociation
implements Parcelable, Comparable<FileAssociation> {

	public FileAssociation(@NonNull String ext, @NonNull String p, @NonNull String c, boolean def) {
		this.extension = ext;
		this.packageName = p;
		this.className = c;
		this.isDefault = def;
	}

	/**
	 * 扩展名
	 */
	@PrimaryKey
	@NonNull
	public String extension;

	/**
	 * 应用包名
	 */
	@NonNull
	@ColumnInfo(name = "package")
	public String packageName;

	/**
	 * 应用类名
	 */
	@NonNull
	@ColumnInfo(name = "class")
	public String className;

	/**
	 * 是否设为默认
	 */
	@ColumnInfo(name = "default")
	public boolean isDefault;

	/*
	Parcelable
      */
	public static final Creator<FileAssociation> CREATOR = new Creator<FileAssociation>() {
		@Override
		public FileAssociation createFromParcel(Parcel source) {return new FileAssociation(source);}

		@Override
		public FileAssociation[] newArray(int size) {return new FileAssociation[size];}
	};

	@Override
	public int describeContents() {return 0;}
	// Field order must match the Parcel constructor, which reads the values back in the same
	// sequence; isDefault travels as one byte, 1 or 0.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(extension);
		dest.writeString(packageName);
		dest.writeString(className);
		dest.writeByte((byte) (isDefault ? 1 : 0));
	}

	// Reads the fields in writeToParcel's order; any non-zero byte counts as true.
	protected FileAssociation(Parcel source) {
		this.extension = source.readString();
		this.packageName = source.readString();
		this.className = source.readString();
		this.isDefault = source.readByte() != 0;
	}

	@Override
	public int compareTo(@NonNull FileAssociation o) {
		// String.compareTo is case-sensitive, so for example "PDF" sorts before "doc" because
		// uppercase letters have lower char values.
		return this.extension.compareTo(o.extension);
	}

}
