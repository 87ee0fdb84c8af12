/*
 * Hosts the main kaomoji screen: category tabs switch between a favorites expandable list and a
 * shared emoticon list inside a pull-to-refresh layout, and floating buttons open a guide, search,
 * or a keyboard download prompt. onCreate reads the launch intent and picks a layout from the tab
 * position setting. onStart shows at most one startup dialog, onResume restores the saved tab or
 * runs a replace-key search, and onPause saves the tab index. Chosen entries go to a
 * ClipboardCopier, and in intercept mode the emoticon is also returned as an activity result
 * before the activity finishes. currentCategory is the shared state that steers search, back, menu
 * and visibility behaviour.
 */
package info.selvatia.android.kaomoji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.selvatia.android.kaomoji.b0.ClipboardCopier;
import info.selvatia.android.kaomoji.dialog.FeatureDialog;
import info.selvatia.android.kaomoji.dialog.RatingDialog;
import info.selvatia.android.kaomoji.dialog.SearchDialog;
import info.selvatia.android.kaomoji.dialog.SimejiWarningDialog;
import info.selvatia.android.kaomoji.view.EmoticonExpandableListView;
import info.selvatia.android.kaomoji.view.EmoticonListView;

import java.util.Locale;

import g.a.login.AuthHelper;
import lib.shared.core.util.ErrorHandler;
import lib.shared.core.util.UserIdHelper;

