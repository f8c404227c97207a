/*
 * Parcelable wrapper around a mutable list of LicenseInfo entries. writeToParcel writes the list
 * with writeTypedList, which calls each entry's writeToParcel. The Parcel constructor rebuilds the
 * list with createTypedArrayList using LicenseInfo.CREATOR. The list reference is final, but
 * addLicense changes its contents.
 */
package app.licensemodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class LicenseList implements Parcelable{
    public final List<LicenseInfo> licenses;

    public LicenseList() {
        licenses = new ArrayList<>();
    }

    public void addLicense(LicenseInfo license) {
        licenses.add(license);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(licenses);
    }

    protected LicenseList(Parcel in) {
        licenses = in.createTypedArrayList(LicenseInfo.CREATOR);
    }

    public static final Creator<LicenseList> CREATOR = new Creator<LicenseList>() {
        @Override
        public LicenseList createFromParcel(Parcel in) {
            return new LicenseList(in);
        }

        @Override
        public LicenseList[] newArray(int size) {
            return new LicenseList[size];
        }
    };
}
