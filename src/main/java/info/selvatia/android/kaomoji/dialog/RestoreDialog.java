/*
 * Asks how to apply one backup source. List row 0 calls onRestoreDelete and row 1 calls
 * onRestoreAdd, each with the BackupSource given to the constructor. The switch depends on the
 * order of the two labels in the items array. A Close button dismisses the dialog with no
 * callback, and a null listener makes both rows do nothing.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.data.BackupStore;

public class RestoreDialog extends AlertDialog.Builder {

    public interface RestoreListener {
        void onRestoreDelete(BackupStore.BackupSource item);
        void onRestoreAdd(BackupStore.BackupSource item);
    }

    private final Context context;
    private final RestoreListener listener;
    /**
     * Set at construction and passed back unchanged; the dialog never reads what it contains.
     */
    private BackupStore.BackupSource item;

    public RestoreDialog(Context context, RestoreListener listener, BackupStore.BackupSource backupSource) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.item = backupSource;
    }

    @Override
    public AlertDialog create() {
        final CharSequence[] items = { context.getString(R.string.function_restore_delete),
                context.getString(R.string.function_restore_add)};

        setTitle(R.string.dialog_restore);
        setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) return;
                switch (which) {
                    case 0:
                        listener.onRestoreDelete(item);
                        break;
                    case 1:
                        listener.onRestoreAdd(item);
                        break;
                    // The list has only two rows, so only 0 and 1 are expected, and any other
                    // value is ignored.
                    default:
                        break;
                }
            }
        });

        setPositiveButton(R.string.function_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return super.create();
    }
}
