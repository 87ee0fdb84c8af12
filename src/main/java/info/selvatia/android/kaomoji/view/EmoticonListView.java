/*
 * Shows one list whose rows come from a local table picked by the major category, and handles the
 * user's actions on those rows. setMajorCategory chooses the table and, for online categories, a
 * loader; reloadList fills the adapter from that table and starts a search through the loader when
 * the table is empty. Loader results return through onSuccess, which imports the JSON into the
 * table and reloads, while failure and vote-error callbacks go to the frame listener. Taps copy a
 * row through the frame listener, and long presses or arrow taps open the item menu, whose
 * callbacks favorite, vote, report or delete history. setMajorCategory must run before anything
 * that reaches reloadList, which throws while no table is set.
 */
package info.selvatia.android.kaomoji.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.Toast;

import info.selvatia.android.kaomoji.ApiCallback;
import info.selvatia.android.kaomoji.CommandHandler;
import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.FontSizeLayouts;
import info.selvatia.android.kaomoji.KaomojiLoader;
import info.selvatia.android.kaomoji.MainActivity;
import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.a0.RecommendLoader;
import info.selvatia.android.kaomoji.a0.RecommendStore;
import info.selvatia.android.kaomoji.b0.ClipboardCopier;
import info.selvatia.android.kaomoji.dialog.FavoriteMenuDialog;
import info.selvatia.android.kaomoji.dialog.SearchDialog;
import info.selvatia.android.kaomoji.favorite.FavoriteDao;
import info.selvatia.android.kaomoji.history.HistoryRecords;
import info.selvatia.android.kaomoji.model.CategoryDao;
import info.selvatia.android.kaomoji.rank.RankCache;
import info.selvatia.android.kaomoji.rank.RankFetcher;
import info.selvatia.android.kaomoji.data2.EmoticonDao;
import info.selvatia.android.kaomoji.data2.EmoticonFetcher;
import info.selvatia.android.kaomoji.data2.VoteLiker;
import info.selvatia.android.kaomoji.data2.VoteReporter;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * 複数持っているエモティコンのそれぞれのカテゴリをリスト表示するクラス.
 *
 */
