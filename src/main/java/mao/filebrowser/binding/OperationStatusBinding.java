/*
 * Sets a status TextView's text from an Operation's type, showing the extracting, creating or
 * searching string.
 */
package mao.filebrowser.binding;

import android.widget.TextView;

import mao.filebrowser.R;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationType;

public final class OperationStatusBinding {

    /**
     * A null operation, or a type other than the three cases, leaves the current text unchanged.
     */
    public static void setOperationStatus(TextView statusView,
                                          Operation operation) {
        if (operation == null) {
            return;
        }
        switch (operation.getType()) {
            case OperationType.EXTRACT:
                statusView.setText(R.string.extracting);
                break;
            case OperationType.CREATE:
                statusView.setText(R.string.creating);
                break;
            case OperationType.SEARCH:
                statusView.setText(R.string.searching);
                break;
        }
    }
}
