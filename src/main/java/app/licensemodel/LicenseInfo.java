/*
 * Parcelable record describing one bundled library: its name, version, project url and License.
 * writeToParcel writes the three strings and then the license through Java serialization, and the
 * Parcel constructor, reached through CREATOR, reads them back. Any change to one side must be
 * mirrored in the other.
 */
package app.licensemodel;

import app.license.License;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class LicenseInfo implements Parcelable {

    /**
     * 库名称
     */
    public String name;

    /**
     * 版本号
     */
    public String version;

    /**
     * 项目地址
     */
    public String url;

    /**
     * 许可证类型
     */
    public License license;

    public LicenseInfo() {}

    /**
     * Takes url before version, unlike the field and parcel order, so callers passing arguments by
     * position must follow this signature.
     */
    public LicenseInfo(@NonNull String name, @NonNull String url,
                       @NonNull String version, @NonNull License license) {
        this.name = name;
        this.version = version;
        this.url = url;
        this.license = license;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(url);
        dest.writeSerializable(license);
    }

    /**
     * Reads name, version, url and license in exactly the order writeToParcel wrote them.
     */
    protected LicenseInfo(Parcel in) {
        name = in.readString();
        version = in.readString();
        url = in.readString();
        license = (License) in.readSerializable();
    }

    public static final Creator<LicenseInfo> CREATOR = new Creator<LicenseInfo>() {
        @Override
        public LicenseInfo createFromParcel(Parcel in) {
            return new LicenseInfo(in);
        }

        @Override
        public LicenseInfo[] newArray(int size) {
            return new LicenseInfo[size];
        }
    };
}