public class EmoticonListView extends LoadMoreListView implements 
        EmoticonCursorAdapter.ArrowClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        FavoriteMenuDialog.FavoriteMenuListener,
        FavoriteMenuDialog.EveryoneMenuListener,
        FavoriteMenuDialog.HistoryMenuListener,
        VoteLiker.VoteListener,
        VoteReporter.ReportListener,
        KaomojiLoader.LoadListener,
        SearchDialog.SearchListener {

    /**
     * Receives chosen entries and errors; it may be null, and every use checks for that first.
     */
    private ApiCallback frameListener;

    // ---- UI. -------------------------------------------
    private EmoticonCursorAdapter listAdapter;

    // ---- Values. ---------------------------------------
    private MainActivity.Category majorCategory;

    // ---- features -----
    private DatabaseTable currentTable;
    private EmoticonDao everyoneTableHolder;
    private RankCache popularTable;
    private RecommendStore recommendTable;
    private HistoryRecords historyTable;

    /**
     * Each loader gets this view as its listener and writes into the table it was built with.
     */
    private EmoticonFetcher everyoneLoader;
    private RankFetcher popularLoader;
    private RecommendLoader recommendLoader;
    /**
     * Loader for the current category; it is null for FAVORITE and HISTORY, which makes search
     * return without doing anything.
     */
    private KaomojiLoader source;
    /**
     * Sends LIKED, SAVED and SEARCHED votes; voteDeleter sends reports.
     */
    private VoteLiker statsSender;
    private VoteReporter voteDeleter;

    private SharedPreferences preferences;

    /**
     * Last query passed to search, possibly null; a non-empty value in EVERYONE enables paging on
     * scroll and SEARCHED votes on tap.
     */
    private String currentQuery;

    // Constructor.
    public EmoticonListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /* privateメソッド */

    /**
     * メニューを表示する
     *
     * @param position リストのposition
     */
    private void showItemMenu(int position) {
        // getItem returns the adapter's cursor moved to this row, so the menu reads that row's
        // columns.
        Cursor cursor = (Cursor) listAdapter.getItem(position);
        // Create an instance.
        FavoriteMenuDialog menu = new FavoriteMenuDialog(getContext(), this);
        menu.setMode(majorCategory);
        // Which id the menu gets depends on the category: EVERYONE rows carry the server's
        // emoticons_id for voting, HISTORY rows use the local _id for deletion, and other
        // categories set neither.
        if (majorCategory == MainActivity.Category.EVERYONE) {
            int id = cursor.getInt(cursor
                    .getColumnIndex("emoticons_id"));
            menu.setEmoticonId(id);
        } else if (majorCategory == MainActivity.Category.HISTORY) {
            long id = cursor.getLong(cursor
                    .getColumnIndex("_id"));
            menu.setHistoryId(id);
        }

        // The category list from database lets the menu offer favorite targets for this row.
        menu.createMenu(database.getCategories(), cursor).show();
    }

    /**
     * Supplies the category list for the item menu.
     */
    private CategoryDao database;

    /**
     * The row layout is fixed when the adapter is built, so a font-size change builds a new
     * adapter with the matching layout, then refills it from the current table and scrolls to the
     * top.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (TextUtils.equals(key, "setting_screen_font_size_key")) {
                setupAdapter(getContext(), sharedPreferences, true);
                reloadList(0);
            }
        }
    };

    /**
     * .
     * ListViewを初期化する
     *
     * @param context Context
     */
    private void initView(Context context) {
        // Create DatabaseTable instance.
        database = new CategoryDao(context.getApplicationContext());
        everyoneTableHolder = new EmoticonDao(context.getApplicationContext());
        popularTable = new RankCache(context.getApplicationContext());
        recommendTable = new RecommendStore(context.getApplicationContext());
        historyTable = new HistoryRecords(context.getApplicationContext());

        // The three loaders are paired with the tables whose data they fetch; setMajorCategory
        // chooses among them.
        everyoneLoader = new EmoticonFetcher(this, everyoneTableHolder);
        popularLoader = new RankFetcher(this, popularTable);
        recommendLoader = new RecommendLoader(this, recommendTable);

        statsSender = new VoteLiker(this);
        voteDeleter = new VoteReporter(this);

        preferences =  PreferenceManager.getDefaultSharedPreferences(context);

        // No data is loaded yet, so there is no old cursor to release.
        setupAdapter(context, preferences, false);

        // Set this instance as default listener.
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);

        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        setObserver(new ScrollObserver() {
            @Override
            public void onScrollEnd(int offset) {
                // Loading more pages happens only for premium users, only in EVERYONE, and only
                // while a search query is active. The offset is the total item count reported by
                // the scroll observer, which counts the loading footer too.
                if (preferences.getBoolean("is_premium_user", false) &&
                        majorCategory == MainActivity.Category.EVERYONE && !TextUtils.isEmpty(currentQuery)) {
                    // Example: 30 data rows plus one footer report 31, so the next page is
                    // requested at offset 30 with the same query.
                    showFooter();
                    search(offset - getFooterViewsCount(), currentQuery);
                }
            }
        });
    }

    /**
     * With changeDataSet true, the old adapter's cursor is first swapped for null while that
     * adapter is still set, then a new adapter replaces it.
     */
    private void setupAdapter(Context context, SharedPreferences sharedPreferences, boolean changeDataSet) {
        if (changeDataSet) {
            // This also scrolls to the top, because the offset is 0.
            swapAdapterCursor(null, 0);
        }

        // Initialize CursorAdapter.
        listAdapter = new EmoticonCursorAdapter(
                context, FontSizeLayouts.getListLayout(sharedPreferences), null,
                new String[] {"face", "tag"},
                new int[] {R.id.list_face, R.id.list_tag},
                0, this);

        // Set up cursor filter.
        listAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Wraps the constraint for a substring match on face or tag, e.g. "cat" becomes
                // "%cat%"; the constraint comes from the list's text filter, which only onSearch
                // turns on, in HISTORY.
                String query = "%" + constraint.toString() + "%";

                // Queries whatever table is current when filtering runs, newest rows first by the
                // created column.
                return currentTable.query(
                        new String[] {
                                "_id",
                                "face",
                                "tag",
                                "created" },
                        "`face` LIKE ? OR `tag` LIKE ?",
                        new String[] {query, query},
                        "created DESC",
                        null);
            }
        });

        setAdapter(listAdapter);
    }

    /**
     * Reload with specified table.
     * @param offset 0 to scroll back to the top.
     */
    private void reloadList(int offset) {
        // Reached before setMajorCategory has chosen a table, for example from a font-size change.
        if (currentTable == null) {
            throw new IllegalStateException("currentTable is null.");
        }
        // Update the list contents.
        int updated = swapAdapterCursor(currentTable.selectAll(), offset);
        // Below 1 covers both an empty table and -1 for no adapter; either starts a first-page
        // search with no query, which does nothing in categories without a loader.
        if (updated < 1) {
            // List is empty. Start update.
            search(0, null);
        }
    }

    public void showSearchDialog() {
        SearchDialog dialog = new SearchDialog(getContext(), this, majorCategory);
        // Only EVERYONE offers the search-mode choice, which is stored in the same preference that
        // search reads.
        if (majorCategory == MainActivity.Category.EVERYONE) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
            final String currentPref = prefs.getString("setting_searching_aa", "1");
            final String[] values = getContext().getResources().getStringArray(R.array.setting_searching_aa_entry_values);
            // A stored value that is not among the entry values falls back to the first choice.
            int currentIndex = Arrays.asList(values).indexOf(currentPref);
            if (currentIndex < 0) {
                currentIndex = 0;
            } else {
                currentIndex = currentIndex % 3;
            }

            dialog.setSingleChoiceItems(R.array.setting_searching_aa_entries,
                    currentIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each choice is written as soon as it is clicked, so the next search
                            // uses it even if the dialog is dismissed.
                            prefs.edit().putString("setting_searching_aa", values[which]).apply();
                        }
                    });
        }
        dialog.create().show();
    }

    /**
     * Swaps the adapter cursor.
     *
     * @return item count, or -1 when the adapter is not ready
     */
    public int swapAdapterCursor(Cursor cursor, int offset) {
        // Returns -1 before setupAdapter has created an adapter; otherwise it reports the row
        // count after the swap.
        EmoticonCursorAdapter adapter = listAdapter;
        if (adapter != null) {
            adapter.swapCursor(cursor);
            if (offset == 0) {
                setSelection(0);
            }
            return listAdapter.getCount();
        }
        return -1;
    }

    /* オーバーライドメソッド */
    @Override
    public void onFailure(int statusCode, Throwable t) {
        // Clearing the remembered scroll totals lets a later scroll to the same end ask for the
        // page again.
        resetScroll();
        if (frameListener == null) {
            return;
        }
        frameListener.onError(statusCode, t);
    }

    @Override
    public void onArrowClick(int position) {
        showItemMenu(position);
    }

    @Override
    public void onLiked(String message, String command) {
        // Any commands in the server reply are handled after the confirmation toast.
        Toast.makeText(getContext().getApplicationContext(), R.string.function_vote_good_msg, Toast.LENGTH_SHORT).show();
        // Process comming command.
        CommandHandler.getInstance().processCommands(getContext(), command);
    }

    @Override
    public void onVoteGood(int emoticonId) {
        // Called from the item menu for an EVERYONE row with its emoticons_id.
        statsSender.like(getContext(), emoticonId, VoteLiker.VoteType.LIKED);
    }

    @Override
    public void onError(int statusCode, Throwable t) {
        if (frameListener == null) {
            return;
        }
        frameListener.onError(statusCode, t);
    }

    @Override
    public void onFavoriteItem(long categoryId, Cursor entry) {
        // Face and tag come from the row cursor the menu was built with.
        String face = entry.getString(entry
                .getColumnIndex("face"));
        String tag = entry.getString(entry
                .getColumnIndex("tag"));
        // Save in the database.
        FavoriteDao table = new FavoriteDao(getContext().getApplicationContext());
        table.insertFavorite(categoryId, face, tag);

        // Only EVERYONE rows have an emoticons_id, so only they send a SAVED vote after the local
        // insert.
        if (majorCategory == MainActivity.Category.EVERYONE) {
            int id = entry.getInt(entry
                    .getColumnIndex("emoticons_id"));
            // Update favorites count.
            statsSender.like(getContext(), id, VoteLiker.VoteType.SAVED);
        }
        Toast.makeText(getContext().getApplicationContext(), R.string.function_favorite_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }


    @Override
    public void onReported(String message, String command) {
        // Any commands in the server reply are handled after the confirmation toast.
        Toast.makeText(getContext().getApplicationContext(), R.string.function_vote_delete_msg, Toast.LENGTH_SHORT).show();
        // Process commands.
        CommandHandler.getInstance().processCommands(getContext(), command);
    }

    @Override
    public void onDeleteHistory(long historyId, Cursor entry) {
        // After the row is deleted the list is refilled from the top; an empty history then calls
        // search, which does nothing because HISTORY has no loader.
        historyTable.deleteById(historyId);
        Toast.makeText(getContext().getApplicationContext(), R.string.function_delete_history_msg, Toast.LENGTH_SHORT).show();
        reloadList(0);
    }

    @Override
    public void onVoteDelete(int emoticonId) {
        // Called from the item menu with the row's emoticons_id.
        voteDeleter.report(getContext(), emoticonId);
    }

    @Override
    public void onLikeError(int statusCode, Throwable t) {
        if (frameListener == null) {
            return;
        }
        frameListener.onError(statusCode, t);
    }

    @Override
    public void onSuccess(DatabaseTable table, int offset, JSONArray data, String command) {
        boolean updated = false;
        boolean isFirstLoad = offset == 0;

        Toast.makeText(getContext(), R.string.updated, Toast.LENGTH_LONG).show();
        resetScroll();
        // An empty array skips importData entirely; otherwise the list is refreshed only when
        // importData returns true.
        if (data.length() > 0 && table.importData(data, isFirstLoad)) {
            updated = true;
        }
        // Updates list.
        if (updated) {
            // The same offset keeps the scroll position when a later page is appended.
            reloadList(offset);
        }else{
            // Shown when nothing came back or nothing was imported, after the "updated" toast
            // above.
            Toast.makeText(getContext().getApplicationContext(), R.string.not_found, Toast.LENGTH_LONG).show();
        }
        // Process comming commands.
        CommandHandler.getInstance().processCommands(getContext(), command);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Cursor entry = (Cursor) listAdapter.getItem(position);
        String face, tag;
        int nameIndex;
        nameIndex = entry.getColumnIndex("face");
        // A missing face or tag column gives an empty string rather than failing.
        face = nameIndex == -1 ? "" : entry.getString(nameIndex);
        tag = (nameIndex = entry
                .getColumnIndex("tag")) == -1 ? ""
                : entry.getString(nameIndex);

        // A tap in EVERYONE search results counts as a SEARCHED vote; without an emoticons_id
        // column the id stays -1 and is still sent.
        if (majorCategory == MainActivity.Category.EVERYONE && !TextUtils.isEmpty(currentQuery)) {
            int columnIndex, emoticonId = -1;
            columnIndex = entry.getColumnIndex("emoticons_id");
            emoticonId = columnIndex == -1 ? emoticonId: entry
                    .getInt(columnIndex);
	        statsSender.like(getContext(), emoticonId, VoteLiker.VoteType.SEARCHED);
        }
        // Notify the selected face to main clipboard.
        if (frameListener != null) {
            // Hands the face and tag to the frame with CopyMode.SAVE.
            frameListener.onEntryChosen(face, tag, ClipboardCopier.CopyMode.SAVE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v,
                                   int position, long id) {
        showItemMenu(position);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    /**
     * Callbackをセットする
     *
     * @param listener {@link ApiCallback}を実装したリスナ
     */
    public void setFrameListener(ApiCallback listener) {
        frameListener = listener;
    }

    /**
     * メインタブを設定する
     *
     * @param newCategory 設定するカテゴリ
     * @throws IllegalArgumentException
     */
    public void setMajorCategory(MainActivity.Category newCategory) {
        // Null is rejected with an exception, and choosing the current category again returns
        // without reloading.
        if (newCategory == null) {
            throw new NullPointerException("newCategory must be non-null.");
        }
        if (majorCategory == newCategory) {
            return;
        }
        // Special process for search. Disable filter forcefully.
        if (majorCategory == MainActivity.Category.HISTORY) {
            clearTextFilter();
            setTextFilterEnabled(false);
        }
        // Set member variables.
        majorCategory = newCategory;
        // Maps each category to its loader and local table; a null loader means the list only
        // shows stored rows.
        switch (majorCategory) {
            case FAVORITE:
                source = null;
                currentTable = everyoneTableHolder; // Use list storage.
                break;
            case EVERYONE:
                source = everyoneLoader;
                currentTable = everyoneTableHolder;
                break;
            case POPULAR:
                source = popularLoader;
                currentTable = popularTable;
                break;
            case RECOMMEND:
                source = recommendLoader;
                currentTable = recommendTable;
                break;
            case HISTORY:
                source = null;
                currentTable = historyTable;
                break;
            default:
                throw new IllegalArgumentException("newCategory must be non-null and a member of MajorCategory.");
        }
        // Update list contents.
        reloadList(0);
    }

    // --- SearchDialogListener ----------------------------------
    @Override
    public void onSearch(String query) {
        // HISTORY filters the local rows through the list's text filter, which runs the adapter's
        // FilterQueryProvider; an empty query removes the filter.
        if (majorCategory == MainActivity.Category.HISTORY) {
            if (TextUtils.isEmpty(query)) {
                clearTextFilter();
                setTextFilterEnabled(false);
            } else {
                setTextFilterEnabled(true);
                setFilterText(query);
            }
        } else {
            // Other categories fetch a fresh first page from their loader.
            search(0, query);
        }
    }

    public void search(int offset, String query) {
        // FAVORITE and HISTORY have no loader, and currentQuery is then left unchanged.
        if (source == null) {
            return; // Not loadable mode.
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        boolean launcherUserAgent =
                pref.getBoolean("setting_ua_launcher_key", getResources().getBoolean(R.bool.setting_default_filter_android));
        String searchMode = pref.getString("setting_searching_aa", getContext().getString(R.string.setting_searching_aa_entry_value_normal));

        // The listener is set again on every call before load.
        source.setListener(this);
        source.load(getContext(), query, offset, launcherUserAgent, searchMode);

        // Set after the load starts; a null query from refresh clears it, which stops paging and
        // SEARCHED votes.
        currentQuery = query;
    }

    // --- On Key Down, Options Menu Listener -------------
    /**
     * カテゴリがHISTORYの際、戻るボタンが押された挙動をframeに伝える.
     *
     * @return フィルタを解除しなかった場合true
     */
    public boolean handleBack() {
        // Returns false when an active filter was cleared, so the back press is used up here; true
        // lets the frame handle it.
        if (getTextFilter() != null) {
            clearTextFilter();
            setTextFilterEnabled(false);
            return false;
        }
        return true;
    }

    public void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_history:
                // History is cleared, then the list is refilled from the top.
                historyTable.clear(new HistoryRecords.HistoryClearable() {});
                reloadList(0);
                break;
            case R.id.menu_refresh:
                // A null query acts as refresh: it removes the filter in HISTORY and elsewhere
                // reloads the first page with no query.
                onSearch(null);
                break;
            default:
                break;
        }
    }
}
