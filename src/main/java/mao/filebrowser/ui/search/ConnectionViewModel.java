/*
 * Form state for a remote connection, either filled from a saved server item or started blank.
 * When filled from a saved item, credentials and options are read from the saved URI's query
 * parameters. The URI shown in the form is rebuilt from scheme, authority and path only. The whole
 * form can be written to a Parcel, so it survives recreation.
 */
package mao.filebrowser.ui.search;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import mao.filebrowser.ui.location.item.ServerItem;

public final class ConnectionViewModel extends androidx.databinding.BaseObservable implements Parcelable {
    public final String title;
    public boolean sftp;
    public CharSequence uri = "";
    public CharSequence username = "";
    public CharSequence password = "";
    public CharSequence path = "";
    public boolean compressed;
    public boolean hasPrivateKey = false;
    public CharSequence privateKey = "";
    public CharSequence passphrase = "";

    /**
     * Each missing query parameter becomes an empty string, so no text field holds null after this
     * constructor.
     */
    ConnectionViewModel(ServerItem item) {
        Uri uri = item.entity.uri;
        title = item.entity.entryId;
        sftp = "sftp".equals(uri.getScheme());
        // Rebuilding from scheme, authority and path drops the query, which keeps the credential
        // parameters out of the editable URI text.
        this.uri = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getAuthority())
                .encodedPath(uri.getPath())
                .build().toString();
        String value = uri.getQueryParameter("username");
        this.username = value == null ? "" : value;

        value = uri.getQueryParameter("password");
        this.password = value == null ? "" : value;
        this.path = item.name;
        value = uri.getQueryParameter("compression");
        // Compression counts as on for any value except 0, such as compression=1 or
        // compression=yes. An absent parameter means off.
        this.compressed = value != null && !value.equals("0");

        value = uri.getQueryParameter("privateKey");
        this.privateKey = value == null ? "" : value;
        // Derived from the key text, so a saved but empty key shows as no key.
        this.hasPrivateKey = !TextUtils.isEmpty(privateKey);
        value = uri.getQueryParameter("passphrase");
        this.passphrase = value == null ? "" : value;
    }

    public ConnectionViewModel(boolean sftp) {
        this.title = "";
        this.sftp = sftp;
    }

    public final void setUri(CharSequence uri) {
        if (!TextUtils.equals(uri, this.uri)) {
            this.uri = uri;
            notifyPropertyChanged(84);
        }
    }

    public final void setPrivateKey(CharSequence privateKey) {
        if (!TextUtils.equals(privateKey, this.privateKey)) {
            this.privateKey = privateKey;
            notifyPropertyChanged(87);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every form field, so a form the system recreates keeps what the user entered. The
     * Parcel constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(sftp ? 1 : 0);
        dest.writeInt(compressed ? 1 : 0);
        dest.writeInt(hasPrivateKey ? 1 : 0);
        // toString flattens any styled text, so only plain characters survive the round trip.
        dest.writeStringArray(new String[]{uri.toString(), username.toString(), password.toString(),
                path.toString(), privateKey.toString(), passphrase.toString()});
    }

    private ConnectionViewModel(Parcel in) {
        title = in.readString();
        sftp = in.readInt() != 0;
        compressed = in.readInt() != 0;
        hasPrivateKey = in.readInt() != 0;
        // The indices below follow the order of the six-element array written in writeToParcel.
        String[] fields = in.createStringArray();
        uri = fields[0];
        username = fields[1];
        password = fields[2];
        path = fields[3];
        privateKey = fields[4];
        passphrase = fields[5];
    }

    public static final Parcelable.Creator<ConnectionViewModel> CREATOR
            = new Parcelable.Creator<ConnectionViewModel>() {
        @Override
        public ConnectionViewModel createFromParcel(Parcel source) {
            return new ConnectionViewModel(source);
        }

        @Override
        public ConnectionViewModel[] newArray(int size) {
            return new ConnectionViewModel[size];
        }
    };
}
