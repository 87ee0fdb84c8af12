/*
 * Shows the rows of a Cursor as a single-choice list and reports the id of the tapped row. The
 * cursor must supply a "name" column for the labels and an "_id" column for the result.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import info.selvatia.android.kaomoji.R;

public class CursorChoiceDialog extends  androidx.appcompat.app.AlertDialog.Builder
{
    public interface CursorChoiceListener {
        void onSelected(long id);
    }

    private final CursorChoiceListener listener;

    public CursorChoiceDialog(Context context, CursorChoiceListener listener) {
        super(context);
        this.listener = listener;
    }

    public androidx.appcompat.app.AlertDialog createSelectDialog(final Cursor cursor) {
        setTitle(R.string.function_category);
        // Row 0 starts checked, and the labels are read straight from the cursor's "name" column.
        setSingleChoiceItems(cursor, 0, "name", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the list position; the cursor is moved there so that "_id" is read from
                // the tapped row, and it stays at that position afterwards.
                cursor.moveToPosition(which);
                long categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
                listener.onSelected(categoryId);
                // A single-choice row does not close the dialog by itself, so it is dismissed here
                // after the callback.
                dialog.dismiss();
            }
        });

        return super.create();
    }
}