public class MainActivity extends PremiumBaseActivity
        implements ApiCallback,
                SearchDialog.SearchListener,
                FeatureDialog.FeatureListener,
                SwipeRefreshLayout.OnRefreshListener {
    /**
     * Binds one tab view to its Category so a click goes to selectCategory. The constructor
     * rejects null, so a click can never pass null there.
     */
    private class CategoryClickListener implements View.OnClickListener {
        private final Category category;

        CategoryClickListener(Category category) {
            if (category == null) {
                throw new NullPointerException("majorCategory should not be null.");
            }
            this.category = category;
        }

        @Override
        public void onClick(View view) {
            selectCategory(category);
        }
    }

    /**
     * Each tab category is tied to the view id of its selector. Ordinals are saved as the tab
     * index in onPause and read back in onResume, so reordering the constants changes which tab a
     * stored index restores.
     */
    public enum Category {
        FAVORITE(R.id.category_selector_favorite),
        EVERYONE(R.id.category_selector_everyone),
        POPULAR(R.id.category_selector_popular),
        RECOMMEND(R.id.category_selector_recommend),
        HISTORY(R.id.category_selector_history);

        final int resId;

        Category(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Null until the first selectCategory call, which onResume always makes. Search, back, menu
     * handling and onPause all read it.
     */
    private MainActivity.Category currentCategory;

    /**
     * True only when the launching intent's action is the intercept action. It decides whether a
     * chosen entry is returned as a result and the activity finished.
     */
    protected boolean fromSimeji;

    /**
     * Memoized, so the PackageManager is fetched once, lazily, on the first installed-package
     * check.
     */
    private Supplier<PackageManager> packageManagerSupplier =
            Suppliers.memoize(this::getPackageManager);

    private AdView adView;
    protected SharedPreferences prefs;

    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult.
     * Nothing in this class assigns it, so it holds its default of 0.
     */
    private int permissionRequestCode;

    /**
     * The name and listener of the pending permission request. A second request made before the
     * result arrives overwrites both.
     */
    String permissionName;

    ResultListener permissionCallback;

    /**
     * Text from the replace_key extra. When it is non-empty and fromSimeji is true, onResume
     * searches for it.
     */
    private String replaceKey;

    private EmoticonListView getEmoticonList() {
        return findViewById(R.id.list);
    }

    private EmoticonExpandableListView getFavoriteList() {
        return findViewById(R.id.favorite_list);
    }

    /**
     * Maps the language kind to the package offered for download: kind 1 gives the Japanese input
     * method package, kind 2 the Latin one, and kind 0 gives null.
     */
    private static String getKeyboardPackageName() {
        switch (getLanguageKind()) {
            case 1:
                return "info.selvatia.android.inputmethod.japanese";
            case 2:
                return "info.selvatia.android.inputmethod.latin";
            default:
                return null;
        }
    }

    /**
     * Classifies the default locale by substring match on its lowercased string form, country and
     * variant included. A match on ja gives 1, otherwise zh or ko gives 0, and anything else gives
     * 2. For example, ja_JP gives 1, zh_TW gives 0 and en_US gives 2.
     */
    private static int getLanguageKind() {
        // 日本語
        if (TextUtils.indexOf(Locale.getDefault().toString().toLowerCase(), "ja") > -1) {
            return 1;
            // 中国語か韓国語
        } else if (TextUtils.indexOf(Locale.getDefault().toString().toLowerCase(), "zh") >= 0
                || TextUtils.indexOf(Locale.getDefault().toString().toLowerCase(), "ko") >= 0) {
            return 0;
        }
        return 2;
    }

    /**
     * @param majorCategory must be non-null
     * @return a TextView corresponding to {@code majorCategory}
     */
    private TextView getCategoryTextView(Category majorCategory) {
        if (majorCategory == null) {
            throw new NullPointerException("majorCategory shouldn't be null.");
        }
        // Returns null when the current layout lacks that id, and selectCategory skips such tabs.
        return findViewById(majorCategory.resId);
    }

    private SwipeRefreshLayout getRefreshLayout() {
        return findViewById(R.id.list_refresh_layout);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
    }

    /**
     * Must run after setContentView, because every button is looked up in the inflated layout.
     */
    private void setupFloatingButtons() {
        // ガイドボタン
        final FloatingActionButton guideButton =
                findViewById(R.id.btn_guide);
        guideButton.setOnClickListener(
                v -> startActivity(new Intent(MainActivity.this, GuideActivity.class)));

        // 検索ボタン
        final FloatingActionButton searchBtn =
                findViewById(R.id.btn_search);
        searchBtn.setOnClickListener(
                v -> {
                    // On the favorites tab, the search button opens the favorites share list
                    // instead of a search dialog.
                    if (currentCategory == Category.FAVORITE) {
                        getFavoriteList().showShareList();
                    } else {
                        getEmoticonList().showSearchDialog();
                    }
                });

        // キーボードダウンロードボタン
        final FloatingActionButton downloadButton =
                findViewById(R.id.btn_keyboard);
        downloadButton.setOnClickListener(
                v -> {
                    FeatureDialog dialog =
                            new FeatureDialog(this, 3, this);
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                    // The message view is looked up only after show(), because the AlertDialog's
                    // content views exist only once it is shown.
                    final TextView message =
                            alertDialog.findViewById(android.R.id.message);
                    message.setTextSize(14);
                });
        // Kind 0 (Chinese or Korean locales) has no keyboard package, so the download button is
        // hidden.
        if (getLanguageKind() == 0) {
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this activity as the frame listener of both lists and as the refresh listener, so
     * a pull gesture reaches onRefresh.
     */
    private void bindListeners() {
        getEmoticonList().setFrameListener(this);
        getFavoriteList().setFrameListener(this);
        getRefreshLayout().setOnRefreshListener(this);
    }

    /**
     * Attaches a listener to each category view and throws IllegalStateException if any is
     * missing. Both main layouts must therefore define all five selector ids.
     */
    private void setupCategoryButtons() {
        for (Category c : Category.values()) {
            TextView tv = findViewById(c.resId);
            if (tv == null) {
                throw new IllegalStateException(
                        "The view corresponding to " + c.name() + " is not found.");
            }
            tv.setOnClickListener(new CategoryClickListener(c));
        }
    }

    /**
     * Any exception while reading package info, including name-not-found, counts as not installed.
     */
    private boolean isPackageInstalled(String desiredPackage) {
        try {
            packageManagerSupplier.get().getPackageInfo(desiredPackage, PackageManager.GET_ACTIVITIES);
            // パッケージ情報の取得に成功
            return true;
        } catch (Exception e) {
            // パッケージ情報の取得に失敗
            return false;
        }
    }

    /**
     * Must be called after show(), for the same reason as in setupFloatingButtons. If the dialog
     * has no message view, it returns without doing anything.
     */
    private void setDialogTextSize(AlertDialog alertDialog, int size) {
        TextView message =
                alertDialog.findViewById(android.R.id.message);
        if (message == null) {
            return;
        }
        message.setTextSize(size);
    }

    /**
     * The guide runs only while the saved version code differs from 151; storing 151 afterwards
     * makes later starts go straight to the keyboard warning check. The guide is chosen by
     * language kind. Kind 0 shows feature dialog 2. Kind 1 tries the keyboard warning first, then
     * shows dialog 3 when neither of two messaging packages is installed, and otherwise dialog 4.
     * Any other kind shows dialog 3 with 15sp text.
     */
    private void showStartupDialog() {
        int oldVersionCode = getPreferences().getInt("versioncode", 0);

        // 保存済みのバージョンコードが151なら案内ダイアログは表示しない
        if (oldVersionCode == 151) {
            if (maybeShowSimejiDialog()) {
                return;
            }
        } else {
            switch (getLanguageKind()) {
                case 0:
                    final AlertDialog updateDialog = new FeatureDialog(this, 2, this).create();
                    updateDialog.show();
                    setDialogTextSize(updateDialog, 14);
                    break;
                case 1:
                    // Returning here skips the write of 151 below, so this kind is checked again
                    // on the next start while the warning keeps showing.
                    if (maybeShowSimejiDialog()) {
                        return;
                    }

                    FeatureDialog dialog;
                    if (!isPackageInstalled("com.twitter.android")
                            && !isPackageInstalled("jp.naver.line.android")) {
                        dialog = new FeatureDialog(this, 3, this);
                    } else {
                        dialog = new FeatureDialog(this, 4, this);
                    }
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                    setDialogTextSize(alertDialog, 14);
                    break;
                default:
                    final AlertDialog confirmDialog = new FeatureDialog(this, 3, this).create();
                    confirmDialog.show();
                    setDialogTextSize(confirmDialog, 15);
            }
            // Marks the guide as shown and removes two preference keys in the same edit.
            getPreferences().edit()
                    .putInt("versioncode", 151)
                    .remove("setting_favorite_auto_backup")
                    .remove("setting_auto_loading")
                    .apply();
        }
    }

    /**
     * Shows the keyboard warning when one package is installed and a companion package is not, and
     * reports whether it did. The dialog's stored counter caps it: a counter of 0 to 3 still
     * allows the warning, and 4 or more stops it.
     */
    private boolean maybeShowSimejiDialog() {
        int counter = getPreferences().getInt(SimejiWarningDialog.counterKey, 0);
        if (counter > 3) {
            return false;
        }

        if (isPackageInstalled("com.adamrocker.android.input.simeji")
                && !isPackageInstalled("jp.simeji.mushroom.contactpicker")) {
            new SimejiWarningDialog().show(getSupportFragmentManager(), SimejiWarningDialog.TAG);
            return true;
        }
        return false;
    }

    /**
     * Non-premium users get an ad request, while premium users have the banner hidden. The
     * emoticon list is told the status in both cases.
     */
    @Override
    protected void onPremiumStatusChanged(boolean isPremiumUser) {
        if (!isPremiumUser && adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else if (adView != null) {
            adView.setVisibility(View.GONE);
        }

        getEmoticonList().setPremium(isPremiumUser);
    }

    @Override
    protected void onLoginDialogClosed(boolean success) {}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of the back key is intercepted. The favorites list gets it first,
        // but only on that tab, and then the emoticon list. If either returns false, the method
        // returns false without reaching super, so the default handling is skipped.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (currentCategory == Category.FAVORITE) {
                if (!getFavoriteList().handleBackPressed()) {
                    return false;
                }
            }
            if (!getEmoticonList().handleBack()) {
                return false;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfirm(int dialogCode) {
        // Confirming dialog 3 or 4 opens a market search for the keyboard package of the current
        // language kind. Other codes are ignored.
        switch (dialogCode) {
            case 3:
            case 4:
                {
                    String marketURI = "market://search?q=pname:" + getKeyboardPackageName();
                    Uri uri = Uri.parse(marketURI);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onEntryChosen(String emoticon, String tag, ClipboardCopier.CopyMode mode) {
        // If the flagged keyboard package is installed and remote config disables it with a
        // non-empty title and message, only that alert is shown and nothing is copied.
        if (isPackageInstalled("com.adamrocker.android.input.simeji")) {
            boolean disabled = remoteConfig.get().getBoolean("tainted_keyboard_disabled");
            final String title = remoteConfig.get().getString("tainted_keyboard_alert_title");
            final String message = remoteConfig.get().getString("tainted_keyboard_alert_message");
            if (disabled && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.create().show();
                return;
            }
        }

        final ClipboardCopier copier = ClipboardCopier.getInstance(mode);

        // In intercept mode, a setting chooses between copy and save, defaulting to a resource
        // boolean. The emoticon is then returned under replace_key with RESULT_OK, and the
        // activity finishes. Outside that mode the entry is simply copied.
        if (fromSimeji) {
            final SharedPreferences prefs = getPreferences();
            final String key = "setting_mushroom_clipboard_key";
            if (prefs.getBoolean(key, getResources().getBoolean(R.bool.setting_default_mushroom_clipboard))) {
                copier.copy(getApplicationContext(), emoticon, tag);
            } else {
                copier.save(getApplicationContext(), emoticon, tag);
            }
            Intent data = new Intent();
            data.putExtra("replace_key", emoticon);
            setResult(RESULT_OK, data);
            finish();
        } else {
            copier.copy(getApplicationContext(), emoticon, tag);
        }
    }

    @Override
    public void onCancel(int dialogCode) {
        // Declining dialog 3 or 4 shows a long toast. Other codes are ignored.
        switch (dialogCode) {
            case 3:
            case 4:
                Toast.makeText(getApplicationContext(), R.string.feature_dialog_no_message, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarNotification.createChannel(this);

        Intent intent = getIntent();
        String callingPackage = getCallingPackage();
        // Intercept mode depends only on the intent action. The replace_key extra is read only
        // when the caller is not the intercepting keyboard package, so for that caller onResume
        // never searches. getCallingPackage is non-null only for launches that expect a result.
        if ((intent != null) && (TextUtils.equals(callingPackage, "com.adamrocker.android.input.simeji"))) {
            fromSimeji = "com.adamrocker.android.simeji.ACTION_INTERCEPT".equals(intent.getAction());
            replaceKey = null;
        } else if (intent != null) {
            fromSimeji = "com.adamrocker.android.simeji.ACTION_INTERCEPT".equals(intent.getAction());
            replaceKey = intent.getStringExtra("replace_key");
        } else {
            fromSimeji = false;
            replaceKey = null;
        }

        int layoutId = R.layout.main;
        // The setting defaults to bottom. Only the exact value top selects the top-tab layout.
        if ("top".equals(getPreferences().getString("setting_tab_position_key", "bottom"))) {
            layoutId = R.layout.main_toptab;
        }

        setContentView(layoutId);

        setupToolbar();

        // May be null if the layout has no ad view. Every later use checks for null.
        adView = findViewById(R.id.adView);
        setupFloatingButtons();

        setupCategoryButtons();

        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad, then detaches the favorites listener and empties both lists' data
        // before the superclass teardown.
        if (adView != null) {
            adView.destroy();
        }

        getFavoriteList().setFrameListener(null);
        getFavoriteList().clearAdapter();

        getEmoticonList().swapAdapterCursor(null, 0);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Global menu items are handled here and return true; home is consumed with no action. Any
        // other id goes to the list for the current tab, and then super's result is returned.
        if (itemId == android.R.id.home) {
            return true;
        } else if (itemId == R.id.menu_help) {
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_rating) {
            RatingDialog dialog = new RatingDialog(MainActivity.this);
            dialog.create().show();
            return true;
        } else if (itemId == R.id.menu_setting) {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_inquiry) {
            Intent intent = new Intent(MainActivity.this, InquiryActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_invite) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.function_invite_text));
            startActivity(Intent.createChooser(intent, getString(R.string.function_invite_title)));
            return true;
        } else if (itemId == R.id.menu_login) {
            AuthHelper.startLogin(this);
            return true;
        } else if (itemId == R.id.menu_logout) {
            AuthHelper.signOut(getApplicationContext());
            return true;
        } else if (itemId == R.id.menu_premium) {
            startActivity(new Intent(this, UpgradeActivity.class));
            return true;
        }

        if (currentCategory == Category.FAVORITE) {
            getFavoriteList().onMenuItemSelected(item);
        } else {
            getEmoticonList().handleMenuItem(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the tab ordinal in the preferences file that onResume opens. Both prefs and
        // currentCategory are set in onResume, which always precedes onPause.
        prefs.edit().putInt("CURRENT_TAB_KEY", currentCategory.ordinal()).apply();

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Read on every resume, so the analytics property follows changes to the system keyboard.
        // The secure setting may be null when it is unset.
        String defaultInputMethod =
                Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserId(UserIdHelper.getUserId(this));
        firebaseAnalytics.setUserProperty("default_input_method", defaultInputMethod);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare: the base menu is cleared and re-inflated, then the
        // current tab's items are added. Before any tab is chosen, only the base menu appears.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        if (currentCategory == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        switch (currentCategory) {
            case FAVORITE:
                inflater.inflate(R.menu.menu_favorite, menu);
                break;
            case POPULAR:
            case RECOMMEND:
                inflater.inflate(R.menu.menu_popular, menu);
                break;
            case HISTORY:
                inflater.inflate(R.menu.menu_history, menu);
                break;
            case EVERYONE:
                inflater.inflate(R.menu.menu_everyone, menu);
                break;
            default:
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant of the first permission, under the stored request code and name, confirms.
        // Mismatched codes, empty arrays (as from an interrupted request) or a denial all go to
        // onCancel.
        if (requestCode == permissionRequestCode
                && permissions.length > 0
                && grantResults.length > 0
                && TextUtils.equals(permissions[0], permissionName)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionCallback.onConfirm();
        } else {
            permissionCallback.onCancel();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens the same preferences file that onPause writes the tab index to.
        prefs = getSharedPreferences("CURRENT_TAB_KEY", Context.MODE_PRIVATE);
        int lastOpened = prefs.getInt("CURRENT_TAB_KEY", -1);

        boolean shouldOpenSearch = fromSimeji && !TextUtils.isEmpty(replaceKey);

        if (shouldOpenSearch) {
            // A search with the replace key runs in the general list (EVERYONE) and
            // ignores the saved tab.
            selectCategory(Category.EVERYONE);
            getEmoticonList().search(0, replaceKey);
        } else {
            // Values outside 0 to 4, including the -1 default, fall back to index 0. For example,
            // -1 or 7 both restore FAVORITE.
            lastOpened = (-1 < lastOpened && lastOpened < 5) ? lastOpened : 0;
            selectCategory(Category.values()[lastOpened]);
        }

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation; the version check inside showStartupDialog
        // limits it. Afterwards a launch event labelled with fromSimeji is sent to the tracker
        // held by the Application subclass.
        showStartupDialog();

        Tracker tracker = ((Application) getApplication()).tracker;
        tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("launch")
                        .setLabel("is_from_simeji=" + fromSimeji)
                        .build());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * @param newCategory must be non-null
     */
    protected void selectCategory(Category newCategory) {
        if (newCategory == null) {
            throw new NullPointerException("newCategory must be non-null.");
        }
        // Reselecting the current tab does nothing, so repeated clicks do not reset the list.
        if (currentCategory == newCategory) {
            return;
        }
        // Leaving favorites puts its list back into NORMAL mode.
        if (currentCategory == Category.FAVORITE) {
            getFavoriteList().setMode(EmoticonExpandableListView.Mode.NORMAL);
        }
        for (Category c : Category.values()) {
            TextView tv = getCategoryTextView(c);
            if (tv != null) {
                // The chosen tab is marked selected and disabled so it cannot be clicked again,
                // and all other tabs are re-enabled.
                tv.setSelected(c == newCategory);
                tv.setEnabled(c != newCategory);
            }
        }
        // Exactly one of the favorites list and the refresh layout wrapping the emoticon list is
        // visible.
        getFavoriteList().setVisibility(newCategory == Category.FAVORITE ? View.VISIBLE : View.GONE);
        getRefreshLayout().setVisibility(newCategory == Category.FAVORITE ? View.GONE : View.VISIBLE);
        getEmoticonList().setMajorCategory(newCategory);

        // Assigned last, so the checks above still see the previous tab.
        currentCategory = newCategory;
    }

    @Override
    public void onRefresh() {
        // Re-runs the search with a null keyword and hides the spinner at once, without waiting
        // for results.
        getEmoticonList().onSearch(null);
        getRefreshLayout().setRefreshing(false);
    }

    @Override
    public void onError(int statusCode, Throwable error) {
        ErrorHandler.handle(this, statusCode, error);
    }

    @Override
    public void onSearch(String keyword) {
        // Uses the same first argument, 0, as the replace-key search in onResume.
        getEmoticonList().search(0, keyword);
    }

    @Override
    public void requestPermission(String permission, ResultListener listener) {
        // An already granted permission confirms synchronously. Otherwise the listener and name
        // are kept for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED) {
            listener.onConfirm();
        } else {
            permissionCallback = listener;
            permissionName = permission;
            ActivityCompat.requestPermissions(this, new String[] {permission}, permissionRequestCode);
        }
    }
}
