/*
 * Builds a one-field text dialog for naming a category, either empty for adding or prefilled for
 * editing. Both builders create a fresh EditText inside a padded vertical LinearLayout, set the
 * title, view and buttons on this same builder, then call super.create(). On the positive button
 * the trimmed field text goes to the listener: create() reports it through onAdded, and
 * createEditDialog reports it through onEdited with the caller's id. Cancel has no handler and
 * only closes the dialog.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.R;

public class CategoryEditDialog extends AlertDialog.Builder
{
    /**
     * Both callbacks receive the trimmed text, and nothing here checks its length, so a blank
     * field arrives as an empty string.
     */
    public interface CategoryEditListener {
        void onAdded(String name);
        void onEdited(long id, String name);
    }

    private final CategoryEditListener listener;

    public CategoryEditDialog(Context context, CategoryEditListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public AlertDialog create() {
        Context context = getContext();

        final EditText input = new EditText(context);
        input.setHint(R.string.dialog_category_hint);

        LinearLayout layout = new LinearLayout(context);
        // setPadding takes raw pixels, so these insets are 20, 10, 20 and 20 px whatever the
        // screen density.
        layout.setPadding(20, 10, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);

        setTitle(R.string.function_category);
        setView(layout);

        setPositiveButton(R.string.function_register_category, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The handler holds the EditText, so it reads the text at the moment of the tap;
                // trim() turns "  Cats " into "Cats".
                String name = input.getText().toString().trim();
                if (listener != null) {
                    listener.onAdded(name);
                }
            }
        });

        setNegativeButton(R.string.cancel, null);

        return super.create();
    }

    /**
     * Same form as create(), prefilled with name. The id is passed back unchanged to onEdited.
     */
    public AlertDialog createEditDialog(final long id, String name) {
        Context context = getContext();

        final EditText input = new EditText(context);
        input.setHint(R.string.dialog_category_hint);
        // Prefilled before the dialog opens, so the current name is shown for editing and can be
        // submitted unchanged.
        input.setText(name);

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(20, 10, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);

        setTitle(R.string.function_edit_category);
        setView(layout);

        setPositiveButton(R.string.function_register_category, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString().trim();
                if (listener != null) {
                    listener.onEdited(id, name);
                }
            }
        });

        setNegativeButton(R.string.cancel, null);

        return super.create();
    }
}
