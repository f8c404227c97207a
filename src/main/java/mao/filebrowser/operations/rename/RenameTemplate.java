/*
 * Holds the rename settings (prefix, suffix, enabled flag and template) as a bindable Parcelable
 * so they survive being parcelled.
 */
package mao.filebrowser.operations.rename;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;

public final class RenameTemplate extends BaseObservable implements Parcelable {

  public CharSequence prefix = "";
  public CharSequence suffix = "";
  public boolean enabled = false;
  public CharSequence template = "";

  /**
   * Returns the template as a String, dropping any styling a CharSequence may carry.
   */
  public final CharSequence getTemplateText() {
    return template.toString();
  }

  public RenameTemplate() {
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order here must match the parcel constructor: prefix, suffix, enabled as one byte,
    // then template; CharSequences are written as plain strings.
    dest.writeString(prefix.toString());
    dest.writeString(suffix.toString());
    dest.writeByte((byte) (enabled ? 1 : 0));
    dest.writeString(template.toString());
  }

  public static final Parcelable.Creator<RenameTemplate> CREATOR = new Parcelable.Creator<RenameTemplate>() {

    @Override
    public RenameTemplate createFromParcel(Parcel source) {
      return new RenameTemplate(source);
    }

    @Override
    public RenameTemplate[] newArray(int size) {
      return new RenameTemplate[size];
    }

  };

  private RenameTemplate(Parcel source) {
    prefix = source.readString();
    suffix = source.readString();
    // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
    enabled = source.readByte() != 0;
    template = source.readString();
  }

}
