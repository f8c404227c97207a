/*
 * Row of the remote_devices table: a random UUID string as primary key, a display name, a Uri
 * stored as its text form and an order index. It can also be written to and rebuilt from a Parcel.
 */
package mao.filebrowser.db.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

@Entity(tableName = "remote_devices")
public final class RemoteDevice implements Parcelable {

	@PrimaryKey
	@ColumnInfo(name = "entry_id")
	@NonNull
	public String entryId;

	/**
	 * 显示标题
	 */
	@ColumnInfo(name = "display_name")
	@NonNull
	public String displayName;

	@ColumnInfo(name = "uri")
	@NonNull
	public Uri uri;

	/**
	 * 排序用
	 */
	@ColumnInfo(name = "order_index")
	public int orderIndex;

	/*
Parcelable
  */
	public static final Creator<RemoteDevice> CREATOR = new Creator<RemoteDevice>() {
		@Override
		public RemoteDevice createFromParcel(Parcel source) {return new RemoteDevice(source);}

		@Override
		public RemoteDevice[] newArray(int size) {return new RemoteDevice[size];}
	};

	@Override
	public int describeContents() {return 0;}

	/**
	 * Field order must match the Parcel constructor, which reads the values back in the same
	 * sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(entryId);
		dest.writeString(displayName);
		dest.writeParcelable(uri, flags);
		dest.writeInt(orderIndex);
	}

	private RemoteDevice(Parcel source) {
		String p = source.readString();
		this.entryId = null == p ? "" : p;
		p = source.readString();
		this.displayName = null == p ? "" : p;
		// Passing Uri's class loader lets readParcelable recreate the Uri.
		Uri u = source.readParcelable(Uri.class.getClassLoader());
		this.uri = null == u ? Uri.EMPTY : u;
		this.orderIndex = source.readInt();
	}

	public RemoteDevice() {
		this(UUID.randomUUID().toString(), "", Uri.EMPTY);
	}

	public RemoteDevice(@NonNull String display, @NonNull Uri uri) {
		this(UUID.randomUUID().toString(), display, uri);
	}

	/**
	 * orderIndex stays 0 for every constructor except the Parcel one.
	 */
	public RemoteDevice(String entry, String display, Uri uri) {
		this.entryId = entry;
		this.displayName = display;
		this.uri = uri;
	}

}
