/*
 * Builds the action list for one saved face: edit, delete, one move entry per category, and then
 * share. Every row except Share is reported to the listener with its raw list position, and the
 * listener decodes that position. Row 0 means edit, row 1 means delete, and rows 2 through
 * categories.size()+1 mean a move to categories.get(which - 2). The create() override returns
 * null, so callers use createItemOptionsDialog.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.model.CategoryDao;

import java.util.ArrayList;

public class ItemOptionsDialog extends AlertDialog.Builder {

    public interface ItemOptionsListener {
        /**
         * categoryId, face, tag and favoriteId describe the item exactly as given to the builder;
         * the move target is encoded only in which.
         */
        void onItemAction(long categoryId, String face, String tag, long favoriteId, int which);
    }

    private Context context = null;
    private ItemOptionsListener listener = null;

    public ItemOptionsDialog(Context context, ItemOptionsListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AlertDialog create() {
        return null;
    }

    public AlertDialog createItemOptionsDialog(ArrayList<CategoryDao.Category> categories, final long favoriteId,
                                   final String face, String tag, final long categoryId) {
        final int selectCategoryNum = categories.size();
        // With 2 categories the array has 5 rows: 0 edit, 1 delete, 2 and 3 the move entries, and
        // 4 share.
        final CharSequence[] item = new CharSequence[selectCategoryNum + 3]; // 編集と削除と共有

        item[0] = context.getString(R.string.function_edit);
        item[1] = context.getString(R.string.function_delete);
        for (int i = 0; i < selectCategoryNum; i++) {
            // function_move_msg is a format string that is filled with the category's name.
            item[i + 2] = context.getString(R.string.function_move_msg, categories.get(i).name);
        }
        item[selectCategoryNum + 2] = context.getString(R.string.function_share);

        setTitle(face);
        setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) return;

                // The edit, delete and move branches all make the same call; only Share is handled
                // inside the dialog.
                if (which == 0) {
                    listener.onItemAction(categoryId, face, tag, favoriteId, which);
                } else if (which == 1) {
                    listener.onItemAction(categoryId, face, tag, favoriteId, which);
                } else if (which == (selectCategoryNum + 2)) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, face);
                    context.startActivity(
                            Intent.createChooser(intent, context.getString(R.string.function_share_title)));
                } else {
                    listener.onItemAction(categoryId, face, tag, favoriteId, which);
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
