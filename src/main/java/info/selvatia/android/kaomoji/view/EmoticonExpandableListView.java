/*
 * Shows the user's emoticon categories as expandable groups, with their favorite emoticons as
 * children, and handles the dialogs, database writes and backups started from that list.
 * Categories come from CategoryDao.selectAll as a cursor that swapCursor hands to a
 * FavoriteTreeAdapter. The view is the listener for every dialog it opens, so each dialog result
 * comes back here, is written through FavoriteDao or CategoryDao, and then refreshes the adapter
 * or reloads the category cursor. The mode field chooses the child layout and whether groups are
 * expanded, and setMode builds a new adapter when the layout has to change. The frame listener
 * must be set before the local save or local restore menu items are handled, because those
 * branches call it directly.
 */
package info.selvatia.android.kaomoji.view;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import info.selvatia.android.kaomoji.ApiCallback;
import info.selvatia.android.kaomoji.ApiCallback.ResultListener;
import info.selvatia.android.kaomoji.FontSizeLayouts;
import info.selvatia.android.kaomoji.MainActivity;
import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.b0.ClipboardCopier;
import info.selvatia.android.kaomoji.data.BackupStore.BackupSource;
import info.selvatia.android.kaomoji.data.BackupSync;
import info.selvatia.android.kaomoji.data.BackupSync.SyncListener;
import info.selvatia.android.kaomoji.data.BackupUpload;
import info.selvatia.android.kaomoji.data.BackupUpload.UploadListener;
import info.selvatia.android.kaomoji.dialog.CategoryEditDialog;
import info.selvatia.android.kaomoji.dialog.CategoryEditDialog.CategoryEditListener;
import info.selvatia.android.kaomoji.dialog.CategoryOptionsDialog;
import info.selvatia.android.kaomoji.dialog.CategoryOptionsDialog.CategoryOptionsListener;
import info.selvatia.android.kaomoji.dialog.CategoryOptionsDialog.CategoryOptionsListener.CategoryAction;
import info.selvatia.android.kaomoji.dialog.CursorChoiceDialog;
import info.selvatia.android.kaomoji.dialog.FavoriteEditDialog;
import info.selvatia.android.kaomoji.dialog.FavoriteEditDialog.FavoriteEditListener;
import info.selvatia.android.kaomoji.dialog.ItemOptionsDialog;
import info.selvatia.android.kaomoji.dialog.ItemOptionsDialog.ItemOptionsListener;
import info.selvatia.android.kaomoji.dialog.RestoreDialog;
import info.selvatia.android.kaomoji.dialog.RestoreDialog.RestoreListener;
import info.selvatia.android.kaomoji.dialog.SearchDialog;
import info.selvatia.android.kaomoji.dialog.SearchDialog.SearchListener;
import info.selvatia.android.kaomoji.favorite.EmoticonUploader;
import info.selvatia.android.kaomoji.favorite.FavoriteDao;
import info.selvatia.android.kaomoji.favorite.FavoriteTreeAdapter;
import info.selvatia.android.kaomoji.favorite.OnArrowClickListener;
import info.selvatia.android.kaomoji.model.CategoryDao;

import java.util.Map;

import org.json.JSONArray;

/**
 * Emoticons list view that shows categories, favorites
 */
