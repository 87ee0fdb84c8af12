/*
 * Hosts the compose screen: a message box with Twitter, Facebook and reply checkboxes, kaomoji
 * tabs, and a feed area that swaps between a list fragment and a detail fragment. onCreate
 * restores preferences, registers receivers for post and reply broadcasts, builds the views and
 * starts a token refresh. Callbacks from the sync and account helpers fill in the user and lock
 * unlinked networks. Selecting a feed enters reply mode (replyTarget set, networks locked, length
 * capped), while resetToSingleMode leaves it. Reply results come back through
 * ReplyResponseReceiver into onReplySuccess, onReplyFailure and onUnauthorized, and the receivers
 * are unregistered in onDestroy.
 */
package info.selvatia.android.kaomoji.tweet;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ad_stir.AdstirTerminate;
import com.ad_stir.AdstirView;
import com.google.analytics.tracking.android.EasyTracker;

import info.selvatia.android.actionbarcompat.ActionBarActivity;
import info.selvatia.android.api.AccountHelper;
import info.selvatia.android.api.ApiListener;
import info.selvatia.android.api.SessionListener;
import info.selvatia.android.api.SyncManager;
import info.selvatia.android.kaomoji.AdHelper;
import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.kaomoji.HelpActivity;
import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.SettingActivity;
import info.selvatia.android.kaomoji.TabManager;
import info.selvatia.android.kaomoji.TweetListener;
import info.selvatia.android.kaomoji.dialog.InquiryDialogBuilder;
import info.selvatia.android.kaomoji.error.ErrorHandler;
import info.selvatia.android.kaomoji.error.ErrorType;
import info.selvatia.android.kaomoji.tweet.model.Feed;
import info.selvatia.android.kaomoji.tweet.model.UserInfo;
import info.selvatia.android.kaomoji.tweet.feeds.FeedActionListener;
import info.selvatia.android.kaomoji.tweet.feeds.FeedDetailFragment;
import info.selvatia.android.kaomoji.tweet.feeds.FeedListFragment;
import info.selvatia.android.kaomoji.tweet.feeds.FeedListener;
import info.selvatia.android.kaomoji.view.DetectableResizedLinearLayout;
import info.selvatia.android.kaomoji.view.SoftKeyListener;
import info.selvatia.android.kaomoji.view.TabIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetActivity extends ActionBarActivity implements TextWatcher, SessionListener, ApiListener, TweetListener, PostCallback, PostResultListener, FeedActionListener, FeedListener, ReplyResultListener, SoftKeyListener
{
    /**
     * Filled by onSessionLoaded. A twitterId or facebookId of "0" is treated as an unlinked
     * network.
     */
    private UserInfo user = new UserInfo();
    private TextView counterText;
    CheckBox twitterCheckBox, facebookCheckBox, replyCheckBox;
    EditText messageInput;
    LinearLayout palette;
    /**
     * Non-null exactly while in reply mode: set by applyReplyMode and cleared by
     * resetToSingleMode. onFeedClicked compares its id and afterTextChanged checks it.
     */
    Feed replyTarget;
    SharedPreferences prefs;

    /**
     * Starts as the stored token and is replaced by onAccessTokenReceived.
     */
    String accessToken;
    private Button sendButton;
    private ImageButton clearButton, modeButton, hideKeyButton;
    private PostResponseReceiver postReceiver;
    private ReplyResponseReceiver replyReceiver;
    private TabManager tabManager;
    private FeedListFragment feedListFragment;
    private FeedDetailFragment feedDetailFragment;
    private LinearLayout adLayout, adContainer;
    private FrameLayout listFrame;
    private SyncManager syncManager;
    private AccountHelper accountHelper;
    private ProgressDialog progressDialog;
    private AdstirView adView;

    @SuppressLint("ShowToast")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.prefs = this.getSharedPreferences("key_user_pref", Context.MODE_PRIVATE);
        this.accessToken = prefs.getString("key_user_access_token", null);

        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the marker is saved before the rest of setup runs.
        editor.putInt("key_last_chat_activity", 1);
        editor.commit();

        /**
         * 同期周りの初期化。
         */
        this.syncManager = new SyncManager(this.prefs);
        this.syncManager.setListener(this);

        this.accountHelper = new AccountHelper();
        this.accountHelper.setListener(this);

        this.setContentView(R.layout.tweet);

        this.adContainer = this.findViewById(R.id.ad_layout);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        IntentFilter filter = new IntentFilter(PostResponseReceiver.postCommentAction);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        this.postReceiver = new PostResponseReceiver(this);
        // Each receiver registered here is unregistered in onDestroy; dropping either call leaks a
        // receiver or makes unregistering throw.
        registerReceiver(this.postReceiver, filter);

        IntentFilter replyFilter = new IntentFilter(ReplyResponseReceiver.actionReplyProcessed);
        replyFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // This activity is the receiver's listener, so reply outcomes arrive at onReplySuccess,
        // onReplyFailure and onUnauthorized.
        this.replyReceiver = new ReplyResponseReceiver(this);
        registerReceiver(this.replyReceiver, replyFilter);

        // Looks up the same view id as adContainer; this reference is the one the soft-keyboard
        // callbacks resize.
        this.adLayout = findViewById(R.id.ad_layout);

        TabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();

        this.setupTabs(this.getApplicationContext(), tabHost);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        this.feedListFragment = (FeedListFragment) Fragment.instantiate(this, FeedListFragment.class.getName(), null);
        transaction.replace(R.id.feedcontent, this.feedListFragment);
        transaction.commit();

        // Runs the commit now so that the list fragment is attached before the rest of onCreate
        // and any early callbacks use it.
        fragmentManager.executePendingTransactions();

        DetectableResizedLinearLayout frame = this.findViewById(R.id.frame);

        frame.setOnSoftKeyShownListener(this);

        this.listFrame = findViewById(R.id.list);

        this.counterText = this.findViewById(R.id.counter);
        // Uses the same "length/8192" format that afterTextChanged keeps updated.
        this.counterText.setText("0/8192");

        this.twitterCheckBox = this.findViewById(R.id.chk_twitter);
        // Both network checkboxes restore their last stored state and default to checked.
        this.twitterCheckBox.setChecked(this.prefs.getBoolean("key_last_chk_twitter", true));
        this.facebookCheckBox = this.findViewById(R.id.chk_facebook);
        this.facebookCheckBox.setChecked(this.prefs.getBoolean("key_last_chk_fb", true));
        this.replyCheckBox = this.findViewById(R.id.chk_reply);
        this.replyCheckBox.setOnCheckedChangeListener(new ReplyCheckChangeListener(this));

        this.messageInput = this.findViewById(R.id.edit_text);

        this.messageInput.setHint(R.string.chat_tweet);
        this.messageInput.addTextChangedListener(this);

        this.hideKeyButton = this.findViewById(R.id.btn_hide_key);
        this.hideKeyButton.setOnClickListener(new HideKeyClickListener(this));

        this.palette = this.findViewById(R.id.palette);
        this.palette.setVisibility(View.GONE);

        this.modeButton = this.findViewById(R.id.btn_mode);
        this.modeButton.setOnClickListener(new ModeClickListener(this));

        this.sendButton = this.findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(new SendClickListener(this));

        this.clearButton = this.findViewById(R.id.btn_clear);
        this.clearButton.setOnClickListener(new ClearClickListener(this));

        this.prefs = this.getSharedPreferences("key_user_pref", Context.MODE_PRIVATE);

        String refreshToken = this.prefs.getString("key_user_refresh_token", null);

        // A token refresh is started only when a refresh token is stored; otherwise the stored
        // access token is kept as is.
        if (!TextUtils.isEmpty(refreshToken))
        {
            String registration = this.prefs.getString("key_c2dm_registration", null);
            this.syncManager.refresh(Constants.clientID(), Constants.clientSecret(), refreshToken, registration);
        }

        /**
         * リプロダクトの処理
         */
        Intent intent = getIntent();
        // Set by ReplyResponseReceiver on a failure notification. Only the text and the two
        // network flags are restored; the id and type extras are not read here, so the screen
        // opens in single mode.
        if (intent != null && intent.getBooleanExtra("reproduct", false))
        {
            this.messageInput.setText(intent.getStringExtra("text"));
            this.twitterCheckBox.setChecked(intent.getBooleanExtra("is_twitter", true));
            this.facebookCheckBox.setChecked(intent.getBooleanExtra("is_fb", true));
        }
    }

    private void applyReplyMode(Feed feed)
    {
        // Twitter replies and mentions force Twitter on and Facebook off and lock both. The length
        // cap subtracts the target name's length plus 2 from 140, so an 8-character name allows
        // 132 characters.
        if (TextUtils.equals(feed.type, "twitter") || TextUtils.equals(feed.type, "mention"))
        {
            this.twitterCheckBox.setChecked(true);
            this.twitterCheckBox.setClickable(false);
            this.facebookCheckBox.setChecked(false);
            this.facebookCheckBox.setClickable(false);

            InputFilter[] filterArray = new InputFilter[1];

            filterArray[0] = new InputFilter.LengthFilter(140 - feed.name.length() - 2);

            messageInput.setFilters(filterArray);

            this.showToast(this.getString(R.string.tweet_reply_mode, feed.name), Toast.LENGTH_SHORT);

            messageInput.setHint(this.getString(R.string.tweet_reply_mode, feed.name));
        }
        else if (TextUtils.equals(feed.type, "fb"))
        {
            // Facebook comments force Facebook on and Twitter off and allow 8192 characters. Any
            // other feed type leaves the checkboxes and filter unchanged but still becomes the
            // reply target.
            this.twitterCheckBox.setChecked(false);
            this.twitterCheckBox.setClickable(false);
            this.facebookCheckBox.setChecked(true);
            this.facebookCheckBox.setClickable(false);

            InputFilter[] filterArray = new InputFilter[1];

            filterArray[0] = new InputFilter.LengthFilter(8192);

            messageInput.setFilters(filterArray);

            this.showToast(this.getString(R.string.fb_comment_mode, feed.name), Toast.LENGTH_SHORT);

            messageInput.setHint(this.getString(R.string.fb_comment_mode, feed.name));
        }

        // The reply checkbox is checked and made clickable here only, and resetToSingleMode
        // unchecks and locks it again.
        this.replyCheckBox.setChecked(true);
        this.replyCheckBox.setClickable(true);

        this.replyTarget = feed;
    }

    private void refreshSession(String token)
    {
        // The user is loaded with the access token currently stored in preferences.
        this.accountHelper.setContext(this.getApplicationContext());
        this.accountHelper.loadUser(this.prefs.getString("key_user_access_token", null));
    }

    private void refreshCurrentFeed()
    {
        // Nothing is refreshed while the palette is showing. Otherwise only whichever feed
        // fragment is currently visible is refreshed.
        if (this.palette.getVisibility() != View.VISIBLE)
        {
            if (this.feedListFragment != null && this.feedListFragment.isVisible())
            {
                this.feedListFragment.refresh();
            }
            else if (this.feedDetailFragment != null && this.feedDetailFragment.isVisible())
            {
                this.feedDetailFragment.refresh();
            }
        }
    }

    final void resetToSingleMode()
    {
        // Makes both networks clickable again without changing their checked state.
        this.twitterCheckBox.setClickable(true);
        this.facebookCheckBox.setClickable(true);

        this.replyCheckBox.setChecked(false);
        this.replyCheckBox.setClickable(false);

        this.replyTarget = null;

        InputFilter[] filterArray = new InputFilter[1];

        // Restores the general 8192-character limit in place of any reply-mode cap.
        filterArray[0] = new InputFilter.LengthFilter(8192);

        this.messageInput.setFilters(filterArray);

        this.showToast(this.getString(R.string.tweet_single_mode), Toast.LENGTH_SHORT);

        this.messageInput.setHint(R.string.chat_tweet);

        if (this.feedListFragment != null && this.feedListFragment.isVisible())
        {
            this.feedListFragment.clearSelection();
        }
    }

    /**
     * セッションが読み込まれた
     */
    @Override
    public void onSessionLoaded(JSONObject user, String version)
    {
        // Ads are updated before parsing, so they still update if the JSON lacks a field.
        AdHelper.getInstance().update(this.getApplicationContext(), version);

        try
        {
            this.user.id = user.getString("id");
            this.user.twitterId = user.getString("twitter_id");
            this.user.facebookId = user.getString("fb_id");
            this.user.name = user.getString("name");

            // An id of "0" unchecks and disables that network's checkbox and gives it a click
            // listener for unlinked accounts. A missing key throws before later fields are set,
            // leaving the user partly filled.
            if ((this.user.twitterId).equals("0"))
            {
                this.twitterCheckBox.setChecked(false);
                this.twitterCheckBox.setClickable(false);
                this.twitterCheckBox.setOnClickListener(new TwitterNotLinkedClickListener(this));
            }

            if ((this.user.facebookId).equals("0"))
            {
                this.facebookCheckBox.setChecked(false);
                this.facebookCheckBox.setClickable(false);
                this.facebookCheckBox.setOnClickListener(new FacebookNotLinkedClickListener(this));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * セッションの取得に失敗した。
     */
    @Override
    public void onSessionError(String message, int code)
    {
        // Only codes of 400 or above send the user to login, and with finish set a cancelled login
        // closes this activity. Lower codes are ignored.
        if (code >= 400)
        {
            this.openLogin(null, true);
        }
    }

    /**
     * アップグレードの有無でプレミアムの状態が変更された。
     */
    @Override
    protected void updatePremiumState(boolean didUpgrade)
    {
        // Each non-upgraded call adds a new ad view to the container; onStop removes the current
        // one.
        if (!didUpgrade && this.adContainer != null)
        {
            this.adContainer.setVisibility(View.VISIBLE);
            this.adView = new AdstirView(this, "YOUR_ADSTIR_MEDIA_ID", 1);
            this.adView.setGravity(Gravity.CENTER);
            this.adContainer.addView(this.adView);
        }
        else
        {
            if (this.adContainer != null)
            {
                this.adContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNoFeeds()
    {}

    @Override
    public void onLogout()
    {
        this.openLogin(null, false);
    }

    /**
     * ローディングの状態を設定する。
     */
    @Override
    public void setLoading(boolean loading)
    {
        this.getCompatDelegate().setLoading(loading);
    }

    /**
     * アクセストークンを取得した。
     */
    @Override
    public void onAccessTokenReceived(String accessToken, String version)
    {
        this.accessToken = accessToken;
        this.refreshSession(this.accessToken);
        AdHelper.getInstance().update(this.getApplicationContext(), version);
    }

    /**
     * メイントップのタブの設定。
     */
    protected void setupTabs(Context context, TabHost tabHost)
    {
        this.tabManager = new TabManager(this, tabHost, android.R.id.tabcontent);
        this.tabManager.addTab(tabHost.newTabSpec(this.getString(R.string.favorite)).setIndicator(new TabIndicatorView(context, R.drawable.star)), info.selvatia.android.kaomoji.favorite.FavoriteFragment.class, null);

        this.tabManager.addTab(tabHost.newTabSpec(this.getString(R.string.everyone)).setIndicator(new TabIndicatorView(context, R.drawable.handshake)), info.selvatia.android.kaomoji.everyone.EveryoneFragment.class, null);

        this.tabManager.addTab(tabHost.newTabSpec(this.getString(R.string.popular)).setIndicator(new TabIndicatorView(context, R.drawable.heart)), info.selvatia.android.kaomoji.popular.PopularFragment.class, null);

        this.tabManager.addTab(tabHost.newTabSpec(this.getString(R.string.history)).setIndicator(new TabIndicatorView(context, R.drawable.history)), info.selvatia.android.kaomoji.history.HistoryFragment.class, null);
    }

    @Override
    public void openLogin(String network, boolean finish)
    {
        Intent intent = new Intent(this, LoginActivity.class);
        if (network != null)
        {
            intent.putExtra("required", network);
        }
        // With finish set, request code 101 lets onActivityResult close this activity when login
        // does not return RESULT_OK.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (finish)
        {
            this.startActivityForResult(intent, 101);
        }
        else
        {
            this.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a non-OK result for request 101 finishes the activity; every other result refreshes
        // the visible feed.
        if (requestCode == 101 && resultCode != RESULT_OK)
        {
            this.finish();
        }
        else
        {
            this.refreshCurrentFeed();
        }
    }

    @Override
    public void onRetry()
    {
        this.refreshSession(this.accessToken);
    }

    @Override
    public void onMaintenance()
    {
        this.showToast(R.string.under_maintenance, Toast.LENGTH_LONG);
    }

    @Override
    public void onFeedError(String message, int responseCode)
    {
        if (responseCode >= 400)
        {
            this.openLogin(null, true);
        }
    }

    @Override
    public void setSyncing(boolean syncing)
    {
        this.getCompatDelegate().setLoading(syncing);
    }

    @Override
    public void showFeedDetail(Feed feed)
    {
        // Reply mode is applied before the fragment switch, so opening a detail also makes it the
        // reply target.
        this.applyReplyMode(feed);

        Bundle args = new Bundle();
        args.putSerializable("Feed", feed);
        args.putSerializable("User", this.user);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        this.feedDetailFragment = (FeedDetailFragment) Fragment.instantiate(this, FeedDetailFragment.class.getName(), null);
        this.feedDetailFragment.setArguments(args);
        // Added to the back stack so that back or onBackFromDetail returns to the list fragment.
        transaction.replace(R.id.feedcontent, this.feedDetailFragment).addToBackStack(null);
        transaction.commit();

        fm.executePendingTransactions();
    }

    @Override
    public void onBackFromDetail()
    {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate();
        // Leaves reply mode as the back key does, then refreshes the list the pop has restored.
        this.resetToSingleMode();
        this.feedListFragment.refresh();
    }

    /**
     * レイアウトリスナー
     */
    @Override
    public void onSoftKeyShown()
    {
        this.getCompatDelegate().hideActionBar();
        float scale = this.getResources().getDisplayMetrics().density;
        // 25 dp converted to pixels: at density 2.0 the ad strip is 50 px while the keyboard is
        // up, and the list takes the remaining weight.
        int adHeight = (int) (25 * scale);
        this.adLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, adHeight, 0));
        this.listFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
    }

    @Override
    public void onSoftKeyHidden()
    {
        this.getCompatDelegate().showActionBar();

        float scale = this.getResources().getDisplayMetrics().density;
        // Restores the 50 dp strip, 100 px at density 2.0, and gives the list weight 4.
        int adHeight = (int) (50 * scale);
        this.adLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, adHeight, 0));
        this.listFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 4));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);

        // The ad view is dropped on every stop; updatePremiumState creates a fresh one when it
        // runs again.
        if (this.adView != null)
        {
            this.adContainer.removeView(this.adView);
            this.adView = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels background work so that its callbacks do not reach a destroyed activity, then
        // unregisters the receivers registered in onCreate.
        this.syncManager.cancel(true);
        this.accountHelper.cancel(true);
        this.unregisterReceiver(this.postReceiver);
        this.unregisterReceiver(this.replyReceiver);
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
        }
        AdstirTerminate.init(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {}

    @Override
    public void afterTextChanged(Editable s)
    {
        // Over 140 characters Twitter is unticked and locked. At 140 or fewer it unlocks only if
        // the account is linked and no reply target has locked it.
        if (s.toString().length() > 140)
        {
            this.twitterCheckBox.setChecked(false);
            this.twitterCheckBox.setClickable(false);
        }
        else
        {
            if (this.replyTarget == null && !TextUtils.equals(this.user.twitterId, "0"))
            {
                this.twitterCheckBox.setClickable(true);
            }
        }

        // The counter always shows 8192 as the maximum, even when a reply filter sets a lower cap;
        // for example, 150 characters shows "150/8192" with Twitter unchecked.
        String text = s.toString().length() + "/" + 8192;

        this.counterText.setText(text);
    }

    @Override
    public void showProgress()
    {
        this.setLoading(true);
        // Any earlier dialog is dismissed first so that at most one is on screen.
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
        }
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.show();
    }

    @Override
    public void hideProgress()
    {
        this.setLoading(false);
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void showMessage(String message)
    {
        this.showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showPalette()
    {
        this.palette.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostSuccess(String message)
    {
        // A server-supplied toast, when present, is shown before the standard success message.
        if (!TextUtils.isEmpty(message))
        {
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        this.showToast(R.string.success_to_send, Toast.LENGTH_LONG);
    }

    /**
     * リプライの送信に失敗した。
     */
    @Override
    public void onReplyFailure(String message, int statusCode)
    {
        // statusCode is an HTTP status, or ReplyIntentService's exception code 0 to 3 passed on by
        // ReplyResponseReceiver.
        String msg = this.getString(R.string.failed_to_send_with_status, statusCode);

        if (!TextUtils.isEmpty(message))
        {
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        this.showToast(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void onPostError(String message, String description, ErrorType type)
    {
        ErrorHandler.forType(type).handle(this.getApplicationContext(), message, description);

        // The message replaces the current selection in the input, or is inserted at the cursor
        // when start equals end.
        int start = messageInput.getSelectionStart();
        int end = messageInput.getSelectionEnd();
        messageInput.getText().replace(start, end, message);
    }

    /**
     * リプライの結果が来た。
     */
    @Override
    public void onReplySuccess(String message)
    {
        if (!TextUtils.isEmpty(message))
        {
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        this.showToast(R.string.success_to_send, Toast.LENGTH_LONG);

        // Only a visible detail fragment is refreshed; reply mode stays as it was.
        if (this.feedDetailFragment != null && this.feedDetailFragment.isVisible())
        {
            this.feedDetailFragment.refresh();
        }
    }

    @Override
    public void onUnauthorized()
    {
        this.openLogin(null, true);
    }

    @Override
    public void onFeedClicked(Feed feed)
    {
        // Clicking the current target again leaves reply mode; clicking a different feed switches
        // the target.
        if (this.replyTarget != null && TextUtils.equals(this.replyTarget.id, feed.id))
        {
            this.resetToSingleMode();
        }
        else
        {
            this.applyReplyMode(feed);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.menu_refresh:
                this.refreshCurrentFeed();
                break;
            case R.id.menu_search:
                if (this.palette.getVisibility() != View.VISIBLE)
                {
                    this.palette.setVisibility(View.VISIBLE);
                }
                break;
            // Returns early, skipping super; every other item falls through to super after its
            // action.
            case R.id.menu_option:
                this.openOptionsMenu();
                return true;
            case R.id.menu_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                this.startActivity(intent);
                break;
            case R.id.menu_logout:
                this.openLogin(null, false);
                break;
            case R.id.menu_help:
                this.startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.menu_inquiry:
                new InquiryDialogBuilder(this, Constants.counter).create().show();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 詳細表示中に戻るボタンが押された時は単体モードに戻す。
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The fragment pop itself is left to super; this only resets the compose state,
            // matching what onBackFromDetail does.
            if (this.feedDetailFragment != null && this.feedDetailFragment.isVisible())
            {
                this.resetToSingleMode();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
