/*
 * Shows a cross-promotion view according to intent extras, either filling the activity or inside a
 * dialog fragment. onCreate first waits on an AsyncCheckTask and finishes at once if it reports
 * the feature unavailable. Otherwise it reads orientation, media id and mode from the extras and
 * builds CrossPromotionParams. Only when those params are valid does it create, initialize and
 * load a CrossPromotionView, show it and call AppDriverUtil.track. A result intent carrying
 * CP_RESULT_CODE is set on every path past the availability check.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.Window;

import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.internal.AppDriverUtil;
import net.jalnedor.appdriver.sdk.internal.AsyncCheckTask;
import net.jalnedor.appdriver.sdk.internal.CrossPromotionDialogFragment;
import net.jalnedor.appdriver.sdk.internal.CrossPromotionParams;

public class AppDriverCrossPromotionActivity extends FragmentActivity {

    //Intent Extras
    private String orientation = null;
    private int crossMediaId = 0;
    private int crossPromotionMode = 0;

    //Cross Promotion Params
    private CrossPromotionParams params = null;

    //DialogFragment
    private CrossPromotionDialogFragment dialogFragment = null;

    /**
     * Starts the AsyncCheckTask and waits for its result with get(), so the caller blocks until
     * the check finishes. An interruption or a failure inside the task is logged and yields false.
     */
    private boolean isAvailable() {
        boolean ret = false;
        AsyncCheckTask task  = new AsyncCheckTask(this);
        task.execute();
        try {
            ret = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppDriverUtil.logError("AppDriverCrossPromotionActivity", "InterruptedException " + e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            AppDriverUtil.logError("AppDriverCrossPromotionActivity", "ExecutionException " + e);
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return here skips both showing anything and setting the result intent.
        if (!isAvailable()) {
            finish();
            return;
        }

        //ActionBar非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Intent Extras設定
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orientation = extras.getString("ORIENTATION");
            // getInt returns 0 for a missing key, so an absent media id or mode stays 0, which the
            // pair check below treats as unset.
            crossMediaId = extras.getInt("CROSS_MEDIA_ID");
            crossPromotionMode = extras.getInt("CROSSPROMOTION_MODE");

            //CrossPromotionParams設定
            CrossPromotionParams params = new CrossPromotionParams();
            // A missing orientation falls back to the default that
            // AppDriverUtil.getDefaultOrientation gives for this activity.
            if (orientation == null) {
                orientation = AppDriverUtil.getDefaultOrientation(this);
            }
            params.orientation = orientation;
            // Media id and mode are copied only as a pair. If either is 0, both keep the values
            // CrossPromotionParams starts with, and isValid then judges those.
            if ((crossMediaId != 0) && (crossPromotionMode != 0)) {
                params.crossMediaId = crossMediaId;
                params.crossPromotionMode = crossPromotionMode;
            }
            this.params = params;

            if (this.params != null && params.isValid()) {
                //CrossPromotionView作成
                CrossPromotionView view = new CrossPromotionView(this, params);
                view.setBackgroundColor(Color.alpha(0));
                view.initialize();
                view.load();

                // 1: full screen, 2: popup dialog
                if (1 == params.crossPromotionMode) {
                    // Mode 1 makes the view the activity content. A mode other than 1 or 2 shows
                    // nothing, yet tracking below still runs.
                    setContentView(view);
                } else if (2 == params.crossPromotionMode) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    // Any fragment already under the tag dialog is removed in the same
                    // transaction, so two dialogs do not stack. addToBackStack lets Back undo the
                    // transaction.
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);
                    dialogFragment = new CrossPromotionDialogFragment();
                    Bundle dialogBundle = new Bundle();
                    dialogBundle.putInt("style", DialogFragment.STYLE_NO_TITLE);
                    // The view reaches the fragment through a static setter, and the argument
                    // bundle carries only STYLE_NO_TITLE under the key style.
                    CrossPromotionDialogFragment.setCrossPromotionView(view);
                    dialogFragment.setArguments(dialogBundle);
                    dialogFragment.show(ft, "dialog");
                }
                AppDriverUtil.track(this, params.orientation);
            } else {
                finish();
            }
        } else {
            finish();
        }
        // This runs even after finish() in the invalid-params and no-extras branches, so the
        // caller receives RESULT_OK with CP_RESULT_CODE 1 even when nothing was shown.
        Intent intent = new Intent();
        intent.putExtra("CP_RESULT_CODE", 1);
        setResult(RESULT_OK, intent);
    }

}