public class EmoticonExpandableListView extends ExpandableListView implements
        ExpandableListView.OnChildClickListener, OnArrowClickListener,
        AdapterView.OnItemLongClickListener, ItemOptionsListener, CategoryOptionsListener,
        FavoriteEditListener, CategoryEditListener, SearchListener,
        RestoreListener, SyncListener, UploadListener {
    
    /**
     * The mode chooses the child layout in createAdapter, where DELETE uses the delete layout and
     * the other modes use the list layout, and decides whether setMode expands or collapses every
     * group.
     */
    public enum Mode {
        NORMAL, /* Normal mode: all categories are collapsed */
        SEARCH, /* Search mode: all categories are expanded and filtered items are shown */
        DELETE  /* Delete mode: all categories are expanded with the delete layout */
    }
    
    /**
     * Starts as NORMAL, so init builds the first adapter with the list layout; only setMode
     * assigns this field.
     */
    private Mode mode = Mode.NORMAL;
    /**
     * The whole adapter is replaced by rebuildAdapter and by the font size listener, and methods
     * that refresh after a write call notifyDataSetChanged on whichever instance is current.
     */
    private FavoriteTreeAdapter adapter;
    private CategoryDao categoryModel;
    private FavoriteDao favoriteDatabase;
    /**
     * Host callback used for permission requests, chosen entries and error reports; it stays null
     * until setFrameListener is called.
     */
    private ApiCallback frameListener;

    /**
     * Used only by recordFavorite, after a shared register or edit.
     */
    private EmoticonUploader favoriteShareHelper;

    /** プリファレンス */
    private SharedPreferences preferences;

    /** Listens to preference changes */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Kept in a field because SharedPreferences holds registered listeners only weakly; it is
        // registered in init and unregistered in finalize.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the font size key matters, because layouts are fixed when an adapter is built.
            // The old cursor is detached, the old cursors are closed, and a new adapter is built
            // for the current mode, which keeps the same mode with resized layouts.
            if (TextUtils.equals(key, "setting_screen_font_size_key")) {
                swapCursor(null);
                clearAdapter();
                
                adapter = createAdapter(getContext(), sharedPreferences, mode);
                // The category cursor is reloaded into the new adapter before setAdapter, so the
                // list is attached with data already present; swapCursor also scrolls to the top.
                swapCursor(categoryModel.selectAll());
                setAdapter(adapter);
            }
        }
    };
    
    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public EmoticonExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All setup happens in init, right after the super constructor.
        init(context);
    }
    
    /**
     * 親カテゴリを生成するアダプター
     *
     * @param context
     * @param sharedPreferences
     * @param mode
     * @return
     */
    private FavoriteTreeAdapter createAdapter(Context context, SharedPreferences sharedPreferences, Mode mode) {
        // Group rows bind the category column name to list_category, and child rows bind face and
        // tag to list_face and list_tag. The cursor argument is null, so data arrives only through
        // swapCursor. Because the child layout is chosen here once, any change into or out of
        // DELETE needs a new adapter.
        return new FavoriteTreeAdapter(context.getApplicationContext(), this, null, FontSizeLayouts.getCategoryLayout(sharedPreferences),
                new String[] { "name" },
                new int[] { R.id.list_category },
                
                (mode == Mode.DELETE ? FontSizeLayouts.getDeleteLayout(sharedPreferences) : FontSizeLayouts.getListLayout(sharedPreferences)),
                new String[] { "face", "tag" }, 
                new int[] { R.id.list_face, R.id.list_tag });
    }
    
    /**
     * 初期化処理
     *
     * @param context
     */
    private void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The adapter is built before any cursor exists, and the swapCursor call below fills it.
        adapter = createAdapter(context, preferences, mode);
        
        categoryModel = new CategoryDao(context.getApplicationContext());
        favoriteDatabase = new FavoriteDao(context.getApplicationContext());
        favoriteShareHelper = new EmoticonUploader(null);
        
        swapCursor(categoryModel.selectAll());
        setAdapter(adapter);
        setOnChildClickListener(this);
        // Group taps keep the default expand and collapse behaviour; child taps and long presses
        // of any row are routed to this view.
        setOnItemLongClickListener(this);
        
        /* listen to sharedPreferences changes */
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }
    
    /**
     * 親まで含めてAdapterを再生成する
     *
     * @param mode
     * @see Mode
     */
    private void rebuildAdapter(final Mode mode) {
        // Follows the same sequence as the font size listener: detach the cursor, close the old
        // cursors, build an adapter for the requested mode, reload categories and attach it. The
        // mode field is left unchanged here, and setMode assigns it afterwards.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        swapCursor(null);
        clearAdapter();
        
        adapter = createAdapter(getContext(), sharedPreferences, mode);
        swapCursor(categoryModel.selectAll());
        setAdapter(adapter);
    }
    
    /**
     * 顔文字を共有する
     *
     * @param face 顔文字
     * @param tag タグ
     */
    private void recordFavorite(final String face, final String tag) {
        // Called from onRegister and onEdit after a non-empty face and tag were saved; the
        // Unshared callbacks do not call it.
        favoriteShareHelper.uploadEmoticon(getContext(), face, tag);
    }
    
    /**
     * 保存すべきJSONデータを保持したBackupUploadを生成して実行する
     *
     * @param context
     * @param listener
     * @param backupSource
     * @param isPremiumUser
     * @param favoriteModel
     * @param categoryModel
     */
    private static void exportData(final Context context,
            final UploadListener listener,
            final BackupSource backupSource,
            final boolean isPremiumUser,
            final FavoriteDao favoriteModel,
            final CategoryDao categoryModel) {
        // JSON
        JSONArray emoticonArray = favoriteModel.toJsonArray();
        // Favorites and categories are serialized to JSON before the upload object is built, and
        // the upload reports back to the listener, which is this view in both callers.
        JSONArray categoryArray = categoryModel.toJson();
        
        BackupUpload upload = new BackupUpload(context,
                listener, /* Listener */
                backupSource, /* Backup Source */
                151,
                categoryArray, emoticonArray);
        
        upload.send();
    }
    
    /**
     * バックボタンが押されたときの処理
     *
     * @return falseなら処理を無視 （自力で閉じる）、 trueなら通常の処理を行う（閉じる）
     */
    public boolean handleBackPressed() {
        // 削除・検索モードではノーマルモードに戻す
        if (mode == Mode.DELETE || mode == Mode.SEARCH) {
            // Clears the filter on the current adapter before setMode(NORMAL) replaces the
            // adapter. For example, from SEARCH the adapter is rebuilt with the list layout, all
            // groups collapse and false is returned; from NORMAL nothing changes and true is
            // returned.
            adapter.setFilter(null);
            setMode(Mode.NORMAL);
            return false;
        }
        
        return true;
    }
    
    /**
     * Opens correct dialogs according to menu ID.
     *
     * @param item
     */
    public void onMenuItemSelected(final MenuItem item) {
        final Context context = getContext();
        
        switch (item.getItemId()) {
        case R.id.menu_register:
            // Registering takes two steps: the user picks a category from a freshly loaded
            // category cursor, then the register dialog opens for that category id and reports
            // back to this view as its FavoriteEditListener.
            new CursorChoiceDialog(context,
                    new CursorChoiceDialog.CursorChoiceListener() {
                @Override
                public void onSelected(final long categoryId) {
                    new FavoriteEditDialog(context,
                            /* FavoriteEditListener */
                            EmoticonExpandableListView.this).createRegisterDialog(categoryId).show();
                }
            }).createSelectDialog(categoryModel.selectAll()).show();
            
            break;
            
        case R.id.menu_category_add:
            // The new category name comes back through this view's CategoryEditListener callbacks,
            // and onAdded stores it.
            new CategoryEditDialog(getContext(), this).create().show();
            break;
            
        case R.id.menu_delete:
            // Entering DELETE rebuilds the adapter with the delete layout and expands every group,
            // while refresh returns to NORMAL, which always rebuilds the adapter and reloads
            // categories.
            setMode(Mode.DELETE);
            break;
            
        case R.id.menu_refresh:
            setMode(Mode.NORMAL);
            break;
            
        case R.id.menu_save:
            // 書き込み権限を確認してから保存する
            frameListener.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new ResultListener() {
                @Override
                public void onConfirm() {
                    exportData(getContext(),
                            /* Listener */
                            EmoticonExpandableListView.this,
                            /* Backup Source */
                            BackupSource.LOCAL,
                            /* プレミアムか */
                            preferences.getBoolean("is_premium_user", false),
                            /* データベース */
                            favoriteDatabase, categoryModel);
                }

                @Override
                public void onCancel() {
                }
            });
            
            break;
        
        case R.id.menu_save_remote:
            // Same as the local branch, but for the remote source and without a permission
            // request.
            exportData(getContext(),
                    /* Listener */
                    EmoticonExpandableListView.this,
                    /* Backup Source */
                    BackupSource.REMOTE,
                    /* プレミアムか */
                    preferences.getBoolean("is_premium_user", false),
                    /* データベース */
                    favoriteDatabase, categoryModel);
            break;
            
        case R.id.menu_restore:
            // A local restore also waits for write permission before the dialog opens, and the
            // user's choice comes back as onRestoreAdd or onRestoreDelete with the LOCAL source.
            frameListener.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new ResultListener() {
                @Override
                public void onConfirm() {
                    new RestoreDialog(getContext(),
                            /* RestoreListener */
                            EmoticonExpandableListView.this, BackupSource.LOCAL).create().show();
                }

                @Override
                public void onCancel() {
                }
            });

            break;
        
        case R.id.menu_restore_remote:
            // A remote restore opens its dialog directly, with no permission request.
            new RestoreDialog(getContext(),
                    /* RestoreListener */
                    EmoticonExpandableListView.this, BackupSource.REMOTE).create().show();
            break;
        default:
            break;
        }
    }
    
    /**
     * Opens the search dialog for the favorites list.
     */
    public void showShareList() {
        // The text entered in the dialog comes back through onSearch, which switches the mode and
        // applies the filter.
        new SearchDialog(getContext(),
                /* SearchListener */
                this, MainActivity.Category.FAVORITE).create().show();
    }

    /**
     * アダプタのカーソルを入れ替え、先頭へスクロールする
     *
     * @param cursor
     */
    public void swapCursor(final Cursor cursor) {
        // Passing null detaches the current cursor, which both rebuild paths do before closing
        // cursors. Every swap scrolls back to the first row, so adding, renaming, reordering or
        // deleting a category also jumps to the top.
        if (adapter != null) {
            adapter.swapCursor(cursor);
            adapter.notifyDataSetChanged();
            
            // scroll to top
            setSelection(0);
        }
    }
    
    /**
     * バックアップから削除して復元する
     */
    @Override
    public void onRestoreDelete(BackupSource source) {
        // Uses the DELETE sync mode, while onRestoreAdd uses ADD; this view is the sync listener,
        // so completion arrives in onDone.
        new BackupSync(getContext().getApplicationContext(), this, source,
                BackupSync.SyncMode.DELETE).sync();
    }
    
    /**
     * バックアップの保存に成功したときに呼ばれる
     */
    @Override
    public void onSuccess(Map<String, String> headers, String response) {
        // Headers and response body are ignored, and only a success toast is shown.
        Toast.makeText(getContext().getApplicationContext(), R.string.function_save_success_msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onError2(int statusCode, Throwable exception) {
        // The error is forwarded only when a host listener is set; otherwise nothing is reported.
        if (frameListener != null) {
            frameListener.onError(statusCode, exception);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDone(final Map<String, String> response) {
        // setMode(NORMAL) always rebuilds the adapter and reloads categories, so the restored data
        // and any new categories appear, collapsed.
        Toast.makeText(getContext().getApplicationContext(), R.string.function_restore_success_msg, Toast.LENGTH_SHORT).show();
        
        // normal mode
        setMode(Mode.NORMAL);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onArrowClick(int groupPosition, int childPosition) {
        // In DELETE mode the arrow deletes the favorite at once, with no confirmation step; in
        // other modes it opens the same item options dialog as a long press.
        if (mode == Mode.DELETE) {
            // Delete favorite
            Cursor c = adapter.getChild(groupPosition, childPosition);
            
            // A null child cursor ends the delete branch with no database change.
            if (c == null) {
                return;
            }
            
            // The favorite's _id is read as a long and passed to deleteFavorite as its decimal
            // string.
            String id = String.valueOf(c.getLong(c.getColumnIndex("_id")));
            favoriteDatabase.deleteFavorite(id);
            adapter.notifyDataSetChanged();
            Toast.makeText(getContext().getApplicationContext(), R.string.function_delete_msg, Toast.LENGTH_SHORT).show();
        } else {
            // Edit favorite
            Cursor c = adapter.getChild(groupPosition, childPosition);
            
            // Open item options dialog
            long id = c.getLong(c.getColumnIndex("_id"));
            String face = c.getString(c.getColumnIndex("face"));
            String tag = c.getString(c.getColumnIndex("tag"));
            long idCategory = c.getInt(c.getColumnIndex("id_category"));
            
            // The options dialog receives the category list so it can offer move targets, and
            // onItemAction handles the chosen position.
            new ItemOptionsDialog(getContext(), this)
                .createItemOptionsDialog(categoryModel.getCategories(), id, face, tag, idCategory)
                .show();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onEditUnshared(final long categoryId,
            final String face,
            final String tag,
            final long favoriteId) {
        // Saves only when both face and tag are non-empty, but refreshes the list either way;
        // unlike onEdit, it never calls recordFavorite.
        if (!TextUtils.isEmpty(face) && !TextUtils.isEmpty(tag)) {
            favoriteDatabase.updateFavorite(categoryId, face, tag, favoriteId);
            Toast.makeText(getContext().getApplicationContext(), R.string.function_favorite_msg, Toast.LENGTH_SHORT).show();
        }
        
        // Update list
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Until the view is garbage collected, the preference listener stays registered and keeps
        // rebuilding on font size changes.
        super.finalize();
        
        // clean up
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onRegister(final long id,
            final String face,
            final String tag) {
        // Inserts into category id only when face and tag are both non-empty, then calls
        // recordFavorite; onRegisterUnshared is the same without that call.
        if (!TextUtils.isEmpty(face) && !TextUtils.isEmpty(tag)) {
            favoriteDatabase.insertFavorite(id, face, tag);
            Toast.makeText(getContext().getApplicationContext(), R.string.function_favorite_msg, Toast.LENGTH_SHORT).show();
            
            // 共有処理
            recordFavorite(face, tag);
        }
        
        // Update list
        adapter.notifyDataSetChanged();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onRegisterUnshared(final long id, final String face, final String tag) {
        if (!TextUtils.isEmpty(face) && !TextUtils.isEmpty(tag)) {
            favoriteDatabase.insertFavorite(id, face, tag);
            Toast.makeText(getContext().getApplicationContext(), R.string.function_favorite_msg, Toast.LENGTH_SHORT).show();
        }
        // Update list
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onEdited(final long id, final String name) {
        // An empty name is ignored; otherwise the category is renamed and the category cursor
        // reloaded, which scrolls to the top.
        if (!TextUtils.isEmpty(name)) {
            categoryModel.rename(name, id);
            swapCursor(categoryModel.selectAll());
            Toast.makeText(getContext().getApplicationContext(), R.string.function_edit_category_msg, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onAction(final long id,
            final String name,
            final CategoryAction action) {
        // UP and DOWN reorder the categories, EDIT opens the rename dialog whose result reaches
        // onEdited, and DELETE reassigns the category's favorites before removing it. The category
        // cursor is reloaded after every action, including EDIT, before the dialog has been
        // answered.
        if (action == CategoryAction.UP) {
            // Move up
            categoryModel.moveUp(id);
        } else if (action == CategoryAction.DOWN) {
            // Move down
            categoryModel.moveDown(id);
        } else if (action == CategoryAction.EDIT) {
            // Edit
            new CategoryEditDialog(getContext(), this).createEditDialog(id, name).show();
        } else if (action == CategoryAction.DELETE) {
            // Delete category
            // Move its favorites to category 1
            favoriteDatabase.moveCategory(1L, id);
            // Runs after the favorites were reassigned to category 1, so none of them keep the
            // removed category id.
            categoryModel.deleteById(String.valueOf(id));
            
            Toast.makeText(getContext().getApplicationContext(), R.string.function_delete_category_msg, Toast.LENGTH_SHORT).show();
        }
        
        swapCursor(categoryModel.selectAll());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemAction(long categoryId,
            String face,
            String tag,
            long favoriteId,
            int position) {
        // Position selects the action, and every move target is offset by two. For example,
        // position 3 uses getCategories().get(1), the second category in that list.
        final Context context = getContext();
        
        if (position == 0) {
            // The edit dialog reports back to this view, and onEdit or onEditUnshared stores the
            // result.
            new FavoriteEditDialog(context,
                    /* FavoriteEditListener */
                    EmoticonExpandableListView.this).createEditDialog(categoryId, face, tag, favoriteId).show();
        } else if (position == 1) {
            // Delete
            favoriteDatabase.deleteFavorite(String.valueOf(favoriteId));
            Toast.makeText(getContext().getApplicationContext(), R.string.function_delete_msg, Toast.LENGTH_SHORT).show();
            
            // Update list
            adapter.notifyDataSetChanged();
        } else {
            // 0: Edit, 1: Delete, 2 and later: move to category (position - 2)
            // Get selected category
            CategoryDao.Category category = categoryModel.getCategories().get(position - 2);
            
            // Move
            favoriteDatabase.setCategory(category.id, favoriteId);
            Toast.makeText(getContext().getApplicationContext(), R.string.function_moved_msg, Toast.LENGTH_SHORT).show();
            
            // Update list
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(int statusCode, Throwable exception) {
        // Same forwarding rule as onError2: errors are dropped when no host listener is set.
        if (frameListener != null) {
            frameListener.onError(statusCode, exception);
        }                    
    }
    
    @Override
    public void onAdded(final String name) {
        // An empty name is ignored; otherwise the category is appended at the end of the order and
        // the category cursor reloaded.
        if (!TextUtils.isEmpty(name)) {
            categoryModel.insertAtEnd(name);
            swapCursor(categoryModel.selectAll());
            Toast.makeText(getContext().getApplicationContext(), R.string.function_category_msg, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * バックアップから復元する（加算する）
     */
    @Override
    public void onRestoreAdd(BackupSource source) {
        // Uses the ADD sync mode, while onRestoreDelete uses DELETE; completion comes back through
        // onDone.
        new BackupSync(getContext().getApplicationContext(), this, source,
                BackupSync.SyncMode.ADD).sync();
    }
    
    @Override
    public void onEdit(final long categoryId,
            final String face,
            final String tag,
            final long favoriteId) {
        // Updates only when face and tag are both non-empty, then calls recordFavorite with the
        // new values; the list is refreshed either way.
        if (!TextUtils.isEmpty(face) && !TextUtils.isEmpty(tag)) {
            favoriteDatabase.updateFavorite(categoryId, face, tag, favoriteId);
            Toast.makeText(getContext().getApplicationContext(), R.string.function_favorite_msg, Toast.LENGTH_SHORT).show();
            
            // 共有処理
            recordFavorite(face, tag);
        }
        
        // Update list
        adapter.notifyDataSetChanged();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onChildClick(ExpandableListView parent,
            View v,
            int groupPosition,
            int childPosition,
            long id) {
        // Face and tag are read from the tapped child's cursor row and sent to the host with
        // CopyMode.SAVE.
        Cursor c = adapter.getChild(groupPosition, childPosition);
        String face = c.getString(c.getColumnIndex("face"));
        String tag = c.getString(c.getColumnIndex("tag"));
        
        if (frameListener != null) {
            frameListener.onEntryChosen(
                    /* 顔文字 */
                    face,
                    /* タグ */
                    tag,
                    ClipboardCopier.CopyMode.SAVE);
        }
        // Returning false tells ExpandableListView the click was not consumed.
        return false;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView,
            View view,
            int position,
            long id) {
        // The flat row position is converted to a packed position to tell child rows from group
        // rows. For a group row the child index is -1 and is not used.
        long packedPosition = getExpandableListPosition(position);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
        
        // 子
        if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            Cursor c = adapter.getChild(groupPosition, childPosition);
            long idFavorite = c.getLong(c.getColumnIndex("_id"));
            String face = c.getString(c.getColumnIndex("face"));
            String tag = c.getString(c.getColumnIndex("tag"));
            long idCategory = c.getLong(c.getColumnIndex("id_category"));
            
            // Open item options dialog
            new ItemOptionsDialog(getContext(), this)
                .createItemOptionsDialog(categoryModel.getCategories(), idFavorite, face, tag, idCategory)
                .show();
        } else {
            // 親
            // Category option
            Cursor c = adapter.getGroup(groupPosition);
            // Group rows come from the category cursor, so _id is the category id and name is its
            // display name.
            long idCategory = c.getLong(c.getColumnIndex("_id"));
            String category = c.getString(c.getColumnIndex("name"));
            
            new CategoryOptionsDialog(getContext(), this)
                .createOptionsDialog(idCategory, category)
                .show();
        }
        
        // Returning false reports the long click as not consumed.
        return false;
    }
    
    /**
     * フレームリスナーを設定
     *
     * @param frameListener
     */
    public void setFrameListener(ApiCallback frameListener) {
        this.frameListener = frameListener;
    }
    
    /**
     * 表示モードの変更を行う
     *
     * @param mode
     * @see Mode
     */
    public void setMode(final Mode mode) {
        // Every change to NORMAL builds a new adapter, including NORMAL to NORMAL, which is how
        // refresh reloads the list. Any change into or out of DELETE also rebuilds, because the
        // child layout is fixed per adapter. NORMAL to SEARCH keeps the existing adapter.
        if (mode == Mode.NORMAL) {
            // ノーマルモードは親まで含めて再生成
            rebuildAdapter(mode);
        } else if (this.mode == Mode.DELETE ||
                mode == Mode.DELETE) {
            // 削除モードのフッターの出し入れは親まで含めて再生成
            rebuildAdapter(mode);
        }
        
        // 検索モードを抜けるときはフィルタを解除する
        // DELETE again goes on, so the rebuilt adapter's groups are expanded.
        if (this.mode == mode && mode != Mode.DELETE) {
            // Same-mode calls other than DELETE stop here; for example, SEARCH to SEARCH keeps the
            // adapter, the filter and the expansion unchanged.
            return;
        } else if (this.mode == Mode.SEARCH) {
            // Leaving SEARCH clears the filter, and when the adapter was just rebuilt this acts on
            // the new adapter.
            adapter.setFilter(null);
        }
        
        this.mode = mode;
        
        if (mode == Mode.NORMAL) {
            // normal mode: collapse all categories
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                // For example, DELETE to NORMAL rebuilds with the list layout, sets the mode to
                // NORMAL, then collapses each group of the new adapter.
                collapseGroup(i);
            }
        } else {
            // other modes: expand all categories
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                // SEARCH and DELETE expand every group so filtered or deletable children are
                // visible without tapping a category.
                expandGroup(i);
            }
        }
    }
    
    @Override
    public void onSearch(String text) {
        // Empty text returns to NORMAL, which rebuilds the adapter and drops any filter.
        if (TextUtils.isEmpty(text)) {
            setMode(Mode.NORMAL);
            return;
        }
        
        // The mode is set before the filter because switching from DELETE builds a new adapter,
        // and a filter set first would be lost with the old one.
        setMode(Mode.SEARCH);
        adapter.setFilter(text);
    }
    
    /**
     * アダプターのカーソルを閉じる
     */
    public void clearAdapter() {
        if (adapter != null) {
            // Callers in this class detach the cursor with swapCursor(null) first and then build a
            // new adapter, so the closed adapter is not used again.
            adapter.closeCursors();
        }
    }
}
