/*
 * Builds the action list for one face read from a Cursor row, in one of three layouts chosen by
 * the mode field. Callers set mode, plus emoticonId or historyId where that mode needs one, and
 * then call createMenu with the category list and a cursor positioned on the row. Calling create()
 * directly returns null. Every layout lists the categories first, in list order, followed by a
 * share entry. The EVERYONE layout then adds two vote entries, and the HISTORY layout adds a
 * history-delete entry. A category tap calls onFavoriteItem with that category's id and the same
 * cursor. The extra entries go either to the sub-interface methods or to the system share chooser.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.MainActivity;
import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.model.CategoryDao;

import java.util.ArrayList;

public class FavoriteMenuDialog extends AlertDialog.Builder {

    /**
     * onFavoriteItem is the base callback. The two sub-interfaces add the callbacks for the
     * EVERYONE and HISTORY layouts, and the listener must implement the one that matches the mode.
     */
    public interface FavoriteMenuListener {
        void onFavoriteItem(long categoryId, Cursor cursor);
    }

    public interface EveryoneMenuListener extends FavoriteMenuListener {
        void onVoteGood(int emoticonId);
        void onVoteDelete(int emoticonId);
    }

    public interface HistoryMenuListener extends FavoriteMenuListener {
        void onDeleteHistory(long historyId, Cursor cursor);
    }

    private final Context context;
    private final FavoriteMenuListener listener;
    /**
     * Set mode, emoticonId and historyId before createMenu; they are read only there.
     */
    private MainActivity.Category mode;
    private int emoticonId;
    private long historyId;

    public FavoriteMenuDialog(Context context, FavoriteMenuListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }
    public void setMode(MainActivity.Category mode) {
        this.mode = mode;
    }
    public void setEmoticonId(int emoticonId) {
        this.emoticonId = emoticonId;
    }

    public AlertDialog createMenu(ArrayList<CategoryDao.Category> categories, final Cursor cursor) {

        if (mode == MainActivity.Category.EVERYONE) {
            // EVERYONE needs a nonzero emoticonId. The listener must also implement
            // EveryoneMenuListener, or the vote casts throw ClassCastException.
            if (emoticonId == 0) {
                throw new IllegalArgumentException();
            }
            return buildEveryoneMenu(categories, cursor, emoticonId);

        } else if (mode == MainActivity.Category.HISTORY) {
            // Zero counts as unset, so a history menu requires a nonzero historyId.
            if (historyId == 0) {
                // 通常状況では起こり得ない
                throw new IllegalArgumentException();
            }
            return buildHistoryMenu(categories, cursor, historyId);

        } else {
            // Any other mode, including a mode that was never set and is still null, builds the
            // plain favorite menu.
            return buildFavoriteMenu(categories, cursor);
        }
    }

    @Override
    public AlertDialog create() {
       return null;
    }

    private AlertDialog buildFavoriteMenu(ArrayList<CategoryDao.Category> categories, final Cursor cursor) {

        // お気に入りの場合のメニューを構成
        final String face = cursor.getString(cursor.getColumnIndex("face"));
        // The face is read above from the cursor's current row, so the cursor must already point
        // at the chosen entry. selectCategoryNum is both the number of category rows and the index
        // of the Share row: with 3 categories, rows 0 to 2 are categories and row 3 is Share.
        final int selectCategoryNum = categories.size();
        final CharSequence[] item = new CharSequence[selectCategoryNum + 1]; // コピーと共有
        int i = 0;
        for (CategoryDao.Category category : categories) {
            item[i] = category.name;
            i++;
        }
        item[selectCategoryNum] = context.getString(R.string.function_share);

        setTitle(context.getString(R.string.function_favorite_title));
        setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener, every row, Share included, does nothing beyond closing the
                // list.
                if (listener == null) return;
                if (which == selectCategoryNum) { // 共有
                    // Sends the face as plain text through the system chooser titled
                    // function_share_title.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, face);
                    context.startActivity(
                            Intent.createChooser(intent, context.getString(R.string.function_share_title)));
                } else {
                    // Here which is below selectCategoryNum, so it indexes categories directly.
                    long categoryId = categories.get(which).id;
                    listener.onFavoriteItem(categoryId, cursor);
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

    private AlertDialog buildEveryoneMenu(ArrayList<CategoryDao.Category> categories, final Cursor cursor, final int emoticonId) {

        // みんなの場合のメニューを構成
        final String face = cursor.getString(cursor.getColumnIndex("face"));
        final int selectCategoryNum = categories.size();
        // Three rows follow the categories: with 2 categories, rows 0 and 1 are categories, 2 is
        // Share, 3 is vote good and 4 is vote delete.
        final CharSequence[] item = new CharSequence[selectCategoryNum + 3]; // コピーと共有と投票
        int i = 0;
        for (CategoryDao.Category category : categories) {
            item[i] = category.name;
            i++;
        }
        item[selectCategoryNum] = context.getString(R.string.function_share);
        item[selectCategoryNum + 1] = context.getString(R.string.function_vote_good);
        item[selectCategoryNum + 2] = context.getString(R.string.function_vote_delete);

        setTitle(context.getString(R.string.function_favorite_title));
        setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) return;
                // Each comparison uses a fixed offset from selectCategoryNum, so only indices
                // below it reach the final category branch.
                if (which == selectCategoryNum) { // 共有
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, face);
                    context.startActivity(
                            Intent.createChooser(intent, context.getString(R.string.function_share_title)));
                } else if (which == selectCategoryNum + 1) { // いいね投票
                    ((EveryoneMenuListener) listener).onVoteGood(emoticonId);
                } else if (which == selectCategoryNum + 2) { // 削除投票
                    ((EveryoneMenuListener) listener).onVoteDelete(emoticonId);
                } else {
                    long categoryId = categories.get(which).id;
                    listener.onFavoriteItem(categoryId, cursor);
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

    private AlertDialog buildHistoryMenu(ArrayList<CategoryDao.Category> categories, final Cursor cursor, final long historyId) {

        final String face = cursor.getString(cursor.getColumnIndex("face"));
        final int selectCategoryNum = categories.size();
        // Two rows follow the categories: with 4 categories, rows 0 to 3 are categories, 4 is
        // Share and 5 deletes the history entry, passing historyId and the cursor.
        final CharSequence[] item = new CharSequence[selectCategoryNum + 2]; // コピーと共有と履歴削除

        int i = 0;
        for (CategoryDao.Category category : categories) {
            item[i] = category.name;
            i++;
        }
        item[selectCategoryNum] = context.getString(R.string.function_share);
        item[selectCategoryNum + 1] = context.getString(R.string.function_delete_history);

        setTitle(context.getString(R.string.function_favorite_title));
        setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) return;
                if (which == selectCategoryNum) { // 共有
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, face);
                    context.startActivity(
                            Intent.createChooser(intent, context.getString(R.string.function_share_title)));
                } else if (which == selectCategoryNum + 1) { // 履歴削除
                    ((HistoryMenuListener) listener).onDeleteHistory(historyId, cursor);
                } else {
                    // The category callback is also reached through a HistoryMenuListener cast, so
                    // in HISTORY mode the listener must implement that interface for every row
                    // except Share.
                    long categoryId = categories.get(which).id;
                    ((HistoryMenuListener) listener).onFavoriteItem(categoryId, cursor);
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
