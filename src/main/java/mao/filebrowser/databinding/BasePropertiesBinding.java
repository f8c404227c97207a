package mao.filebrowser.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.operations.item.PropertiesJob;

/**
 * Holds the views of the properties panel (base_properties) that show a PropertiesJob: name, type,
 * date, size, folder and file counts, and the checksum row with its button.
 */
public abstract class BasePropertiesBinding extends ViewDataBinding {
    /** The checksum button (btn_checksum). */
    public final Button actionButton;

    /** The checksum row, shown only for a single file. */
    public final LinearLayout fileRow;

    public final TextView detailText;

    public final TextView subtitleText;

    public final TextView textView3;

    public final TextView textView4;

    public final TextView textView5;

    public final TextView textView6;

    protected PropertiesJob fileInfo;

    /**
     * The rows and headers reached by id only are passed in but not kept: nothing reads them.
     */
    protected BasePropertiesBinding(Object bindingComponent, View root, Button actionButton,
            LinearLayout fileRow, LinearLayout filesRow, LinearLayout foldersRow,
            LinearLayout lastModifiedRow, LinearLayout nameRow, LinearLayout sizeRow,
            LinearLayout typeRow, TextView subtitleText, TextView filesHeader, TextView detailText,
            TextView foldersHeader, TextView textView3, TextView lastModifiedHeader,
            TextView nameHeader, TextView textView4, TextView sizeHeader, TextView textView5,
            TextView textView6, TextView typeHeader) {
        // One observable slot, index 0, which holds the bound job.
        super(bindingComponent, root, 1);
        this.actionButton = actionButton;
        this.fileRow = fileRow;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
    }

    public abstract void setFileInfo(PropertiesJob fileInfo);
}
