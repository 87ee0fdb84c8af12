/*
 * Shows a titled list of four actions for one category and reports the chosen one to a listener as
 * an enum value. Callers build it through createOptionsDialog(id, name), because the overridden
 * create() returns null instead of a dialog. The id and name are passed back unchanged with every
 * action, and a Close button dismisses the dialog without a callback.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.R;

public class CategoryOptionsDialog extends AlertDialog.Builder {

    public interface CategoryOptionsListener {
        /**
         * The mapping from list row to constant is done by the switch below, not by ordinal(), so
         * the item array and the switch cases must be kept in the same order.
         */
        enum CategoryAction {
            UP, DOWN, EDIT, DELETE
        }

        void onAction(long id, String name, CategoryAction action);
    }

    /**
     * Kept in a field so that getString can fill the item labels.
     */
    private Context context = null;
    private CategoryOptionsListener listener = null;

    public CategoryOptionsDialog(Context context, CategoryOptionsListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AlertDialog create() {
        return null;
    }

    /**
     * This method builds the dialog; create() here returns null.
     */
    public AlertDialog createOptionsDialog(final long id, final String name) {

        //選択項目を生成
        final CharSequence[] items = {
                context.getString(R.string.function_category_up),
                context.getString(R.string.function_category_down),
                context.getString(R.string.function_edit_category),
                context.getString(R.string.function_delete_category)
        };

        // The category name itself is used as the dialog title.
        setTitle(name);
        setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener a row tap does nothing beyond the dismissal that setItems
                // performs after any item click.
                if (listener == null) return;
                switch (which) {
                    case 0:
                        listener.onAction(id, name, CategoryOptionsListener.CategoryAction.UP);
                        break;
                    case 1:
                        listener.onAction(id, name, CategoryOptionsListener.CategoryAction.DOWN);
                        break;
                    case 2:
                        listener.onAction(id, name, CategoryOptionsListener.CategoryAction.EDIT);
                        break;
                    case 3:
                        listener.onAction(id, name, CategoryOptionsListener.CategoryAction.DELETE);
                        break;
                }
            }
        });

        // The empty handler gives a Close button, and tapping it dismisses the dialog.
        setPositiveButton(R.string.function_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return super.create();
    }
}
