/*
 * Wraps one activity that can handle an intent, with its label loaded once, a selected flag that
 * bound rows observe, and the SelectionListener that SharedViewModel attaches.
 */
package mao.filebrowser.intent;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;

public final class ResolvedApp extends BaseObservable implements Comparable {

    @NonNull
    public final ResolveInfo resolveInfo;
    @NonNull
    public final PackageManager packageManager;
    private int rank = 0;
    public boolean selected = false;
    public String label;
    @Nullable
    public SelectionListener listener;

    ResolvedApp(@NonNull PackageManager pm, @NonNull ResolveInfo info) {
        packageManager = pm;
        resolveInfo = info;
        label = info.loadLabel(pm).toString();
    }

    public final void setSelected(boolean b) {
        if (b != selected) {
            selected = b;
            // Notifies only on a real change, so setting the same value twice sends one
            // notification.
            notifyPropertyChanged(25);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ResolvedApp other = (ResolvedApp) obj;
        // Two entries are equal when their activity class names match, whatever their package or
        // label; hashCode uses the same name.
        return resolveInfo.activityInfo.name.equals(other.resolveInfo.activityInfo.name);
    }

    @Override
    public int hashCode() {
        return resolveInfo.activityInfo.name.hashCode();
    }

    @Override
    public int compareTo(Object obj) {
        // Lower rank sorts first; an argument that is not a ResolvedApp makes the cast throw.
        final int rankDiff = rank - ((ResolvedApp) obj).rank;
        return rankDiff;
    }

    public interface SelectionListener {
        void onAppSelected(ResolvedApp app);
    }
}
